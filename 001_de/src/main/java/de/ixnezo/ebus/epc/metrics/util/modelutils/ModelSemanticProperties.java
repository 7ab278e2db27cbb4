package de.ixnezo.ebus.epc.metrics.util.modelutils;

import de.ixnezo.ebus.epc.metrics.MetricException;
import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.model.Link;
import de.dalremex.swt.epctools.model.Node;
import de.dalremex.swt.epctools.simulator.EPCSimulator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Construiere Modelleigenschaften aus einem EPC-Modell
 */
public class ModelSemanticProperties implements IModelSemanticProperties {

	private EPC epc = null;

	//Liste von Mengen von Knoten, welche bei Simulation in nicht strongly-soundness erzeugenden Startmarkin führen
	private Set notStrongSound = new HashSet();

	//Liste von Mengen von Knoten, welche bei Simulation in nicht weakly-soundness erzeugenden Startmarkin führen
	private Set notWeakSound = new HashSet();

	//Liste von Mengen von Knoten, welche bei Simulation in nicht kontaktfreithaltende Startmarkin führen
	private Set notContactFree = new HashSet();

	//Liste von Mengen von Knoten, welche bei Simulation in nicht saubre Endsituationen fuehren
	private Set notClean = new HashSet();

	private boolean useSymbolicAlgorithm = false;

	// Konstruktor
	public ModelSemanticProperties(EPC epc) {
		this.epc = epc;
	}

	/**
	 * Bestimme fuer alle Startmengen des EPC-Modells, welche die Eigenschaften
	 * soundness, Sauberkeit und Kontaktfreiheit verletzen.
	 */
	public void checkModelProperties() throws MetricException {

		//Hole Startmenge aus dem zugrundeliegendem EPC-Modell
		Vector startSets = epc.getStartSets().getStartSets();

		// With no start sets defined in the model, all possible start sets are used.
		if (startSets == null || startSets.size() < 1) {
			startSets = epc.getStartSets().getPossibleStartSets();
		}
		
		try {
			//Simuliere für alle Mengen aus der Startmenge
			Iterator iterator = startSets.iterator();
			while (iterator.hasNext()) {
				Vector start = (Vector) iterator.next();
				Set set = new HashSet();
				set.addAll(start);
				simulateSetExplicit(set);
				// Once switched to symbolic, the rest of the explicit runs are skipped, because
				// their results would be thrown away.
				if (useSymbolicAlgorithm) {
					break;
				}
			}
		} catch (Exception e) {
			throw new MetricException(e);
		}

		// Clears the tokens left by the last run before the symbolic runs, and again at the end,
		// so the EPC is left without tokens.
		setFoldersNull();

		if (useSymbolicAlgorithm) {
			try {
				Iterator iterator = startSets.iterator();
				while (iterator.hasNext()) {
					Vector start = (Vector) iterator.next();
					Set set = new HashSet();
					set.addAll(start);
					simulateSetSymbolic(set);
				}
			} catch (Exception e) {
				throw new MetricException(e);
			}
		}

		setFoldersNull();
	}

	public Set getSoundStrong() {
		return this.notStrongSound;
	}

	public Set getSoundWeak() {
		return this.notWeakSound;
	}

	public Set getClean() {
		return this.notClean;
	}

	public Set getContactFree() {
		return this.notContactFree;
	}

	/**
	 * Setze alle Tokens der Metho-bausteine zurueck
	 */
	private void setFoldersNull() {
		epc.resetFolders();
	}

	private void setFolders(Set nodes) {
		Iterator iterator = nodes.iterator();
		while (iterator.hasNext()) {
			Node node = (Node) iterator.next();
			Iterator links = node.getOutgoingConnections().iterator();
			while (links.hasNext()) {
				Link link = (Link) links.next();
				// Puts one token on every outgoing link of each start node; this is the start
				// marking.
				link.setFolders(1);
			}
		}
	}

	/**
	 * Simuliere alle aus der gegebenen Startmenge
	 *
	 * @param startNodes Startmenge
	 */
	private void simulateSetExplicit(Set startNodes) throws Exception {
		// Tokens from an earlier run must be cleared first, or they would add to this start
		// marking.
		setFoldersNull();

		setFolders(startNodes);

		//Simulator wird erzeugt und kurze Zeit initialisiert
		EPCSimulator simulator = new EPCSimulator(epc);
		// Algorithm 1 is used for the explicit check and algorithm 0 for the symbolic one.
		simulator.allowMultipleFolders(false);
		simulator.setCurrentAlgorithm(EPCSimulator.SIM_ALG_EXPLICIT);
		simulator.refreshInformationWithoutInteraction();

		if (!analyzeSimulatorInformationExplicit(simulator.getInformation(),
				startNodes)) {
			this.useSymbolicAlgorithm = true;
		}

	}

	private void simulateSetSymbolic(Set startNodes) throws Exception {
		setFoldersNull();

		setFolders(startNodes);

		//Simulator wird erzeugt und kurze Zeit initialisiert
		EPCSimulator simulator = new EPCSimulator(epc);
		simulator.allowMultipleFolders(false);
		simulator.setCurrentAlgorithm(EPCSimulator.SIM_ALG_SYMBOLIC);
		simulator.refreshInformationWithoutInteraction();
		analyzeSimulatorInformationSymbolic(simulator.getInformation(),
				startNodes);
	}

	/**
	 * Analysiere Simulator-Informationen, nachdem Anfangssituation aus startNodes
	 * erzeugt wurde
	 */
	private void analyzeSimulatorInformationSymbolic(EPCSimulator.Information information,
			Set startNodes) {

		//Pruefe auf sauberkeit
		if (information.m_is_in_ideal_state == 0) {
			notClean.add(getNodeIds(startNodes));
		}

		//Pruefe auf soundness
		if (information.m_is_sound == 3) {
			notStrongSound.add(getNodeIds(startNodes));
		} else if (information.m_is_sound == 0) {
			notWeakSound.add(getNodeIds(startNodes));
			notStrongSound.add(getNodeIds(startNodes));
		}

		//Pruefe auf kontaktsituationen
		if (information.m_has_reachable_contact_situation == 1) {
			notContactFree.add(getNodeIds(startNodes));
		}
	}

	/**
	 * Analysiere Simulator-Informationen, nachdem Simulator fertig initialisiert
	 * wurde.
	 */
	private boolean analyzeSimulatorInformationExplicit(EPCSimulator.Information information,
			Set startNodes) {

		//Pruefe auf sauberkeit der Endsituation
		if (information.m_is_in_ideal_state == 0) {
			// The result sets are replaced with new, empty ones, so results from earlier start
			// sets are lost. False makes checkModelProperties run the symbolic pass again.
			notStrongSound = new HashSet();
			notWeakSound = new HashSet();
			notContactFree = new HashSet();
			notClean = new HashSet();
			return false;
		}

		//Pruefe auf soundness
		if (information.m_is_sound == 3) {
			notStrongSound.add(getNodeIds(startNodes));
		} else if (information.m_is_sound == 0) {
			notWeakSound.add(getNodeIds(startNodes));
			notStrongSound.add(getNodeIds(startNodes));
		}

		//Pruefe auf kontaktsituationen
		if (information.m_has_reachable_contact_situation == 1) {
			notContactFree.add(getNodeIds(startNodes));
		}

		return true;
	}

	private Set getNodeIds(Set nodeSet) {
		Set nodeids = new HashSet();
		Iterator iterator = nodeSet.iterator();
		while (iterator.hasNext()) {
			Node node = (Node) iterator.next();
			// Ids are stored as strings, so two start sets with the same node ids count as one
			// entry in the result sets.
			nodeids.add("" + node.getId());
		}
		return nodeids;
	}
}
