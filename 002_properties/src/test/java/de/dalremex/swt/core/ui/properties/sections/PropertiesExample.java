package de.dalremex.swt.core.ui.properties.sections;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

import de.dalremex.swt.core.ui.properties.Activator;
import de.dalremex.swt.core.ui.properties.PropertiesColors;
import de.dalremex.swt.core.ui.properties.PropertiesImages;

/** The example of the README's section "002_properties". */
public class PropertiesExample {
	public static void main(String[] args) {
		// A small EMF model: a class Person with a name; one person in a resource of an editing domain.
		EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
		EClass person = EcoreFactory.eINSTANCE.createEClass();
		person.setName("Person");
		pkg.getEClassifiers().add(person);
		final EAttribute name = EcoreFactory.eINSTANCE.createEAttribute();
		name.setName("name");
		name.setEType(EcorePackage.Literals.ESTRING);
		person.getEStructuralFeatures().add(name);

		EditingDomain domain = new AdapterFactoryEditingDomain(new ReflectiveItemProviderAdapterFactory(),
				new BasicCommandStack());
		Resource resource = new ResourceImpl(URI.createURI("example.xmi"));
		domain.getResourceSet().getResources().add(resource);
		EObject alice = EcoreUtil.create(person);
		// Set directly, not by command, so the undo below goes back to "Alice" and no further.
		alice.eSet(name, "Alice");
		resource.getContents().add(alice);

		// A section for the feature "name"; it prints when it refreshes.
		AbstractFeaturePropertySection section = new AbstractFeaturePropertySection() {
			@Override
			protected EStructuralFeature getFeature() {
				return name;
			}

			@Override
			public void refresh() {
				System.out.println("refresh: name = " + getValue());
			}
		};
		section.setInput(null, new StructuredSelection(alice)); // shows alice
		section.set("Bob");                                     // a SetCommand on the command stack
		// Reverts the SetCommand, so alice's name is "Alice" again.
		domain.getCommandStack().undo();
		System.out.println("after undo: " + alice.eGet(name));

		// Colours and images: in Eclipse the host creates the activator; here we do, on a display.
		Display display = new Display();
		// Constructing the activator sets the shared instance that Activator.get returns.
		new Activator();
		System.out.println("error colour: " + PropertiesColors.get(PropertiesColors.ERROR).getRGB());
		System.out.println("search image: " + PropertiesImages.getImage(PropertiesImages.CONTROL_SEARCH).getBounds());
		// Disposed once the colour and image have been used.
		display.dispose();
	}
}
