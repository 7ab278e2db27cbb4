/*
 * Stands in for the Eclipse IDE application: its perspective, reduced to the editor area.
 */
package de.dalremex.swt.host;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * A perspective with the editor area and no views.
 */
public class HostPerspective implements IPerspectiveFactory
{
	public void createInitialLayout(IPageLayout layout)
	{
		layout.setEditorAreaVisible(true);
	}
}
