package de.ixnezo.ebus.epc.metrics.util.io;

/**
 * Global switches read at call time; changing them affects every later call.
 */
public class Log {
	
	// debug flag
	public static boolean DEBUG= false;
	
	// info flag
	public static boolean INFO= false;
	
	// error flag
	public static boolean ERROR=true;
	
	/**
	 * Prints a Debugmessage
	 * 
	 * @param msg
	 */
	public static void printDebug(String msg){
		if (DEBUG)
			System.out.println(msg);
	}

	/**
	 * Prints a InfoMessage
	 * 
	 * @param msg
	 */
	public static void printInfo(String msg){
		if (INFO)
			System.out.println(msg);
	}
	
	/**
	 * Prints a Errormessage
	 * 
	 * @param msg
	 */
	public static void printError(String msg){
		if (ERROR)
			System.out.println(msg);
	}
}
