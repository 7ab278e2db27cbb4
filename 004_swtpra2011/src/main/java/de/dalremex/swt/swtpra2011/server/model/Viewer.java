package de.dalremex.swt.swtpra2011.server.model;

import de.dalremex.swt.swtpra2011.common.IViewer;

/**
 * A class representing a Viewer
 * 
 */
public class Viewer {
	/**
	 * Handler for all outgoing messages to this viewer.
	 */
	private IViewer viewer;
	
	/**
	 * Starts false and changes only through setTakingPartInRunningGame.
	 */
	private boolean takingPartInRunningGame;

	/**
	 * Constructor, specifies that the viewer is not part of a running game.
	 * @param viewer handler for all outgoing messages
	 */
	public Viewer(IViewer viewer) {
		this.viewer = viewer;
		takingPartInRunningGame = false;
	}

	/**
	 * Returns the IViewer of this viewer
	 * @return IViewer
	 */
	public IViewer getIViewer() {
		return viewer;
	}

	/**
	 * Returns if a game with this viewer as player is currently running
	 * @return <code>true</code> if a game is running, <code>false</code> otherwise
	 */
	public boolean isTakingPartInRunningGame() {
		return takingPartInRunningGame;
	}

	/**
	 * Sets if the Viewer is participating in a running game.
	 * @param isTakingPartInRunningGame <code>true</code> if a game is running, <code>false</code> otherwise
	 */
	public void setTakingPartInRunningGame(boolean isTakingPartInRunningGame) {
		this.takingPartInRunningGame = isTakingPartInRunningGame;
	}

}
