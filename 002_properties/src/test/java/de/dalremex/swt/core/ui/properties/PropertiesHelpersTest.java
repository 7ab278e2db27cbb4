/*
 * Checks how PropertiesAdaptor turns plain objects, adaptables and selections into EObjects,
 * including nested and empty selections. It also checks that colors and images come from the
 * Activator's registries on a live SWT display.
 */
package de.dalremex.swt.core.ui.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

import de.dalremex.swt.core.ui.properties.util.PropertiesAdaptor;

public class PropertiesHelpersTest {
	/**
	 * An adaptable that hands out its adapter only when asked for EObject.class, so a test can
	 * offer a matching or a non-EObject adapter.
	 */
	private static IAdaptable adaptable(final Object adapter) {
		return new IAdaptable() {
			@SuppressWarnings("rawtypes")
			public Object getAdapter(Class type) {
				return type == EObject.class ? adapter : null;
			}
		};
	}

	@Test
	public void adaptsObjectsAndSelectionsToEObjects() {
		EObject object = EcoreFactory.eINSTANCE.createEClass();
		assertSame(object, PropertiesAdaptor.adapt(object));
		assertSame(object, PropertiesAdaptor.adapt(adaptable(object)));
		// The adapter offered is a String, so the result must be null.
		assertNull(PropertiesAdaptor.adapt(adaptable("not an EObject")));
		assertNull(PropertiesAdaptor.adapt("something else"));
		// The first adaptable element wins, also inside a nested selection.
		assertSame(object, PropertiesAdaptor.adapt(new StructuredSelection(new Object[] { "x",
				new StructuredSelection(adaptable(object)), EcoreFactory.eINSTANCE.createEClass() })));
		assertNull(PropertiesAdaptor.adapt(StructuredSelection.EMPTY));
		// The object belongs to no resource, and no editing domain is expected for it.
		assertNull(PropertiesAdaptor.getEditingDomain(object));
	}

	@Test
	public void colorsAndImagesComeThroughTheActivator() {
		// Colors and images are SWT resources and need a display.
		Display display = new Display();
		try {
			// The constructor stores itself as the shared instance that Activator.get returns.
			new Activator();
			assertEquals(new RGB(255, 0, 0), PropertiesColors.get(PropertiesColors.ERROR).getRGB());
			assertNotNull(PropertiesColors.get(PropertiesColors.WARNING));
			// The color registry holds only the error and warning keys, and an unknown key gives
			// null.
			assertNull(PropertiesColors.get("unknown"));
			Image image = PropertiesImages.getImage(PropertiesImages.CONTROL_SEARCH);
			assertEquals(16, image.getBounds().width);
			// The same Image comes back because the descriptor is registered once per key and the
			// image registry keeps the created image.
			assertSame(image, PropertiesImages.getImage(PropertiesImages.CONTROL_SEARCH));
		} finally {
			// Disposed in finally so a failed assertion does not leave the display open.
			display.dispose();
		}
	}
}
