/*
 * Checked exception carrying a code that marks an undefined failure, a cancel or an SWT thread
 * failure; its constructor sets it.
 */
package de.dalremex.swt.epctools.simulator;

public class EPCComputationException extends Exception
{
  private static final long serialVersionUID=1L;

  public static final int UNDEFINED_EXCEPTION = 0;
  
  public static final int CANCEL_EXCEPTION = 1;
  
  public static final int SWT_THREAD_EXCEPTION = 2;
  
  int m_code = UNDEFINED_EXCEPTION;
  
  public EPCComputationException(int code)
  {

    m_code = code;
  }  
}
