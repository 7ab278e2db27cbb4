/*
 * Stands in for the Eclipse IDE application's launcher: runs Equinox with the given arguments and
 * ends the Java VM when the application has ended. "java -jar" on the 3.10 framework forces
 * osgi.noShutdown on, which would keep the VM running after the workbench window is closed.
 */
package de.dalremex.swt.host;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Main class outside the framework (not used by the bundle).
 */
public class HostLauncher
{
	public static void main(String[] args) throws Exception
	{
		Object result = EclipseStarter.run(args, null);
		System.exit(result instanceof Integer ? ((Integer) result).intValue() : 0);
	}
}
