/*
 * Serializable IStep that holds four positions. The constructor leaves the capture and update
 * positions null, and GameControl.fillStep sets them on a legal step before the step is performed
 * and sent to viewers. Being Serializable lets a step be passed by value in remote calls.
 */
package de.dalremex.swt.swtpra2011.common;

import java.io.Serializable;

public class Step  implements IStep, Serializable 
{
	private IPosition source;
	private IPosition target;
	private IPosition capturePosition;
	private IPosition updatePosition;

	public Step(IPosition source, IPosition target)
	{
		this.source = source;
		this.target = target;
		this.capturePosition = null;
		this.updatePosition = null;
	}
	
	@Override
	public IPosition getSource()
	{
		return source;
	}
	
	@Override
	public IPosition getTarget()
	{
		return target;
	}

	@Override
	public IPosition getCapturePosition()
	{
		return capturePosition;
	}

	@Override
	public IPosition getUpdatePosition()
	{
		return updatePosition;
	}
	
	@Override
	public void setCapturePosition(IPosition capturePosition)
	{
		this.capturePosition = capturePosition;
	}

	@Override
	public void setUpdatePosition(IPosition updatePosition)
	{
		this.updatePosition = updatePosition;
	}
}
