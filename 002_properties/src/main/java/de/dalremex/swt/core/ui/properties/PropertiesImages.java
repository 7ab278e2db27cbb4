/*
 * Looks up SWT images by key through the plugin activator; the key constant is an icon file path.
 */
package de.dalremex.swt.core.ui.properties;

import org.eclipse.swt.graphics.Image;

/** Global images. */
public class PropertiesImages {
	public static Image getImage(String key) {
		return Activator.get().getImage(key);
	}

	public static final String CONTROL_SEARCH = "icons/controls/search.png";
}
