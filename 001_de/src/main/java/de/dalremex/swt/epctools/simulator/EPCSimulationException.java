/*
 * Unchecked exception whose constructor reports the given message as an error through Output.
 */
package de.dalremex.swt.epctools.simulator;

import de.dalremex.swt.epctools.tools.Output;

public class EPCSimulationException extends RuntimeException
{
  private static final long serialVersionUID=1L;

  
  public EPCSimulationException(String error_message)
  {  
    Output.printError(error_message);
  }
  
}
