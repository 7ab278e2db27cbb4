/*
 * Runs a computation either directly or on a worker thread while the SWT UI thread shows a modal
 * wait dialog with a progress bar and a Cancel button. A subclass supplies performComputation and
 * calls startComputation(boolean). A static counter lets only one run start at a time, and a
 * static current instance lets the worker reach its dialog. In threaded mode the UI thread opens
 * the dialog, starts the worker and applies queued progress until the worker or Cancel ends the
 * dialog, then waits for the worker and rethrows any exception it stored.
 */
package de.dalremex.swt.epctools.simulator;

import de.dalremex.swt.epctools.tools.Output;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public abstract class EPCComputationThread
{
  /**
   * The worker: run executes performComputation, while startComputationThread, called on the UI
   * thread, drives the dialog around it.
   */
  public class NonExclusiveComputationThread extends Thread
  {
    public CancelDialog m_dialog;
    
    private EPCComputationException m_exception = null;
    
    /**
     * Set last by run and polled by the UI thread's second loop; volatile so that the write is
     * seen across threads.
     */
    private volatile boolean m_terminated = false;
    
    public NonExclusiveComputationThread(String dialog_title)
    {
      m_dialog = new CancelDialog();
      m_dialog.setTitle(dialog_title);
      m_exception = null;
    }
    
    /**
     * Must be called on the UI thread, as it opens the dialog and pumps the display; it returns
     * only after run has finished.
     */
    public final void startComputationThread()
      throws EPCComputationException
    {      
      m_aborted = false;
      m_exception = null;
      
      m_dialog.open();
      super.start();
           
      // Ends when Cancel has disposed the shell (sleep then clears m_opened) or when the worker
      // has called close.
      while (m_dialog.isOpened() && !m_dialog.isClosing())
      {
        if (m_dialog.isIncrementingProgress())
          m_dialog.changeProgress();
        
        m_dialog.sleep();
      }
      
      // A still-open dialog means the worker finished; otherwise the user cancelled, so the run is
      // marked aborted and abortComputation is told while the worker may still run.
      if (m_dialog.isOpened())
      {
        m_dialog.getShell().close();
      }
      else
      {
        m_aborted = true;
        abortComputation();
      }
        
      while (m_terminated == false)
      {
        if (!m_dialog.getParent().getDisplay().readAndDispatch())
        {
          m_dialog.getParent().getDisplay().sleep();
        }
      }
      
      m_use_thread_mechanism = false;
      // the hidden parent shell is made anew for every dialog
      m_dialog.getParent().dispose();
      
      if (m_exception != null)
      {
        if (m_exception.m_code == EPCComputationException.SWT_THREAD_EXCEPTION)
        {
          Display.getCurrent().update();
        }
        throw m_exception;
      }
    }
    
    /**
     * Normal return, EPCComputationException, SWTException and other runtime exceptions all reach
     * the flag-setting steps below, with any failure kept in m_exception.
     */
    public final void run()
    {
      m_terminated = false;

      try
      {
        performComputation();
        
        // Only in threaded mode with the dialog still up is the bar filled before the dialog is
        // closed.
        if (EPCComputationThread.getCurrentComputationThread().isUsed()
            && EPCComputationThread.getCurrentComputationThread().getDialog().isOpened())
        {
          // fill the progress bar and wait until the dialog has shown it
          EPCComputationThread.getCurrentComputationThread().getDialog().incProgress(999);
          // changeProgress on the UI thread resets the pending amount to 0, which ends this wait;
          // a Cancel in the meantime ends it too, as the UI thread then applies no more progress.
          while (EPCComputationThread.getCurrentComputationThread().getDialog().isIncrementingProgress()
                 && EPCComputationThread.getCurrentComputationThread().getDialog().isOpened())
          {
            try
            {
              Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
            }
          }   
        }
      }
      catch (EPCComputationException epcce)
      {
        Output.printWarning("Operation canceled.");
        m_exception = epcce;
      }
      catch (SWTException e)
      {
         // SWTException extends RuntimeException, so it is caught before the general case to keep
         // its own code.
         Output.printWarning("SWT thread invalid access.");
         m_exception = new EPCComputationException(EPCComputationException.SWT_THREAD_EXCEPTION);
      }
      catch (RuntimeException e)
      {
        Output.printWarning("Computation failed: " + e);
        m_exception = new EPCComputationException(EPCComputationException.UNDEFINED_EXCEPTION);
        m_exception.initCause(e);
      }
      
      // Sets the flags, then wakes the UI thread, which may sleep with no event pending, so
      // that its loops see them.
      m_dialog.close();
      
      
      m_terminated = true;
      m_dialog.m_display.wake();
    }
  }
  
  /**
   * Modal wait dialog whose shell and widgets are built once in the constructor and shown by open.
   */
  public class CancelDialog extends Dialog
  {
    /**
     * The bar runs from 0 to this value; the counter starts at 1, so a fresh bar already shows one
     * step.
     */
    public static final int PROGRESS_BAR_MAXIMUM = 16;
    
    private Display m_display;
    
    private Shell m_shell;
    
    private String m_title = "";
    
    /**
     * Written by the UI thread and read by the worker in run, hence volatile.
     */
    private volatile boolean m_opened = false;
    
    private boolean m_closing = false;
    
    
    private Label m_label;
    
    private ProgressBar m_progress_bar;
    private int m_progress_counter = 1;
    /**
     * Progress queued by incProgress but not yet drawn; guarded by the dialog's monitor.
     */
    private int m_incrementing_progress = 0;
    
    private void create()
    {
      m_display = getParent().getDisplay();
      
      m_shell = null;
      m_shell = new Shell(getParent(),SWT.APPLICATION_MODAL | SWT.BORDER |
                          SWT.TITLE);
      
      
      m_shell.setText("Please wait...");
      m_shell.setSize(240,160);
      
      
      
      m_label = new Label(m_shell, SWT.HORIZONTAL);
      m_label.setText(m_title);
      m_label.setBounds(5,5,220,65);
      m_label.setEnabled(true);
      

      m_progress_bar = new ProgressBar(m_shell, SWT.HORIZONTAL);
      m_progress_bar.setMinimum(0);
      m_progress_bar.setMaximum(PROGRESS_BAR_MAXIMUM);
      m_progress_bar.setSelection(m_progress_counter);
      m_progress_bar.setBounds(5,70,220,24);
      m_progress_bar.setEnabled(true);
      
      Button cancel_button = new Button(m_shell, SWT.PUSH);
      cancel_button.setBounds(50, 100, 128, 24);
      cancel_button.setText("Cancel");
      cancel_button.addSelectionListener(new CancelButtonListener());
      cancel_button.setEnabled(true);
    }
    
    class CancelButtonListener implements SelectionListener
    {
      public CancelButtonListener()
      {
      }
      
      public void widgetSelected(SelectionEvent e)
      {
        // Closing disposes the shell; sleep then sees that and clears m_opened, which the UI loop
        // takes as a cancel.
        m_shell.close();
      }
      
      public void widgetDefaultSelected(SelectionEvent e)
      {
      }
    }
    
    public CancelDialog()
    {
      // startComputationThread disposes this parent once the worker ends, so a dialog serves one
      // run only.
      super(new Shell(Display.getDefault()),SWT.HORIZONTAL);
      
      create();
    }
    
    public void setTitle(String title)
    {
      m_title = title;
      m_label.setText(m_title);
    }
    
    /**
     * May be called from the worker; amounts add up until changeProgress takes them. Wakes the
     * UI thread so that it applies them.
     */
    public synchronized void incProgress(int amount)
    {
      m_incrementing_progress += amount;
      m_display.wake();
    }
    
    /**
     * Called only from the UI thread, since it touches the bar. Example: counter 1 with 999 queued
     * gives 1000, clamped to 16, a full bar.
     */
    private synchronized void changeProgress()
    {
      m_progress_counter += m_incrementing_progress;
      m_incrementing_progress = 0;
      
      if (m_progress_counter > PROGRESS_BAR_MAXIMUM)
      {
        m_progress_counter = PROGRESS_BAR_MAXIMUM;
      }
      
      m_progress_bar.setSelection(m_progress_counter);
    }
    
    public synchronized boolean isIncrementingProgress()
    {
      if (m_incrementing_progress > 0) 
      {
        return true;
      }
      return false;
    }
    
    public void sleep()
    {
      // A disposed shell is how a Cancel shows up here.
      if (m_shell.isDisposed())
      {
        m_opened = false;
      }
      
      if (!m_display.readAndDispatch())
        m_display.sleep();
    }
    
    public boolean isOpened()
    {
      return m_opened;
    }
    
    public void open()
    {
      if (m_opened)
      {
        return;
      }
      
      m_closing = false;
      m_incrementing_progress = 0;
      m_shell.open();
      m_opened = true;
    }
    
    public void close()
    {
      m_closing = true;
    }
    
    public boolean isClosing()
    {
      return m_closing;
    }
    
    public Shell getShell()
    {
      return m_shell;
    }
  }
  
  /**
   * Last constructed or started instance; the worker finds its dialog through it.
   */
  private static EPCComputationThread m_current_computation_thread = null;
  
  /**
   * Counts started runs not yet returned; nonzero blocks a new start.
   */
  private static int m_running_computation_threads = 0;
  
  private NonExclusiveComputationThread m_ne_computation_thread;
  
  private String m_dialog_title;
  
  private boolean m_use_thread_mechanism = false;
 
  private boolean m_aborted = false;
  
  public EPCComputationThread(String dialog_title)
  {
    
    m_dialog_title = dialog_title;
    m_ne_computation_thread = null;
    
    // Constructing an instance already makes it current, even before it starts.
    m_current_computation_thread = this;
  } 

  public static EPCComputationThread getCurrentComputationThread()
  {
    return m_current_computation_thread ;
  }
  
  public abstract void performComputation()
    throws EPCComputationException;
  
  public void abortComputation()
  {
  }
  
  public abstract void startComputation()
    throws EPCComputationException;
  
  /**
   * Only one computation may run at a time; the counter is decremented on normal return, on
   * EPCComputationException and on a runtime exception.
   */
  protected void startComputation(boolean in_a_thread)
    throws EPCComputationException
  {
    // A second start while one is in progress, such as one nested inside performComputation, fails
    // at once without touching the counter.
    if (m_running_computation_threads != 0)
    {
      Output.printWarning("Old computation thread still running...");
      throw new EPCComputationException(EPCComputationException.UNDEFINED_EXCEPTION);
    }

    m_current_computation_thread = this;
    m_running_computation_threads++;
    
    try
    {
      if (in_a_thread)
      {
        m_use_thread_mechanism = true;
        m_ne_computation_thread = new NonExclusiveComputationThread(m_dialog_title);
        m_ne_computation_thread.startComputationThread();
      }
      else
      {
        m_use_thread_mechanism = false;
        m_aborted = false;
        // Direct mode runs on the caller's thread with no dialog, so isUsed stays false.
        performComputation();
      }
    }
    catch (EPCComputationException epcce)
    {
      m_running_computation_threads--;
      throw epcce;
    }
    catch (RuntimeException e)
    {
      m_running_computation_threads--;
      throw e;
    }
    
    m_running_computation_threads--;
  }
  
  public final CancelDialog getDialog()
  {
    return m_ne_computation_thread.m_dialog;
  }
  
  public final void setDialogTitle(String dialog_title)
  {
    m_dialog_title = dialog_title;
  }

  public final boolean isUsed()
  {
    return m_use_thread_mechanism;
  }
  
  public static boolean isThreadRunning()
  {
    if (m_running_computation_threads != 0)
    {
      return true;
    }
    return false;
  }
  
  /**
   * Set when Cancel ends a threaded run; each start clears it first.
   */
  public boolean isAborted()
  {
    return m_aborted;
  }
}
