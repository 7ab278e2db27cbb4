/*
 * Holds one piece of the server board: a colour fixed at construction, plus a square and a crown
 * flag that change during play. Moving replaces the IPosition object, and every piece starts
 * uncrowned.
 */
package de.dalremex.swt.swtpra2011.server.model;

import de.dalremex.swt.swtpra2011.common.Color;
import de.dalremex.swt.swtpra2011.common.IPosition;
import de.dalremex.swt.swtpra2011.stepchecker.IPiece;

/**
 * A piece on the server's board; only Game moves and crowns it.
 */
public class Piece implements IPiece
{
	private final Color color;
	private IPosition position;
	private boolean crowned;

	public Piece(Color color, IPosition position)
	{
		this.color = color;
		this.position = position;
		this.crowned = false;
	}

	@Override
	public Color getColor()
	{
		return color;
	}

	@Override
	public IPosition getPosition()
	{
		return position;
	}

	public void setPosition(IPosition position)
	{
		this.position = position;
	}

	@Override
	public boolean isCrowned()
	{
		return crowned;
	}

	public void setCrowned(boolean crowned)
	{
		this.crowned = crowned;
	}
}
