/*
 * Exercises AbstractFeaturePropertySection on a dynamic EMF model. setUp builds a class with a
 * single-valued name and a many-valued tags attribute, puts two instances in a resource of an
 * AdapterFactoryEditingDomain, and shows the first one's tags. One test edits through the section
 * and undoes on the shared command stack. The other checks which notifications cause a refresh and
 * that switching the element or disposing detaches the section.
 */
package de.dalremex.swt.core.ui.properties.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Before;
import org.junit.Test;

public class AbstractFeaturePropertySectionTest {
	private EAttribute name;
	private EAttribute tags;
	private EObject first;
	private EObject second;
	private CommandStack stack;
	/**
	 * Rebuilt by setUp before each test, so refresh counts and stack contents start fresh.
	 */
	private Section section;

	/** A section for one feature that counts its refreshes. */
	private static class Section extends AbstractFeaturePropertySection {
		final EStructuralFeature feature;
		int refreshes;

		Section(EStructuralFeature feature) {
			this.feature = feature;
		}

		@Override
		protected EStructuralFeature getFeature() {
			return feature;
		}

		@Override
		public void refresh() {
			refreshes++;
		}
	}

	/**
	 * An upper bound of -1 is EMF's unbounded, making a list-valued feature; 1 gives a single
	 * value.
	 */
	private static EAttribute attribute(EClass owner, String name, int upper) {
		EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
		attribute.setName(name);
		attribute.setEType(EcorePackage.Literals.ESTRING);
		attribute.setUpperBound(upper);
		owner.getEStructuralFeatures().add(attribute);
		return attribute;
	}

	@Before
	public void setUp() {
		EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
		EClass item = EcoreFactory.eINSTANCE.createEClass();
		pkg.getEClassifiers().add(item);
		name = attribute(item, "name", 1);
		tags = attribute(item, "tags", -1);
		AdapterFactoryEditingDomain domain = new AdapterFactoryEditingDomain(
				new ReflectiveItemProviderAdapterFactory(), new BasicCommandStack());
		stack = domain.getCommandStack();
		// The objects go into a resource of the domain's resource set so an editing domain can be
		// found for them; a detached object has none.
		Resource resource = new ResourceImpl(URI.createURI("test.xmi"));
		domain.getResourceSet().getResources().add(resource);
		first = EcoreUtil.create(item);
		second = EcoreUtil.create(item);
		resource.getContents().addAll(Arrays.asList(first, second));
		section = new Section(tags);
		// No workbench part is needed; only the selection decides the element shown.
		section.setInput(null, new StructuredSelection(first));
	}

	@Test
	public void editsItsFeatureAsUndoableCommands() {
		// Each edit is one command on the stack, four in all.
		section.add("a");
		section.add(Arrays.<Object>asList("b", "c", "d"));
		section.remove("b");
		section.remove(Arrays.<Object>asList("a", "d"));
		// Trace: [] plus a gives [a]; plus b, c, d gives [a, b, c, d]; minus b gives [a, c, d];
		// minus a and d gives [c].
		assertEquals(Collections.singletonList("c"), section.getValue());
		assertEquals(Collections.singletonList("c"), first.eGet(tags));

		// Undoing the last removal brings back a and d.
		stack.undo();
		assertEquals(Arrays.asList("a", "c", "d"), section.getValue());
		stack.undo();
		stack.undo();
		// Three more undos revert removing b, adding b, c, d and adding a, leaving the list empty.
		// canUndo false proves exactly four commands were run.
		stack.undo();
		assertEquals(Collections.emptyList(), section.getValue());
		assertFalse(stack.canUndo());

		Section names = new Section(name);
		names.setInput(null, new StructuredSelection(second));
		names.set("x");
		assertEquals("x", second.eGet(name));
		// Undoing the SetCommand restores the unset value, null.
		stack.undo();
		assertEquals(null, names.getValue());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void refreshesOnlyForChangesOfItsFeatureOnItsElement() {
		// A SET with equal old and new values is a touch notification, so it must not refresh.
		assertTrue(section.shouldRefresh(new ENotificationImpl((InternalEObject) first, Notification.ADD, tags, null, "a")));
		assertFalse(section.shouldRefresh(new ENotificationImpl((InternalEObject) second, Notification.ADD, tags, null, "a")));
		assertFalse(section.shouldRefresh(new ENotificationImpl((InternalEObject) first, Notification.SET, tags, "a", "a")));

		// A change of another feature on the shown element does not refresh.
		first.eSet(name, "other feature");
		assertEquals(0, section.refreshes);
		((List<Object>) first.eGet(tags)).add("own feature");
		assertEquals(1, section.refreshes);

		// A new element stops the refreshes for the old one; dispose stops them for the new one.
		section.setInput(null, new StructuredSelection(second));
		((List<Object>) first.eGet(tags)).add("old element");
		assertEquals(1, section.refreshes);
		section.dispose();
		((List<Object>) second.eGet(tags)).add("disposed");
		assertEquals(1, section.refreshes);
	}
}
