package de.dalremex.swt.swtpra2011.common;

import java.io.Serializable;

/**
 * Board coordinate; Serializable so it can travel inside a Step over RMI and into saved games.
 */
public class Position implements IPosition, Serializable
{
	/**
	 * There is no equals or hashCode, so two Positions of one square are not equal; compare
	 * coordinates instead.
	 */
	private int x;
	private int y;

	public Position(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	@Override
	public int getX()
	{
		return x;
	}

	@Override
	public int getY()
	{
		return y;
	}
}
