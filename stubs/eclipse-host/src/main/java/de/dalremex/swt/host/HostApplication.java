/*
 * Stands in for the Eclipse IDE application, which no served bundle holds: starts the workbench
 * and opens the file named on the command line in the editor registered for it.
 */
package de.dalremex.swt.host;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The application: runs the workbench until its last window is closed.
 */
public class HostApplication implements IApplication
{
	public Object start(IApplicationContext context) throws Exception
	{
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		String file = (args != null && args.length > 0) ? args[args.length - 1] : null;
		Display display = PlatformUI.createDisplay();
		try
		{
			int code = PlatformUI.createAndRunWorkbench(display, new HostWorkbenchAdvisor(file));
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally
		{
			display.dispose();
		}
	}

	public void stop()
	{
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().syncExec(new Runnable()
		{
			public void run()
			{
				if (!workbench.getDisplay().isDisposed())
					workbench.close();
			}
		});
	}
}
