/*
 * A move from source to target whose capture and update positions are filled in later.
 */
package de.dalremex.swt.swtpra2011.common;

public interface IStep
{
	IPosition getSource();
	IPosition getTarget();
	IPosition getCapturePosition();
	IPosition getUpdatePosition();
	
	void setCapturePosition(IPosition position);
	void setUpdatePosition(IPosition position);
}
