package de.dalremex.swt.swtpra2011.common;

/**
 * Different States of the Game
 */
public enum GameState 
{
	/**
	 * The first four are end states; doGame keeps looping only while the state is RESUMED.
	 */
	WHITE_WON,
	BLACK_WON,
	DRAW,
	ABORTED,
	PAUSED,
	RESUMED;
}
