/*
 * Names the two sides; each player gets one and each gambler bets on one.
 */
package de.dalremex.swt.swtpra2011.common;

public enum Color 
{
	WHITE,
	BLACK;
}
