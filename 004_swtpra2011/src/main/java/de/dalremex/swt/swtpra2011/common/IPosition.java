/*
 * A board coordinate: x is the column and y is the row.
 */
package de.dalremex.swt.swtpra2011.common;

public interface IPosition
{
	int getX();
	int getY();
}
