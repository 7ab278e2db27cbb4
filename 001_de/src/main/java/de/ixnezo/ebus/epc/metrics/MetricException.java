package de.ixnezo.ebus.epc.metrics;

/**
 * 
 * <b>Description:</b><br>
 * <p>Exception for errors in the configuration, the models and the calculation of metrics.
 * A wrapped exception gives its own text as message.</p>
 *
 */

public class MetricException extends Exception
{
	public MetricException(String message)
	{
		super(message);
	}
	
	/**
	 * The message becomes cause.toString(), which is the class name plus the wrapped text.
	 */
	public MetricException(Exception cause)
	{
		super(cause);
	}
}
