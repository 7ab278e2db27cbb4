package de.dalremex.swt.epctools.tools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Static output of EPC Tools. Messages and about texts are shown to the user in a message box
 * when the editor runs, errors and warnings go to the console, debug texts only if DEBUG is set.
 * With SHELL_MODUS set, or when there is no display, everything goes to the console. May be called
 * from worker threads: the message box is then opened on the UI thread.
 */
public class Output {
    /**
     * Debug mode: prints debug texts and shows the "Debug..." button in the editor.
     */
    public static final boolean DEBUG = false;

    /**
     * Console mode (command line tools): no message boxes.
     */
    public static boolean SHELL_MODUS = false;

    public static void printDebug(String message) {
        if (DEBUG)
            System.out.println(message);
    }

    public static void printError(String message) {
        System.err.println(message);
    }

    public static void printWarning(String message) {
        System.err.println(message);
    }

    public static void printMessage(String message) {
        show("EPC Tools", message);
    }

    public static void printAbout(String message) {
        show("About EPC Tools", message);
    }

    /**
     * Without a display the message goes to stdout only; the title is dropped there.
     */
    private static void show(final String title, final String message) {
        final Display display = getDisplay();
        if (display == null) {
            System.out.println(message);
            return;
        }
        Runnable box = new Runnable() {
            public void run() {
                Shell parent = display.getActiveShell();
                // Without an active shell the box gets a temporary parent shell, which is disposed
                // once the box is closed.
                Shell shell = (parent != null) ? parent : new Shell(display);
                MessageBox message_box = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
                message_box.setText(title);
                message_box.setMessage(message);
                message_box.open();
                if (parent == null)
                    shell.dispose();
            }
        };
        // On the UI thread the box opens at once and blocks until closed. From any other thread
        // asyncExec queues it and returns without waiting.
        if (display.getThread() == Thread.currentThread())
            box.run();
        else
            display.asyncExec(box);
    }

    /**
     * The display of the calling UI thread, else the workbench's display, else null (console).
     */
    private static Display getDisplay() {
        if (SHELL_MODUS)
            return null;
        try {
            Display display = Display.getCurrent();
            // Display.getCurrent() is null off the UI thread, so worker threads reach the
            // workbench's display here.
            if ((display == null) && PlatformUI.isWorkbenchRunning())
                display = PlatformUI.getWorkbench().getDisplay();
            // A disposed display can no longer run the box, so the message goes to the console
            // instead.
            if ((display != null) && display.isDisposed())
                return null;
            return display;
        } catch (LinkageError e) {
            // SWT or the workbench cannot be loaded here
            return null;
        }
    }
}
