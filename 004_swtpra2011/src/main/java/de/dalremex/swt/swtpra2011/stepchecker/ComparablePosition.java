/*
 * Wraps a Position so it can serve as a key in hash-based collections: the getters delegate to it,
 * equals accepts any IPosition with the same coordinates, and hashCode uses the same two
 * coordinates.
 */
package de.dalremex.swt.swtpra2011.stepchecker;

import de.dalremex.swt.swtpra2011.common.IPosition;
import de.dalremex.swt.swtpra2011.common.Position;

/**
 * A position that can be used as key in hash based collections.
 * 
 */
public class ComparablePosition implements IPosition {
	
	private Position position;
	

	public ComparablePosition(final Position position) {
		this.position = position;
	}
	
	public ComparablePosition(final int x, final int y) {
		this.position = new Position(x, y);
	}

	public Position toPosition() {
		return position;
	}

	/* (non-Javadoc)
	 * @see de.dalremex.swt.swtpra2011.common.IPosition#getX()
	 */
	@Override
	public int getX() {
		return position.getX();
	}

	/* (non-Javadoc)
	 * @see de.dalremex.swt.swtpra2011.common.IPosition#getY()
	 */
	@Override
	public int getY() {
		return position.getY();
	}

	/**
	 * Each coordinate is shifted by one before the XOR, e.g. (2,3) gives 3 ^ 4 = 7; (3,2) hashes
	 * the same but is not equal.
	 */
	public int hashCode(){
		return ((getX() + 1) ^ (getY() + 1));
	}

	public boolean equals(Object obj){
		if (!(obj instanceof IPosition)) {
			return false;
		} else if (((IPosition) obj).getX() == this.getX()
				&& ((IPosition) obj).getY() == this.getY()) {
			return true;
		}
		return false;
	}
	
}
