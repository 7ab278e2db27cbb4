package de.dalremex.swt.core.ui.properties;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/** The plug-in activator; holds the plug-in's colors and images. */
public class Activator extends AbstractUIPlugin {
	/**
	 * Set by the constructor and cleared in stop. get returns null before construction and after
	 * stop.
	 */
	private static Activator plugin;

	private ColorRegistry colorRegistry;

	public Activator() {
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/** Gets the shared instance. */
	public static Activator get() {
		return plugin;
	}

	/** Gets the color for a key of {@link PropertiesColors}. */
	public Color getColor(String key) {
		// Created on first use with only ERROR and WARNING. Any other key returns null.
		if (colorRegistry == null) {
			colorRegistry = new ColorRegistry();
			colorRegistry.put(PropertiesColors.ERROR, new RGB(255, 0, 0));
			colorRegistry.put(PropertiesColors.WARNING, new RGB(255, 160, 0));
		}
		return colorRegistry.get(key);
	}

	/** Gets the image for a plug-in-relative path such as {@link PropertiesImages#CONTROL_SEARCH}. */
	public Image getImage(String key) {
		ImageRegistry registry = getImageRegistry();
		// The descriptor is registered once per key, so later calls get the same Image from the
		// registry. The key is a path from the classpath root.
		if (registry.getDescriptor(key) == null) {
			registry.put(key, ImageDescriptor.createFromFile(Activator.class, "/" + key));
		}
		return registry.get(key);
	}
}
