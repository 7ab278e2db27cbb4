package de.dalremex.swt.swtpra2011.server.model;

import de.dalremex.swt.swtpra2011.common.IStep;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Represents the protocol of the game. Implemented as singleton. All steps will
 * be stored in this class.
 * 
 */
public class Protocol implements Serializable {
	private static final long serialVersionUID = -5647700890360508818L;

	/**
	 * The logger of this class
	 */
	private static final Logger log = Logger.getLogger(Protocol.class);

	/**
	 * The steps of this game
	 */
	private ArrayList<IStep> stepLog = new ArrayList<IStep>();
	
	/**
	 * The listener
	 */
	private PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	
	/**
	 * The name of the property that will be fired
	 */
	public final static String PROPERTY_STEP = "step added";
	
	/**
	 * The name of the property that will be fired
	 */
	public final static String PROPERTY_MESSAGE = "message added";
	
	/**
	 * The instance of this class
	 */
	private static Protocol instance;
	
	/**
	 * width of the board
	 */
	private int width;
	
	/**
	 * height of the board
	 */
	private int height;
	
	/**
	 * rows of the board
	 */
	private int rows;

	/**
	 * amount of rounds played in this game
	 */
	private int rounds;
	
	/**
	 * Private Ctor
	 */
	private Protocol() {
	}
	
	/**
	 * Returns the instance of this singleton
	 * 
	 * @return this class
	 */
	public static Protocol getInstance() {
		// The null check is not synchronized, so calls from more than one thread at once can
		// create more than one instance.
		if (instance == null) {
			instance = new Protocol();
		}
		
		return instance;
	}
	
	/**
	 * Starts an empty protocol for a new game; like loadLogFile, it replaces the singleton
	 */
	public static void reset() {
		instance = new Protocol();
	}
	
	/**
	 * Appends a step to this protocol
	 * 
	 * @param step the step to append
	 */
	public void append(final IStep step) {
		stepLog.add(step);
		// The old value is null, so every append is reported as a change even when the same step
		// is added twice.
		listeners.firePropertyChange(PROPERTY_STEP, null, step);
		
		log.info("Instert" + step + "to protocol");
	}
	
	/**
	 * Adds an PropertyChangeListener
	 * 
	 * @param listener the listener to add
	 */
	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}
	
	/**
	 * Removes an PropertyChangeListener
	 * 
	 * @param listener the listener to remove
	 */
	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	/**
	 * Saves the current step log to a file.
	 * 
	 * @param filename
	 *            the file
	 * @param rounds the amount of rounds played
	 */
	public void saveLogToFile(final String filename, int rounds) {
		// Rounds are stored only when saving, so they are written to the file together with the
		// steps.
		this.rounds = rounds;
		OutputStream file = null;
		log.debug("Start to save StepLog to file");
		try {
			file = new FileOutputStream(filename);

			ObjectOutputStream output = new ObjectOutputStream(file);

			// Writes the whole object, including the listener support, so registered listeners
			// must be serializable for the save to succeed.
			output.writeObject(this);
		} catch (IOException e) {
			log.error("Can't Save StepLog to File", e);
			throw new IllegalStateException("Can't save " + filename, e);
		} finally {
			try {
				if (file != null) {
					file.close();
				}
			} catch (IOException e) {
				log.error("Error during closing LogFile", e);
			}
		}
	}

	/**
	 * Reads the log file and returns a board with the game parameters
	 * 
	 * @param filename
	 *            the file
	 * 
	 * @return the game parameters
	 */
	public Board loadLogFile(final String filename) {

			InputStream file = null;

			try {
				file = new FileInputStream(filename);

				ObjectInputStream input = new ObjectInputStream(file) {
					@Override
					protected Class<?> resolveClass(final ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						// Only classes accepted by isAcceptedClass may be created while reading,
						// so a file naming any other class fails with InvalidClassException before
						// that class is loaded.
						if (!isAcceptedClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(),
									"unexpected class in protocol file");
						}
						return super.resolveClass(desc);
					}
				};

				// Loading replaces the singleton itself, so steps, listeners and parameters all
				// come from the file; callers holding the old instance keep the old state.
				instance = (Protocol) input.readObject();
			} catch (IOException e) {
				throw new IllegalStateException("Can't load " + filename, e);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("Can't load " + filename, e);
			} finally {
				try {
					// If the FileInputStream could not be opened, file is null and close throws;
					// the catch below only prints that.
					file.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			log.debug("Load StepSeqeuze from file:" + filename);
		// A failed read has thrown above, so instance is the protocol just read.
		return new Board(instance.height, instance.width, instance.rows);
	}

	/**
	 * Checks whether a class may occur in a stored protocol file
	 * 
	 * @param name the class name as given in the stream
	 * @return true, if the class belongs to the protocol's content
	 */
	private static boolean isAcceptedClass(final String name) {
		String element = name;
		// Array names in the stream look like "[[Lde.dalremex.X;" or "[I"; the leading brackets are
		// stripped so the check applies to the element type.
		if (element.startsWith("[")) {
			while (element.startsWith("[")) {
				element = element.substring(1);
			}
			// A single letter left after the brackets is a primitive element type such as "I",
			// which is always accepted.
			if (element.length() == 1) {
				return true;
			}
			if (element.startsWith("L") && element.endsWith(";")) {
				element = element.substring(1, element.length() - 1);
			}
		}
		return element.startsWith("java.lang.")
				|| element.startsWith("java.util.")
				|| element.equals(PropertyChangeSupport.class.getName())
				|| element.startsWith("de.dalremex.swt.swtpra2011.");
	}
	/**
	 * makes from the arraylist of steps as array
	 * 
	 * @return all steps of the protocol
	 */
	public IStep[] getIStepArray() {
		// Reads the singleton rather than this object, so after loadLogFile the result reflects
		// the loaded protocol even when called on an older reference.
		IStep[] loadedsteps = new IStep[instance.stepLog.size()];
		int i = 0;
		for (IStep step : instance.stepLog) {
			loadedsteps[i] = step;
			i++;
		}

		return loadedsteps;
	}

	/**
	 * Sets the parameters of the board
	 * 
	 * @param width the width of this game
	 * @param height the height of this game
	 * @param rows the rows of this game
	 */
	public void setGameParameters(final int width, final int height, final int rows) {
		// Values are only stored; nothing checks them, and loadLogFile hands them to Board in the
		// order height, width, rows.
		this.height = height;
		this.width = width;
		this.rows = rows;
	}
	
	/**
	 * 
	 * @return The amount of rounds played in this game.
	 */
	public int getRound() {
		// Like getIStepArray, this reads the current singleton, not this object.
		return instance.rounds;
	}
}
