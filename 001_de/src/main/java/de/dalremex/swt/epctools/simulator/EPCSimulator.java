package de.dalremex.swt.epctools.simulator;

import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.model.Link;
import de.dalremex.swt.epctools.model.Node;
import de.dalremex.swt.epctools.model.tools.ModelListener;
import de.dalremex.swt.epctools.model.tools.ModelListenerList;
import de.dalremex.swt.epctools.simulator.explicit.EPCSyntaxError;
import de.dalremex.swt.epctools.simulator.explicit.EPC_DS;
import de.dalremex.swt.epctools.simulator.symbolic.SimEPC;
import de.dalremex.swt.epctools.tools.Output;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Simulation component of the EPC modeling tool. Supports various
 * simulation algorithms, e.g. the symbolic and the explicit
 * algorithm.
 *
 */
public class EPCSimulator implements ModelListener
{
	// Simulation data for symbolic algorithm

	private SimEPC						m_sym_epc = null;

	// Simulation data for explicit algorithm

	private EPC_DS						m_exp_epc = null;

	// Simulation preferences similar for all algorithms

	private int							m_current_algorithm = SIM_ALG_EXPLICIT;

	// Threads for computation expensive simulation tasks

	private RefreshInformationComputationThread			m_refresh_information_computation_thread;
	private RefreshHighlightingComputationThread		m_refresh_highlighting_computation_thread;

	// Simplified EPC
	private EPC.MappingCopy				m_simplified_epc = null;
	/**
	 * Only the one matching the current algorithm is rebuilt by computeSimplifiedEPC.
	 */
	private SimEPC						m_simplified_sym_epc = null;
	private EPC_DS						m_simplified_exp_epc = null;

	// the original epc 
	private EPC						m_epc;

	// model listener functionality
	private ModelListenerList	m_listener;


	// general information about the epc and its semantics

	public class Information
	{
		/**
		 * 2 is the reset value used throughout. m_is_sound can also be set to 3 by the explicit
		 * algorithm.
		 */
		public int m_has_ideal_semantics = 2;
		public int m_has_reachable_contact_situation = 2;
		public int m_has_reachable_deadlock_situation = 2;
		public int m_is_in_contact_situation = 2;
		public int m_is_in_ideal_state = 2;
		public int m_is_sound = 2;

		/**
		 * Mirrors m_information_up_to_date; both are always set and cleared together here.
		 */
		public boolean m_uptodate = false;
	}

	private Information		m_information;

	// information flags about the current validity of several simulation data

	private boolean			m_highlighting_up_to_date = false;
	private boolean			m_information_up_to_date = false;
	private boolean			m_simplified_epc_up_to_date = false;
	private boolean			m_simulation_epc_up_to_date = false;

	
	// semantics information
	
	private boolean m_use_optimistic_semantics = false;

	// GUI information

	public static final String	REFRESH_INFORMATION_DIALOG_TITLE


	= "Computing the semantics information... \nThis operation can take a long time.";


	// algorithm specific data
	// [symbolic algorithm]

	// Maximum number of EPC links that enables a synchronous simulation
	// call after changing the model.
	public static final int	NO_THREAD_SYMBOLIC_COMPUTATION_MAXIMUM = 13;
	// [explicit algorithm]

	// maximum number of EPC links that enables a synchronous simulation
	// call after changing the model.
	public static final int	NO_THREAD_EXPLICIT_COMPUTATION_MAXIMUM = 50;

	// IDs for all simulation algorithms that can be used

	public static final int 		SIM_ALG_SYMBOLIC = 0;
	public static final int			SIM_ALG_EXPLICIT = 1;

	
	/**
	 * Compute thread class for refreshing the semantics information.
	 *
	 */
	private class RefreshInformationComputationThread extends EPCComputationThread
	{

		/**
		 * Creates a new RefreshInformationComputationThread
		 */
		public RefreshInformationComputationThread()
		{
			super(REFRESH_INFORMATION_DIALOG_TITLE);
		}

		/**
		 * Kind of main-method for this computational thread.
		 * This method is called by the worker-method by
		 * a distinct compute-thread.
		 */
		@Override
		public void startComputation() throws EPCComputationException
		{
			// Nothing is recomputed, but message 52 is still forwarded, just as refreshInformation
			// does after a real computation.
			if (m_information_up_to_date)
			{
				forwardMessage(MSG_INFO_CHANGED);
				return;
			}

			// This uses the symbolic link limit for both algorithms and compares with ">". With
			// exactly 13 links, the information refresh runs in the current thread.
			if (m_epc.getLinks().size() > EPCSimulator.NO_THREAD_SYMBOLIC_COMPUTATION_MAXIMUM)
			{
				// let an extra thread refresh the information
				super.startComputation(true);
			}
			else
			{
				// perform the computations in the current thread
				super.startComputation(false);
			}

			// After an abort, the cached information is marked stale so the next request
			// recomputes it. resume() undoes the abort() issued by abortComputation, so the same
			// EPC_DS objects can serve the next run.
			if (isAborted())
			{
				// if the computation was aborted, set all flags to dont care
				m_information_up_to_date = false;
				m_information.m_uptodate = false;

				if (m_exp_epc != null) m_exp_epc.resume();
				if (m_simplified_exp_epc != null) m_simplified_exp_epc.resume();

			}
		}

		/**
		 * Method that performs the computation in new thread.
		 * Overrides performComputation()-method of
		 * EPCComputationThread.
		 */
		@Override
		public void performComputation() throws EPCComputationException
		{
			refreshInformationWithoutInteraction();
		}

		/**
		 * Abort the current computation, i.e. set abortion flag
		 * in simulation components.
		 */
		@Override
		public void abortComputation()
		{
			if (m_exp_epc != null) m_exp_epc.abort();
			if (m_simplified_exp_epc != null) m_simplified_exp_epc.abort();

		}
	}
	
	
	/**
	 * Compute thread class for refreshing the node highlighting.
	 *
	 */
	private class RefreshHighlightingComputationThread extends EPCComputationThread
	{
		/**
		 * Creates a new RefreshHighlightingComputationThread.
		 */
		public RefreshHighlightingComputationThread()
		{
			super(REFRESH_INFORMATION_DIALOG_TITLE);
		}

		/**
		 * Kind of main-method for this computational thread.
		 * This method is called by the worker-method by
		 * a distinct compute-thread.
		 */
		@Override
		public void startComputation() throws EPCComputationException
		{
			// Nodes whose isEnabled() is neither 0 nor 1 are non-local. Their count only decides
			// whether a separate thread is worth starting.
			int non_local_nodes = 0;
			Node n;
			byte state;

			Enumeration num;
		
			num = m_epc.getNodes().elements();
			// count the number of non-local nodes
			while (num.hasMoreElements())
			{
				n = (Node) num.nextElement();
				state = n.isEnabled();

				if (state != Node.STATE_TRUE && state != Node.STATE_FALSE)
				{
					non_local_nodes++;
				}
			}

			switch (m_current_algorithm)
			{
				case SIM_ALG_SYMBOLIC :

					// A separate thread is used only for large EPCs that still have non-local
					// nodes and stale symbolic data. Otherwise the work is cheap enough to do in
					// place. Here the limit is inclusive, so 13 links already use a thread.
					if (m_epc.getLinks().size() >= NO_THREAD_SYMBOLIC_COMPUTATION_MAXIMUM
						&& non_local_nodes != 0
						&& (!m_simulation_epc_up_to_date || !m_sym_epc.isSimulationDataUpToDate()))
					{
						// let an extra thread refresh the highlighting
						super.startComputation(true);
					}
					else
					{
						// perform the computations in the current thread
						super.startComputation(false);
					}
					break;

				case SIM_ALG_EXPLICIT :

					if (m_epc.getLinks().size() >= NO_THREAD_EXPLICIT_COMPUTATION_MAXIMUM
						&& non_local_nodes != 0)
					{
						// let an extra thread refresh the highlighting
						super.startComputation(true);
					}
					else
					{
						// perform the computations in the current thread
						super.startComputation(false);
					}
					break;
			}

			if (isAborted())
			{
				// if the computation was aborted, set all flags to dont care

				m_information_up_to_date = false;
				m_information.m_uptodate = false;

				if (m_exp_epc != null) m_exp_epc.resume();
				if (m_simplified_exp_epc != null) m_simplified_exp_epc.resume();

			}
		}

		/**
		 * Method that performs the computation in new thread.
		 * Overrides performComputation()-method of
		 * EPCComputationThread.
		 */
		@Override
		public void performComputation() throws EPCComputationException
		{
			refreshHighlightingWithoutInteraction();
		}

		/**
		 * Abort the current computation, i.e. set abortion flag
		 * in simulation components.
		 */
		@Override
		public void abortComputation() {
			if (m_simplified_exp_epc != null)
				m_simplified_exp_epc.abort();
			if (m_exp_epc != null)
				m_exp_epc.abort();
		}
	}
	

	public void addListener(ModelListener obj) {
		m_listener.addListener(obj);
	}
	
	public void removeListener(ModelListener obj) {
		m_listener.removeListener(obj);
	}
	
	public void forwardMessage(int msg_id) {
		m_listener.sendMessage(msg_id);
	}
	

	/**
	 * Creates a new EPCSimulator.
	 * @param orig_epc Reference to the original EPC model
	 *
	 */
	public EPCSimulator(EPC orig_epc)
	{
		m_epc = orig_epc;
		m_epc.addListener(this);
		
		m_listener = new ModelListenerList();

		m_information = new Information();

		// create threads for computing the semantics information and the highlighting

		m_refresh_information_computation_thread = new RefreshInformationComputationThread();
		m_refresh_highlighting_computation_thread = new RefreshHighlightingComputationThread();
	}

	

	void createSimulationEPC(EPC epc)
	{
		// Only the structure for the current algorithm is built; the other field keeps whatever it
		// held. For an unknown algorithm id nothing is built, but the flag is still set.
		if (m_simulation_epc_up_to_date) return;

		switch (m_current_algorithm)
		{
			case SIM_ALG_SYMBOLIC :
				m_sym_epc = new SimEPC(epc);
				break;

			case SIM_ALG_EXPLICIT :
				try
				{
					m_exp_epc = new EPC_DS(epc);
				}
				catch (EPCSyntaxError e)
				{
					// The syntax error becomes an EPCSimulationException. Callers catch it and
					// print a message instead of simulating.
					throw new EPCSimulationException(
						"[simulator] Could not create the simulation EPC for the current algorithm.");
				}
				break;
		}

		m_simulation_epc_up_to_date = true;
	}

	/**
	 * Update all simulation data in EPCSimulator concerning the actual model.
	 * This method should be called when the EPC model is considered to be
	 * changed since the last simulation-data sensitive operation (e.g. Simulation dialog, Highlighting).
	 */
	@Override
	public void getMessage(int msg_id)
	{
		// Message 51 discards everything, including the ideal-semantics result and the simulation
		// EPC, so it is rebuilt. Message 50 keeps those two and the contact-situation flag.
		if (msg_id == MSG_STRUCTURE_CHANGED)
		{
			m_epc.resetHighlighting();
			m_information.m_has_ideal_semantics = 2;
			m_information.m_has_reachable_contact_situation = 2;
			m_information.m_has_reachable_deadlock_situation = 2;
			m_information.m_is_in_ideal_state = 2;
			m_information.m_is_in_contact_situation = 2;
			m_information.m_is_sound = 2;
			m_information.m_uptodate = false;
			m_information_up_to_date = false;
			m_highlighting_up_to_date = false;
			m_simplified_epc_up_to_date = false;
			m_simulation_epc_up_to_date = false;
		}

		if (msg_id == MSG_FOLDERS_CHANGED)
		{
			m_information.m_has_reachable_contact_situation = 2;
			m_information.m_has_reachable_deadlock_situation = 2;
			m_information.m_is_in_ideal_state = 2;
			m_information.m_is_sound = 2;
			m_information.m_uptodate = false;
			m_epc.resetHighlighting();
			m_information_up_to_date = false;
			m_highlighting_up_to_date = false;
			m_simplified_epc_up_to_date = false;
		}
		
		// forward all messages
		forwardMessage(msg_id);
	}

	
	/**
	 * Return if the simulator has highlighted epc nodes
	 * according to the latest EPC model.
	 * @return Boolean indicating if the highlighting
	 * if uptodate
	 */
	public boolean isHighlightingUpToDate()
	{
		return m_highlighting_up_to_date;
	}

	/**
	 * Set the simulation semantics to either conservative
	 * or optimistic.
	 * @param use_optimistic_semantics True if the optimistic
	 * semantics should be used, false to use conservative semantics
	 */
	public void useOptimisticSemantics(boolean use_optimistic_semantics)
	{
		// Under the explicit algorithm the request is ignored and the stored flag is left
		// unchanged.
		switch (m_current_algorithm)
		{
			case SIM_ALG_SYMBOLIC :
				if (m_use_optimistic_semantics != use_optimistic_semantics)
				{
					// A change invalidates the same results as message 50, because they depend on
					// the chosen semantics.
					m_use_optimistic_semantics = use_optimistic_semantics;
					m_information.m_has_reachable_contact_situation = 2;
					m_information.m_has_reachable_deadlock_situation = 2;
					m_information.m_is_in_ideal_state = 2;
					m_information.m_is_sound = 2;
					m_information.m_uptodate = false;
					m_epc.resetHighlighting();
					m_information_up_to_date = false;
					m_highlighting_up_to_date = false;
					m_simplified_epc_up_to_date = false;
				}
				break;

			case SIM_ALG_EXPLICIT :
				break;
		}
	}
	

	/**
	 * Returns if the internal simulation algorithm currently
	 * treats the EPCs semantics optimistic.
	 * @return True if the optimisitc semantics are used
	 */
	public boolean usesOptimisticSemantics()
	{
		return m_use_optimistic_semantics;
	}

	/**
	* Returns whether the EPC allows multiple folders on a link.
	*/
	public boolean allowsMultipleFolders()
	{
		return m_epc.allowsMultipleFolders();
	}

	/**
	 * The setting is read from the EPC itself by allowsMultipleFolders().
	 */
	public void allowMultipleFolders(boolean flag) {
		// flag is ignored
	}
	

	/*****************************************************
	* NODE HIGHLIGHTING
	*****************************************************/

	/**
	* This method refreshes the highlighling of the nodes in the EPC and
	* in the simulation view.
	* The EPC is cloned and simulated so that the execution semantics is not
	* changed by this operation.
	* 
	*/
	public void refreshHighlighting() throws EPCComputationException
	{
		m_refresh_highlighting_computation_thread.startComputation();

		Node n;
		Enumeration num;

		// let the node components refresh their display

		num = m_epc.getNodes().elements();

		while (num.hasMoreElements())
		{
			n = (Node) num.nextElement();
			n.sendRefreshMessage();
		}
	}
	

	/**
	* This method refreshes the highlighting of the nodes in the EPC.
	* The EPC is cloned and simulated so that the execution semantics are not
	* changed by this operation.
	* 
	*/
	private void refreshHighlightingWithoutInteraction() throws EPCComputationException
	{
		if (isHighlightingUpToDate()) return;

		if (!m_epc.isReadyForSimulation())
		{
			Output.printMessage("Sorry, this EPC is syntactically incorrect and thus cannot be simulated.");
			return;
		}


		try
		{
			createSimulationEPC(m_epc);
		}
		catch (EPCSimulationException e)
		{
			Output.printMessage("Sorry, this EPC is syntactically incorrect and thus cannot be simulated.");
			return;
		}

		Enumeration num;
		Node n;
		byte state;
		int non_local_nodes = 0;

		num = m_epc.getNodes().elements();
		boolean successful = false;

		// set the locally known highlighting and
		// count the number of non-local nodes

		while (num.hasMoreElements())
		{
			n = (Node) num.nextElement();
			state = n.isEnabled();

			// Every node first gets its locally known state. Non-local nodes keep that raw state
			// until the algorithm below overwrites it.
			n.setHighlighted(state);

			if (state != Node.STATE_TRUE && state != Node.STATE_FALSE)
			{
				non_local_nodes++;
			}
		}

		// Returns without setting the up-to-date flag, so the local pass runs again on the next
		// call.
		if (non_local_nodes == 0)
		{
			// state-based highlighting already performed
			return;
		}

		// choose algorithm to compute the highlighting information

		switch (m_current_algorithm)
		{
			case SIM_ALG_SYMBOLIC :

				// The simplified EPC is tried only while the symbolic data for the original is
				// stale. If the data is current, it is used directly.
				if (!m_sym_epc.isSimulationDataUpToDate()) successful = trySimplifiedHighlightingComputation();
				if (!successful)
				{
					// Simplification failed, use symbolic simulator for original EPC

					m_sym_epc.computeHighlightedNonLocalNodes(usesOptimisticSemantics());
					m_sym_epc.copyNonLocalHighlightingToOriginalEPC();
				}

				break;

			case SIM_ALG_EXPLICIT :

				successful = trySimplifiedHighlightingComputation();
				if (!successful)
				{
					// Simplification failed, explicit simulation on the
					// original EPC

					m_exp_epc.calculateTransitionSystem();

					// An aborted computation leaves the highlighting flagged as stale, so it is
					// redone next time.
					if (m_refresh_highlighting_computation_thread.isAborted())
						return;

					// If the transition system is not clean, nodes keep the local states set
					// above, yet the highlighting is still marked up to date.
					if (m_exp_epc.isClean())
					{
						// set the highlighting
						num = m_epc.getNodes().elements();

						while (num.hasMoreElements())
						{
							n = (Node) num.nextElement();
							if (m_exp_epc.isEnabled(n))
							{
								n.setHighlighted(Node.STATE_TRUE);
							}
							else
							{
								n.setHighlighted(Node.STATE_FALSE);
							}
						}
					}
				}

				break;
		}

		m_highlighting_up_to_date = true;
	}
		
	/**
	 * Attempt to compute the highlighting information faster by using 
	 * the simplified version of the EPC.
	 * @return True if the simplified computation was successful
	 */
	private boolean trySimplifiedHighlightingComputation() throws EPCComputationException
	{
		Node node, orig_node;
		Enumeration sym_num, exp_num;

		switch (m_current_algorithm)
		{
			case SIM_ALG_SYMBOLIC :
				computeSimplifiedEPC();

				try
				{
					// This method call can take a long time.
					if (m_simplified_sym_epc.hasReachableContactSituation(false)
						== 1
						|| m_simplified_sym_epc.hasReachableContactSituation(true) == 1)
					{
						Output.printDebug(
							"[simulator] hasReachableContactSituation() == true but current state is not in contact situation.");
						return false;
					}

					m_simplified_sym_epc.computeHighlightedNonLocalNodes(usesOptimisticSemantics());
				}
				catch (EPCComputationException sdce)
				{
					throw sdce;
				}

				m_simplified_sym_epc.copyNonLocalHighlightingToOriginalEPC();

				// Simplification succesful, copy the obtained highlighting
				// to the original EPC

				sym_num =
					m_simplified_epc.m_copy.getNodes().elements();

				while (sym_num.hasMoreElements())
				{
					node = (Node) sym_num.nextElement();
					orig_node =
						(Node) m_simplified_epc.m_node_map.get(
							node);

					// do not overwrite local information
					if (orig_node.isEnabled() == Node.STATE_UNKNOWN)
					{
						orig_node.setHighlighted(node.isHighlighted());
					}
				}
				break;
				// end of m_current_algorithm == SIM_ALG_SYMBOLIC

			case SIM_ALG_EXPLICIT :

				computeSimplifiedEPC();

				m_simplified_exp_epc.calculateTransitionSystem();


				if (m_refresh_highlighting_computation_thread.isAborted())
					return false;

				// The simplified EPC is trusted only if its transition system is clean and free of
				// contact. Otherwise the caller falls back to the original EPC.
				if (m_simplified_exp_epc.isClean() && !m_simplified_exp_epc.hasContact())
				{
					// Simplification succesful, copy the obtained highlighting
					// to the original EPC

					exp_num =
						m_simplified_epc.m_copy.getNodes().elements();

					while (exp_num.hasMoreElements())
					{
						node = (Node) exp_num.nextElement();
						orig_node =
							(Node) m_simplified_epc.m_node_map.get(
								node);

						// do not overwrite local information
						if (orig_node.isEnabled() == Node.STATE_UNKNOWN)
						{
							orig_node.setHighlighted(
								m_simplified_exp_epc.isEnabled(node)
									? Node.STATE_TRUE
									: Node.STATE_FALSE);
						}
					}

				}
				else
				{
					return false;
				}

				break;
		}

		return true;
	}


	/*****************************************************
	* SEMANTICAL INFORMATION
	*****************************************************/


	/**
	 * Return general information about the epc and its semantics
	 * 
	 * @return Information about the current model
	 */
	public Information getInformation()
	{
		return m_information;
	}
	

	/**
	 * Compute whether a ContactSituation is present and if the EPC has 
	 * ideal or deadlock semantics. Open an progress-dialog during computation.
	 */
	public void refreshInformation() throws EPCComputationException
	{

		try
		{
			// Message 52 is forwarded on success and on failure, so listeners refresh either way
			// before the exception propagates.
			m_refresh_information_computation_thread.startComputation();
			// refresh menu item state
			forwardMessage(MSG_INFO_CHANGED);
		}
		catch (EPCComputationException sdce)
		{
			// refresh menu item state
			forwardMessage(MSG_INFO_CHANGED);
			throw sdce;
		}
	}

	/**
	 * Compute whether a ContactSituation is present and if the EPC has ideal or
	 * deadlock semantics.
	 */
	public void refreshInformationWithoutInteraction() throws EPCComputationException
	{
		// All fields are reset to 2 before any checks. A syntax error therefore leaves every value
		// at 2 and the cache stale, so the checks are repeated on the next call.
		if (m_information_up_to_date) return;

		m_information.m_is_in_contact_situation = 2;
		m_information.m_has_ideal_semantics = 2;

		m_information.m_has_reachable_contact_situation = 2;
		m_information.m_has_reachable_deadlock_situation = 2;
		m_information.m_is_in_ideal_state = 2;
		m_information.m_is_sound = 2;
		m_information.m_uptodate = false;

		if (!m_epc.isReadyForSimulation())
		{
			Output.printMessage("Sorry, this EPC is syntactically incorrect and thus cannot be simulated.");
			return;
		}

		try
		{
			createSimulationEPC(m_epc);
		}
		catch (EPCSimulationException e)
		{
			Output.printMessage("Sorry, this EPC is syntactically incorrect and thus cannot be simulated.");
			return;
		}


		// Any result other than 1, including 2, is recorded as 0.
		if (m_epc.isInContactSituation() == Node.STATE_TRUE)
		{
			m_information.m_is_in_contact_situation = 1;
		}
		else
		{
			m_information.m_is_in_contact_situation = 0;
		}


		switch (m_current_algorithm)
		{
			case SIM_ALG_SYMBOLIC :
				// has ideal semantics?

				if (m_epc.hasOnlyLocalNodes())
				{
					m_information.m_has_ideal_semantics = 1;
					m_information.m_is_in_ideal_state = 1;
				}
				else
				{
					// check for reachable contact situations in the simplified epc
					computeSimplifiedEPC();

					// The cheaper simplified EPC decides the ideal state only when no contact is
					// reachable under either semantics.
					if (m_simplified_sym_epc.hasReachableContactSituation(false)
						== 0
						&& m_simplified_sym_epc.hasReachableContactSituation(true)
						== 0)
					{
						// no contact situation reachable: use the simplified epc
						m_information.m_is_in_ideal_state =
							m_simplified_sym_epc.isInIdealState();
					}
					else
					{

						m_information.m_is_in_ideal_state =
							m_sym_epc.isInIdealState();
					}

					m_information.m_has_ideal_semantics = m_sym_epc.hasIdealSemantics();
				}

				if (m_sym_epc.hasReachableContactSituation(usesOptimisticSemantics()) == 1)
				{
					// contact situation reachable

					m_information.m_has_reachable_contact_situation = 1;
				}
				else
				{
					m_information.m_has_reachable_contact_situation = 0;
				}

				m_information.m_has_reachable_deadlock_situation = m_sym_epc.hasReachableDeadlockSituation(usesOptimisticSemantics());

				m_information.m_is_sound = m_sym_epc.isSound();

				break;

			case SIM_ALG_EXPLICIT :
				// if only local nodes are present, the EPC has ideal semantics

				if (m_epc.hasOnlyLocalNodes())
				{
					m_information.m_has_ideal_semantics = 1;
				}

				computeSimplifiedEPC();
				m_simplified_exp_epc.calculateTransitionSystem();

				// use the simplified EPC for checking is state and soundness
				if (m_simplified_exp_epc.isClean()
					&& !m_simplified_exp_epc.hasContact())
				{
					m_information.m_is_in_ideal_state = 1;
					m_information.m_has_reachable_contact_situation = 0; // temporary, see below


					// Result mapping: 3 becomes 1, 1 becomes 0, 2 becomes 3, and anything else
					// becomes 2. The same mapping is used for the full EPC below.
					switch (m_simplified_exp_epc.checkSoundness())
					{
						case EPC_DS.PROP_SOUND :
							m_information.m_is_sound = 1;
							break;

						case EPC_DS.PROP_NOT_WEAKLY_SOUND :
							m_information.m_is_sound = 0;
							break;

						case EPC_DS.PROP_WEAKLY_SOUND :
							m_information.m_is_sound = 3;
							break;

						default :
							m_information.m_is_sound = 2;
							break;
					}

				}


				// ideal state not yet determined?

				if (m_information.m_is_in_ideal_state == 2)
				{
					m_exp_epc.calculateTransitionSystem();

					if (m_exp_epc.isClean())
					{
						m_information.m_is_in_ideal_state = 1;
						
						if (m_exp_epc.hasContact())
							m_information.m_has_reachable_contact_situation = 1;
						else
							m_information.m_has_reachable_contact_situation = 0;

						// Each branch marks the information up to date and returns here, skipping
						// the shared assignments at the end.
						switch (m_exp_epc.checkSoundness())
						{
							case EPC_DS.PROP_SOUND :
								m_information.m_is_sound = 1;
								m_information.m_uptodate = true;
								m_information_up_to_date = true;
								return;

							case EPC_DS.PROP_NOT_WEAKLY_SOUND :
								m_information.m_is_sound = 0;
								m_information.m_uptodate = true;
								m_information_up_to_date = true;
								return;

							case EPC_DS.PROP_WEAKLY_SOUND :
								m_information.m_is_sound = 3;
								m_information.m_uptodate = true;
								m_information_up_to_date = true;
								return;

							default :
								m_information.m_is_sound = 2;
								m_information.m_uptodate = true;
								m_information_up_to_date = true;
								return;
						}
					}
					else
					{
						// An unclean full EPC leaves contact and soundness at their earlier values
						// and falls through to the final up-to-date marking.
						m_information.m_is_in_ideal_state = 0;
					}
				}
				break;
		}

		m_information.m_uptodate = true;
		m_information_up_to_date = true;
	}

	/****************************************************************
	*	CREATE SIMPLIFIED EPC FOR COMPUTATIONS
	****************************************************************/

			

	/**
	* This method creates a simplified copy of the EPC in which connectors
	* with one incoming and one outgoing link are removed where this does
	* not change the execution semantics, and creates the simulation data
	* for the copy according to the current algorithm.
	* 
	*/

	private void computeSimplifiedEPC()
	{
		if (m_simplified_epc_up_to_date) return;

		m_simplified_epc = m_epc.getExactCopy();

		EPC copy =
			m_simplified_epc.m_copy;

		// for each connector of type 1 or 2, check if it is possible to skip it 
		// without changing the execution semantics
		// NOTE: The copy of the original EPC is modified!

		Node n;
		Enumeration num;

		Link in;
		Link out;

		int folders;
		int old_state;

		boolean outgoing_is_or_join;
		boolean produces_contact_situation;
		boolean produces_simple_circle;

		Node source, target;

		Node next_node;
		Vector new_nodes = new Vector();

		num = copy.getNodes().elements();

		while (num.hasMoreElements())
		{
			n = (Node) num.nextElement();
			// only nodes of type 1 or 2 with at most one incoming and one outgoing link are
			// candidates for removal; when multiple folders are allowed, the copy stays unsimplified
			if ((n.getType() == Node.TYPE_EVENT
				|| n.getType() == Node.TYPE_FUNCTION)
				&& n.getIncomingConnections().size() <= 1
				&& n.getOutgoingConnections().size() <= 1
				&& !m_epc.allowsMultipleFolders())
			{
				in = null;
				out = null;

				// A candidate has no further links than these.
				if (n.getIncomingConnections().size() > 0)
						in = (Link) n.getIncomingConnections().firstElement();

				if (n.getOutgoingConnections().size() > 0)
						out = (Link) n.getOutgoingConnections().firstElement();

				if (in == null || out == null)
				{
					// node without incoming or outgoing link

					new_nodes.add(n);
					continue;
				}


				// Sum of the tokens on the single incoming and single outgoing link; the merged
				// link gets this sum. For example, in = 1 and out = 0 gives 1, so the probes below
				// run; in = 1 and out = 1 gives 2, so the node is kept.
				folders = in.getFolders() + out.getFolders();

				outgoing_is_or_join = false;
				produces_contact_situation = false;
				produces_simple_circle = false;

				if ((out.getTarget() != null)
					&& (in.getSource() != null)
					&& (out.getTarget() == in.getSource()))
				{
					// the node lies on a simple loop;
					// eliminating it would remove the loop

					produces_simple_circle = true;
				}


				if (folders == 1)
				{
					if (out.getTarget() != null)
					{
						target = out.getTarget();

						// check if the outgoing link leads to an or-join 

						if (target.getType() == Node.TYPE_OR
							&& !target.hasLocalSemantics()
						)
						{
							outgoing_is_or_join = true;
						}

						// check if a token on the outgoing link could lead
						// to a contact situation at the target

						old_state = out.getFolders();

						// Temporarily put one token on the outgoing link to probe the target for
						// contact. The old value must be restored before anything else reads the
						// links, because later decisions and the merged link depend on the real
						// folder counts.
						out.setFolders(1);

						if (target.isInContact() == Node.STATE_TRUE)
						{
							produces_contact_situation = true;
						}
						else if (target.isInContact() == Node.STATE_UNKNOWN)
						{
							throw new RuntimeException(
								"[simulator] Unknown state error");
						}

						out.setFolders(old_state);
					}

					if (in.getSource() != null)
					{
						source = in.getSource();

						// check if a different token on the incoming link could lead
						// to reachable contact situation with previously removed nodes

						old_state = in.getFolders();

						// Same probe on the source side. The source's links may already include
						// links merged from nodes removed earlier in this loop, so this also
						// catches contact that only appears after those removals.
						in.setFolders(1);

						if (source.isInContact() == Node.STATE_TRUE)
						{
							produces_contact_situation = true;
						}
						else if (source.isInContact() == Node.STATE_UNKNOWN)
						{
							throw new RuntimeException(
								"[simulator] Unknown state error");
						}

						in.setFolders(old_state);
					}
				}

				// if more than on token on the incoming lines or a join with OR semantics
				// follows or contact situations are reachable, skip the current node

				if (folders > 1
					|| outgoing_is_or_join
					|| produces_contact_situation
					|| produces_simple_circle)
				{
					new_nodes.add(n);
				}
				else
				{
					// remove current nodes and directly connect source and target
					m_simplified_epc.m_node_map.remove(n);

					next_node = out.getTarget();

					// remove out and edit the links associated to in

					copy.getLinks().remove(out);
					// The original link that corresponded to the deleted outgoing link now maps
					// back to the surviving incoming link. This keeps lookups through the reverse
					// link map working after the merge.
					m_simplified_epc.m_link_map_reverse.put(	m_simplified_epc.m_link_map.get(out), in);
					m_simplified_epc.m_link_map.remove(out);

					next_node.getIncomingConnections().remove(out);

					// The incoming link now runs straight from the source to the former target and
					// carries the combined tokens. The removed node's own connection lists are
					// left as they are.
					in.setTarget(next_node);
					in.setFolders(folders);
				}
			}
			else
			{
				// all other nodes are kept
				new_nodes.add(n);
			}
		}

		// The node list is rebuilt only after the loop. Removing elements from a Vector while
		// enumerating it would skip the element after each removal.
		copy.getNodes().removeAllElements();
		copy.getNodes().addAll(new_nodes);

		// The flag is set before the simulation data for the copy is built and cleared again if that
		// fails. Only the structure for the current algorithm is created; the other simplified
		// field keeps its previous value.
		m_simplified_epc_up_to_date = true;

		switch (m_current_algorithm)
		{
			case SIM_ALG_SYMBOLIC :
				m_simplified_sym_epc = new SimEPC(m_simplified_epc.m_copy);
				break;

			case SIM_ALG_EXPLICIT :
				try
				{
					m_simplified_exp_epc = new EPC_DS(m_simplified_epc.m_copy);
				}
				catch (EPCSyntaxError e)
				{
					m_simplified_epc_up_to_date = false;
					throw new EPCSimulationException(
						"[simulator] Cannot create simplified copy of simulation EPC for explicit algorithm.");
				}
				break;
		}
	}

	
	/**
	* This method returns debug information about the obtained state. The
	* exact type depends on the chosen algorithm and is only meant for
	* developers.
	* 
	* @return the text for the debug message dialog box
	* 
	*/

	public String printDebugInformation()
	{
		switch (m_current_algorithm)
		{
			case SIM_ALG_SYMBOLIC :
				// Before any computation there is no symbolic simulation EPC yet.
				if (m_sym_epc == null) return "No debug information computed yet.";
				return m_sym_epc.printDebugInformation();

			default :
				return "No debug information for this algorithm.";
		}
	}
		

	/**
	* Set the simulation algorithm. Currently supported are
	* EPCSimulator.SIM_ALG_SYMBOLIC and EPCSimulator.SIM_ALG_EXPLICIT.
	* 
	* @param algorithm_id ID of the simulation algorithm to be used
	* 
	*/
	public void setCurrentAlgorithm(int algorithm_id)
	{
		m_current_algorithm = algorithm_id;

		// Sending 51 drops all cached data, so the simulation EPC is rebuilt for the newly chosen
		// algorithm. It also forwards the message to listeners.
		getMessage(MSG_STRUCTURE_CHANGED);
	}

	
	/**
	* Returns the current simulation algorithm. The return value
	* can be EPCSimulator.SIM_ALG_SYMBOLIC or ...SIM_ALG_EXPLICIT.
	* 
	*/
	
	public int getCurrentAlgorithm()
	{
		return m_current_algorithm;
	}
		

}
