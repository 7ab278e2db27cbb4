package de.dalremex.swt.core.ui.properties.sections;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

import de.dalremex.swt.core.ui.properties.util.PropertiesAdaptor;

/**
 * A tabbed property section showing the EObject adapted from the selection; edits run as commands
 * of the element's editing domain, and changes of the element refresh the section.
 */
public abstract class AbstractPropertySection extends org.eclipse.ui.views.properties.tabbed.AbstractPropertySection {
	private EObject element;

	/**
	 * A single adapter instance per section, so the very object added to one element can be
	 * removed from it again.
	 */
	private final Adapter adapter = new AdapterImpl() {
		@Override
		public void notifyChanged(Notification msg) {
			if (shouldRefresh(msg)) {
				refresh();
			}
		}
	};

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// adapt returns null for a selection without an EObject, and the section then shows and
		// observes nothing.
		setElement(PropertiesAdaptor.adapt(selection));
	}

	@Override
	public void dispose() {
		// Detaching first means no notification reaches the section once it is disposed.
		setElement(null);
		super.dispose();
	}

	/**
	 * Moves the adapter from the old element to the new one. Without the removal, the old element
	 * would keep refreshing this section. A null element leaves nothing observed.
	 */
	private void setElement(EObject newElement) {
		if (element != null) {
			element.eAdapters().remove(adapter);
		}
		element = newElement;
		if (element != null) {
			element.eAdapters().add(adapter);
		}
	}

	/** Gets the element shown, or {@code null}. */
	protected EObject getElement() {
		return element;
	}

	/**
	 * The edit methods need an element that belongs to an editing domain. They run as commands on
	 * its stack, so they can be undone.
	 */
	protected void add(EStructuralFeature feature, Collection<Object> values) {
		execute(AddCommand.create(getEditingDomain(), element, feature, values));
	}

	protected void add(EStructuralFeature feature, Object value) {
		execute(AddCommand.create(getEditingDomain(), element, feature, value));
	}

	protected void remove(EStructuralFeature feature, Collection<Object> values) {
		execute(RemoveCommand.create(getEditingDomain(), element, feature, values));
	}

	protected void remove(EStructuralFeature feature, Object value) {
		execute(RemoveCommand.create(getEditingDomain(), element, feature, value));
	}

	protected void set(EStructuralFeature feature, Object value) {
		execute(SetCommand.create(getEditingDomain(), element, feature, value));
	}

	protected Object getValue(EStructuralFeature feature) {
		// Throws a NullPointerException while no element is shown.
		return element.eGet(feature);
	}

	/** Whether a notification from the shown element should refresh the section. */
	protected boolean shouldRefresh(Notification msg) {
		// Touches (e.g. the removal of this section's adapter) change nothing shown.
		return !msg.isTouch();
	}

	private EditingDomain getEditingDomain() {
		// Looked up on every call, so the domain always matches the current element.
		return PropertiesAdaptor.getEditingDomain(element);
	}

	private void execute(Command command) {
		getEditingDomain().getCommandStack().execute(command);
	}
}
