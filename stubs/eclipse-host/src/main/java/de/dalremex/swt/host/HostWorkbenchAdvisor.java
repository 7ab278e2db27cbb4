/*
 * Stands in for the Eclipse IDE application: the window with its File menu, and the workspace
 * project through which the file named on the command line is opened in its editor.
 */
package de.dalremex.swt.host;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.ide.IDE;

/**
 * Workbench advisor of the host.
 */
public class HostWorkbenchAdvisor extends WorkbenchAdvisor
{
	/** Workspace project that holds the linked folder. */
	static final String PROJECT = "epc";
	/** Linked folder in PROJECT that points to the folder of the file. */
	static final String FOLDER = "files";

	private String m_file;

	/**
	 * @param file path of the file to open, or null
	 */
	public HostWorkbenchAdvisor(String file)
	{
		m_file = file;
	}

	public String getInitialWindowPerspectiveId()
	{
		return "de.dalremex.swt.host.perspective";
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer)
	{
		return new WorkbenchWindowAdvisor(configurer)
		{
			public void preWindowOpen()
			{
				getWindowConfigurer().setInitialSize(new Point(1024, 768));
				// The Eclipse IDE shows its cool bar, but this stub hides it.
				getWindowConfigurer().setShowCoolBar(false);
				getWindowConfigurer().setShowStatusLine(true);
				getWindowConfigurer().setTitle("EPC Tools");
			}

			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer)
			{
				return new HostActionBarAdvisor(configurer);
			}

			public void postWindowOpen()
			{
				openFile(getWindowConfigurer().getWindow());
			}
		};
	}

	/**
	 * Links the folder of the file into the workspace project and opens the file with the editor
	 * that the registry names for it.
	 */
	void openFile(IWorkbenchWindow window)
	{
		if (m_file == null)
			return;
		File file = new File(m_file).getAbsoluteFile();
		try
		{
			// The Eclipse IDE opens a file named on its command line outside any project, but this
			// stub links it into PROJECT first.
			IFile resource = linkFile(file);
			IWorkbenchPage page = window.getActivePage();
			IDE.openEditor(page, resource, true);
		} catch (Exception e)
		{
			MessageDialog.openError(window.getShell(), "Open", "Cannot open " + file + ": " + e);
		}
	}

	/**
	 * Returns the workspace file for the given file: PROJECT/FOLDER/name, where FOLDER is linked
	 * to the file's folder (the link is moved if it pointed elsewhere). A folder that holds the
	 * workspace can't be linked: then the file itself is linked as PROJECT/name.
	 */
	static IFile linkFile(File file) throws CoreException
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(PROJECT);
		if (!project.exists())
			project.create(null);
		if (!project.isOpen())
			project.open(null);
		IFolder folder = project.getFolder(FOLDER);
		Path location = new Path(file.getParent());
		if (!workspace.validateLinkLocation(folder, location).isOK())
		{
			IFile linked = project.getFile(file.getName());
			linked.createLink(new Path(file.getPath()), IResource.REPLACE, null);
			return linked;
		}
		if (!folder.exists() || !location.equals(folder.getLocation()))
			folder.createLink(location, IResource.REPLACE, null);
		else
			folder.refreshLocal(IResource.DEPTH_ONE, null);
		return folder.getFile(file.getName());
	}

	public void postShutdown()
	{
		try
		{
			ResourcesPlugin.getWorkspace().save(true, null);
		} catch (CoreException e)
		{
			// the workspace is rebuilt from the links on the next start
		}
	}

	/**
	 * The File menu: Save, Close, Exit.
	 */
	static class HostActionBarAdvisor extends ActionBarAdvisor
	{
		private IWorkbenchAction m_save;
		private IWorkbenchAction m_close;
		private IWorkbenchAction m_quit;

		HostActionBarAdvisor(IActionBarConfigurer configurer)
		{
			super(configurer);
		}

		protected void makeActions(IWorkbenchWindow window)
		{
			m_save = ActionFactory.SAVE.create(window);
			register(m_save);
			m_close = ActionFactory.CLOSE.create(window);
			register(m_close);
			m_quit = ActionFactory.QUIT.create(window);
			register(m_quit);
		}

		protected void fillMenuBar(IMenuManager menu_bar)
		{
			// The Eclipse IDE's File menu holds many more entries than these three.
			MenuManager file = new MenuManager("&File", "file");
			file.add(m_save);
			file.add(m_close);
			file.add(m_quit);
			menu_bar.add(file);
		}
	}
}
