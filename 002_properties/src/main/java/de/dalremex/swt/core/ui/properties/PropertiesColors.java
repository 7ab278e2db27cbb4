/*
 * Looks up SWT colors by key through the plugin activator; each key is this class's canonical name
 * plus a suffix, keeping keys distinct.
 */
package de.dalremex.swt.core.ui.properties;

import org.eclipse.swt.graphics.Color;

/** Global colors. */
public class PropertiesColors {
	public static Color get(String key) {
		return Activator.get().getColor(key);
	}

	public static final String ERROR = PropertiesColors.class.getCanonicalName() + ".ERROR";
	public static final String WARNING = PropertiesColors.class.getCanonicalName() + ".WARNING";
}
