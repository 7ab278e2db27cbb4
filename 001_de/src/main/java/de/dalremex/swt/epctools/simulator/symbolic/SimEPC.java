package de.dalremex.swt.epctools.simulator.symbolic;

import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.model.Link;
import de.dalremex.swt.epctools.model.Node;
import de.dalremex.swt.epctools.simulator.EPCComputationException;
import de.dalremex.swt.epctools.simulator.EPCComputationThread;

import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Semantics of an EPC with non-local joins (OR and XOR joins with several inputs). A join fires
 * only if no folder can arrive any more on one of its unmarked inputs; whether a folder can arrive
 * depends on the transitions of the EPC, i.e. on the semantics itself. The semantics is therefore
 * a fixed point of the operator phi that maps a set of join transitions to the join transitions
 * not blocked under it. phi is antitone, so iterating it from the empty set gives an increasing
 * sequence at even steps, converging to the pessimistic semantics P (joins wait as long as they
 * can), and a decreasing sequence at odd steps, converging to the optimistic semantics O, with
 * phi(P) = O and phi(O) = P. Where P and O coincide the semantics is ideal.
 * Markings are bit vectors over the arcs; the fixed points are computed on the explicit set of
 * markings reachable from the start sets and the current marking when joins fire whenever
 * locally possible (which contains every marking reachable under any semantics).
 */
public class SimEPC {
    private static final int LOCAL = 0;
    private static final int OR_SPLIT = 1;
    private static final int XOR_SPLIT = 2;
    private static final int OR_JOIN = 3;
    private static final int XOR_JOIN = 4;

    // The EPC this simulation EPC was built from
    private EPC m_epc;

    // Structure: arc number -> Link; for each node its kind, input and output arcs
    private Link[] m_links;
    private Node[] m_nodes;
    private int[] m_kind;
    private int[][] m_in;
    private int[][] m_out;
    // node numbers of the non-local joins
    private int[] m_joins;
    // arcs leading into a node without output arc
    private boolean[] m_end_arc;

    // State space: index -> marking, marking -> index
    private Vector m_markings;
    private HashMap m_index;
    // per state: successors by local nodes; per join the successor (-1 if not locally possible);
    // per join whether its inputs allow firing; contact at a local node
    private Vector m_local_succ;
    private Vector m_join_succ;
    private Vector m_join_ready;
    private Vector m_local_contact;

    // fixed points: [state][join] fires, and is not blocked, under P and O
    private boolean[][] m_fire_pessimistic;
    private boolean[][] m_fire_optimistic;
    private boolean[][] m_free_pessimistic;
    private boolean[][] m_free_optimistic;
    private int m_iterations;

    private boolean m_computed = false;
    private BitSet m_marking;
    private int m_current;
    private int[] m_start_states;

    // highlighting of the joins computed by computeHighlightedNonLocalNodes, -1 if none
    private byte[] m_highlighting;

    public SimEPC(EPC epc) {
        m_epc = epc;
        Vector links = epc.getLinks();
        m_links = new Link[links.size()];
        HashMap arc_numbers = new HashMap();
        for (int i = 0; i < m_links.length; i++) {
            m_links[i] = (Link) links.get(i);
            arc_numbers.put(m_links[i], new Integer(i));
        }
        Vector nodes = epc.getNodes();
        m_nodes = new Node[nodes.size()];
        m_kind = new int[m_nodes.length];
        m_in = new int[m_nodes.length][];
        m_out = new int[m_nodes.length][];
        m_end_arc = new boolean[m_links.length];
        Vector joins = new Vector();
        for (int n = 0; n < m_nodes.length; n++) {
            m_nodes[n] = (Node) nodes.get(n);
            m_in[n] = arcNumbers(m_nodes[n].getIncomingConnections(), arc_numbers);
            m_out[n] = arcNumbers(m_nodes[n].getOutgoingConnections(), arc_numbers);
            int type = m_nodes[n].getType();
            m_kind[n] = LOCAL;
            // A connector counts as a join when it has more than one input, even if it also has
            // several outputs. One with a single input and a single output stays LOCAL.
            if ((type == Node.TYPE_OR) || (type == Node.TYPE_XOR)) {
                if (m_in[n].length > 1) {
                    m_kind[n] = (type == Node.TYPE_OR) ? OR_JOIN : XOR_JOIN;
                    joins.add(new Integer(n));
                } else if (m_out[n].length > 1)
                    m_kind[n] = (type == Node.TYPE_OR) ? OR_SPLIT : XOR_SPLIT;
            }
            // Marked arcs into a node without outputs are allowed in a final marking.
            if (m_out[n].length == 0)
                for (int i = 0; i < m_in[n].length; i++)
                    m_end_arc[m_in[n][i]] = true;
        }
        m_joins = new int[joins.size()];
        for (int j = 0; j < m_joins.length; j++)
            m_joins[j] = ((Integer) joins.get(j)).intValue();
    }

    private static int[] arcNumbers(Vector connections, HashMap arc_numbers) {
        Vector numbers = new Vector();
        for (int i = 0; i < connections.size(); i++) {
            Integer number = (Integer) arc_numbers.get(connections.get(i));
            // Connections not among the EPC's links are skipped.
            if (number != null)
                numbers.add(number);
        }
        int[] result = new int[numbers.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = ((Integer) numbers.get(i)).intValue();
        return result;
    }

    private BitSet currentMarking() {
        BitSet marking = new BitSet(m_links.length);
        for (int i = 0; i < m_links.length; i++)
            if (m_links[i].getFolders() >= 1)
                marking.set(i);
        return marking;
    }

    /**
     * True if the semantics has been computed for the current folders of the EPC.
     */
    public boolean isSimulationDataUpToDate() {
        // m_marking is null until the first computation; the && avoids reading it then.
        return m_computed && m_marking.equals(currentMarking());
    }

    /**
     * Computes which non-local joins are enabled in the current marking under the optimistic or
     * the pessimistic semantics.
     */
    public void computeHighlightedNonLocalNodes(boolean optimistic) throws EPCComputationException {
        ensureComputed();
        // Only the current marking's row is used.
        boolean[] fire = (optimistic ? m_fire_optimistic : m_fire_pessimistic)[m_current];
        m_highlighting = new byte[m_joins.length];
        for (int j = 0; j < m_joins.length; j++)
            m_highlighting[j] = fire[j] ? Node.STATE_TRUE : Node.STATE_FALSE;
    }

    /**
     * Sets the highlighting computed by computeHighlightedNonLocalNodes on the non-local joins of
     * the EPC this simulation EPC was built from.
     */
    public void copyNonLocalHighlightingToOriginalEPC() {
        // Nothing is copied before computeHighlightedNonLocalNodes has run since the last
        // recomputation (ensureComputed clears it).
        if (m_highlighting == null)
            return;
        for (int j = 0; j < m_joins.length; j++)
            m_nodes[m_joins[j]].setHighlighted(m_highlighting[j]);
    }

    /**
     * 1 if a marking with contact (a node ready to fire but stopped by a marked output arc) is
     * reachable from the current marking under the given semantics, else 0.
     */
    public int hasReachableContactSituation(boolean optimistic) throws EPCComputationException {
        ensureComputed();
        boolean[][] free = optimistic ? m_free_optimistic : m_free_pessimistic;
        boolean[] reachable = reachable(new int[] {m_current}, optimistic ? m_fire_optimistic : m_fire_pessimistic);
        for (int s = 0; s < reachable.length; s++) {
            if (!reachable[s])
                continue;
            if (((Boolean) m_local_contact.get(s)).booleanValue())
                return 1;
            boolean[] ready = (boolean[]) m_join_ready.get(s);
            BitSet marking = (BitSet) m_markings.get(s);
            for (int j = 0; j < m_joins.length; j++)
                if (ready[j] && free[s][j] && anyMarked(marking, m_out[m_joins[j]]))
                    return 1;
        }
        return 0;
    }

    /**
     * 1 if a marking without successor that is no final marking is reachable from the current
     * marking under the given semantics, else 0. In a final marking every marked arc leads into a
     * node without output arc.
     */
    public int hasReachableDeadlockSituation(boolean optimistic) throws EPCComputationException {
        ensureComputed();
        boolean[][] fire = optimistic ? m_fire_optimistic : m_fire_pessimistic;
        boolean[] reachable = reachable(new int[] {m_current}, fire);
        for (int s = 0; s < reachable.length; s++)
            if (reachable[s] && successors(s, fire).length == 0 && !isFinal(s))
                return 1;
        return 0;
    }

    /**
     * 1 if the optimistic and the pessimistic semantics coincide on everything reachable from the
     * current marking, else 0.
     */
    public int isInIdealState() throws EPCComputationException {
        ensureComputed();
        return coincide(new int[] {m_current}) ? 1 : 0;
    }

    /**
     * 1 if the optimistic and the pessimistic semantics coincide on everything reachable from the
     * start sets of the EPC (from the current marking if it has none), else 0.
     */
    public int hasIdealSemantics() throws EPCComputationException {
        ensureComputed();
        return coincide(m_start_states) ? 1 : 0;
    }

    /**
     * Soundness from the current marking: 1 sound (a final marking stays reachable from every
     * reachable marking), 3 only weakly sound (a final marking is reachable), 0 not weakly sound,
     * 2 unknown (the optimistic and the pessimistic semantics give different answers).
     */
    public int isSound() throws EPCComputationException {
        ensureComputed();
        int pessimistic = soundness(m_fire_pessimistic);
        int optimistic = soundness(m_fire_optimistic);
        return (pessimistic == optimistic) ? pessimistic : 2;
    }

    public String printDebugInformation() {
        if (!m_computed)
            return "No symbolic simulation data computed yet.";
        int transitions_pessimistic = 0, transitions_optimistic = 0;
        for (int s = 0; s < m_markings.size(); s++)
            for (int j = 0; j < m_joins.length; j++) {
                if (m_fire_pessimistic[s][j]) transitions_pessimistic++;
                if (m_fire_optimistic[s][j]) transitions_optimistic++;
            }
        StringBuffer text = new StringBuffer();
        text.append("Arcs: ").append(m_links.length).append("\n");
        text.append("Non-local joins: ").append(m_joins.length).append("\n");
        text.append("Markings: ").append(m_markings.size()).append("\n");
        text.append("Fixed point iterations: ").append(m_iterations).append("\n");
        text.append("Join transitions (pessimistic/optimistic): ").append(transitions_pessimistic)
            .append("/").append(transitions_optimistic).append("\n");
        text.append("Current marking: ").append(m_marking);
        return text.toString();
    }

    /****************************************************************
     *  COMPUTATION
     ****************************************************************/

    private static void checkAborted() throws EPCComputationException {
        EPCComputationThread thread = EPCComputationThread.getCurrentComputationThread();
        if ((thread != null) && thread.isAborted())
            throw new EPCComputationException(EPCComputationException.CANCEL_EXCEPTION);
    }

    private void ensureComputed() throws EPCComputationException {
        if (isSimulationDataUpToDate())
            return;
        // Stays false if checkAborted throws below, so the next call computes from scratch.
        m_computed = false;
        m_highlighting = null;
        m_markings = new Vector();
        m_index = new HashMap();
        m_local_succ = new Vector();
        m_join_succ = new Vector();
        m_join_ready = new Vector();
        m_local_contact = new Vector();
        m_marking = currentMarking();

        LinkedList todo = new LinkedList();
        Vector start_sets = m_epc.getStartSets().getPossibleStartSets();
        Vector start_states = new Vector();
        for (int i = 0; i < start_sets.size(); i++) {
            BitSet marking = new BitSet(m_links.length);
            Vector start_set = (Vector) start_sets.get(i);
            for (int k = 0; k < start_set.size(); k++) {
                // Start nodes not found in the EPC add nothing to the marking.
                int n = indexOf((Node) start_set.get(k));
                if (n >= 0)
                    for (int a = 0; a < m_out[n].length; a++)
                        marking.set(m_out[n][a]);
            }
            // A start marking marks the output arcs of all nodes of the start set. Equal markings
            // share one state.
            start_states.add(new Integer(addState(marking, todo)));
        }
        m_current = addState(m_marking, todo);
        // Without start sets, hasIdealSemantics falls back to the current marking.
        if (start_states.isEmpty())
            start_states.add(new Integer(m_current));
        m_start_states = new int[start_states.size()];
        for (int i = 0; i < m_start_states.length; i++)
            m_start_states[i] = ((Integer) start_states.get(i)).intValue();

        while (!todo.isEmpty()) {
            checkAborted();
            // addState queues only new indices, so each state is expanded exactly once.
            expand(((Integer) todo.removeFirst()).intValue(), todo);
        }
        computeFixedPoints();
        m_computed = true;
    }

    private int indexOf(Node node) {
        for (int n = 0; n < m_nodes.length; n++)
            if (m_nodes[n] == node)
                return n;
        return -1;
    }

    private int addState(BitSet marking, LinkedList todo) {
        Integer index = (Integer) m_index.get(marking);
        if (index != null)
            return index.intValue();
        index = new Integer(m_markings.size());
        m_markings.add(marking);
        m_index.put(marking, index);
        // Placeholders keep the vectors aligned with the state index until expand fills them.
        m_local_succ.add(null);
        m_join_succ.add(null);
        m_join_ready.add(null);
        m_local_contact.add(null);
        todo.add(index);
        return index.intValue();
    }

    private static boolean allMarked(BitSet marking, int[] arcs) {
        for (int i = 0; i < arcs.length; i++)
            if (!marking.get(arcs[i]))
                return false;
        return true;
    }

    private static boolean anyMarked(BitSet marking, int[] arcs) {
        for (int i = 0; i < arcs.length; i++)
            if (marking.get(arcs[i]))
                return true;
        return false;
    }

    /**
     * Computes the successors of state s by the local nodes, and for the joins whether their
     * inputs allow firing and the successor if they fire.
     */
    private void expand(int s, LinkedList todo) {
        BitSet marking = (BitSet) m_markings.get(s);
        Vector successors = new Vector();
        boolean contact = false;
        for (int n = 0; n < m_nodes.length; n++) {
            int[] in = m_in[n], out = m_out[n];
            // Nodes without inputs or without outputs never fire. Joins are handled below, because
            // whether they fire depends on the fixed point.
            if ((in.length == 0) || (out.length == 0) || (m_kind[n] == OR_JOIN) || (m_kind[n] == XOR_JOIN))
                continue;
            // All inputs must be marked.
            if (!allMarked(marking, in))
                continue;
            // Contact stops a LOCAL node entirely. A split still fires into its unmarked outputs.
            if (anyMarked(marking, out))
                contact = true;
            BitSet base = (BitSet) marking.clone();
            for (int i = 0; i < in.length; i++)
                base.clear(in[i]);
            if (m_kind[n] == LOCAL) {
                if (!anyMarked(marking, out)) {
                    for (int i = 0; i < out.length; i++)
                        base.set(out[i]);
                    successors.add(base);
                }
            } else if (m_kind[n] == XOR_SPLIT) {
                for (int i = 0; i < out.length; i++)
                    if (!marking.get(out[i])) {
                        BitSet next = (BitSet) base.clone();
                        next.set(out[i]);
                        successors.add(next);
                    }
            } else {
                // OR split: every non-empty subset of the unmarked outputs
                Vector free = new Vector();
                for (int i = 0; i < out.length; i++)
                    if (!marking.get(out[i]))
                        free.add(new Integer(out[i]));
                // 2^f - 1 successors for f unmarked outputs. Example: f = 3 gives 7; f = 0 gives
                // none.
                for (int subset = 1; subset < (1 << free.size()); subset++) {
                    BitSet next = (BitSet) base.clone();
                    for (int i = 0; i < free.size(); i++)
                        if ((subset & (1 << i)) != 0)
                            next.set(((Integer) free.get(i)).intValue());
                    successors.add(next);
                }
            }
        }
        int[] join_succ = new int[m_joins.length];
        boolean[] join_ready = new boolean[m_joins.length];
        for (int j = 0; j < m_joins.length; j++) {
            int[] in = m_in[m_joins[j]], out = m_out[m_joins[j]];
            join_succ[j] = -1;
            int marked = 0, marked_arc = -1;
            for (int i = 0; i < in.length; i++)
                if (marking.get(in[i])) {
                    marked++;
                    marked_arc = in[i];
                }
            // An OR join is ready with any marked input, an XOR join with exactly one. A join
            // without outputs is never ready.
            join_ready[j] = (out.length > 0) && ((m_kind[m_joins[j]] == OR_JOIN) ? (marked > 0) : (marked == 1));
            // A ready join with a marked output keeps ready true but gets no successor.
            // hasReachableContactSituation depends on this.
            if (join_ready[j] && !anyMarked(marking, out)) {
                BitSet next = (BitSet) marking.clone();
                // An OR join consumes all inputs; an XOR join consumes only the marked one.
                if (m_kind[m_joins[j]] == OR_JOIN)
                    for (int i = 0; i < in.length; i++)
                        next.clear(in[i]);
                else
                    next.clear(marked_arc);
                for (int i = 0; i < out.length; i++)
                    next.set(out[i]);
                // Join successors are added whether or not the join is blocked, so the state space
                // holds every marking any semantics can reach.
                join_succ[j] = addState(next, todo);
            }
        }
        int[] local_succ = new int[successors.size()];
        for (int i = 0; i < local_succ.length; i++)
            local_succ[i] = addState((BitSet) successors.get(i), todo);
        m_local_succ.set(s, local_succ);
        m_join_succ.set(s, join_succ);
        m_join_ready.set(s, join_ready);
        m_local_contact.set(s, Boolean.valueOf(contact));
    }

    /**
     * Iterates phi from the empty set of join transitions until the even and the odd iterates
     * repeat; the even limit is the pessimistic, the odd limit the optimistic semantics.
     */
    private void computeFixedPoints() throws EPCComputationException {
        int states = m_markings.size();
        // X(0) is the empty set, all false.
        boolean[][] previous = new boolean[states][m_joins.length]; // X(k-1)
        boolean[][] current = new boolean[states][m_joins.length];  // X(k), k = 0
        boolean[][] previous_free = null;
        boolean[][] current_free = null;
        boolean[][] before_previous = null;
        int k = 0;
        while (true) {
            checkAborted();
            // phi(X(k)): not blocked under X(k), and locally possible.
            boolean[][] next_free = notBlocked(current);
            boolean[][] next = new boolean[states][m_joins.length];
            for (int s = 0; s < states; s++) {
                int[] join_succ = (int[]) m_join_succ.get(s);
                for (int j = 0; j < m_joins.length; j++)
                    next[s][j] = next_free[s][j] && (join_succ[j] >= 0);
            }
            k++;
            before_previous = previous;
            previous = current;
            previous_free = current_free;
            current = next;
            current_free = next_free;
            // X(k) equals X(k-2): phi(X(k)) = X(k-1), the limits are X(k-1) and X(k)
            if ((k >= 2) && equal(current, before_previous))
                break;
        }
        m_iterations = k;
        // From the empty set, the even iterates increase toward P, so the parity of k tells which
        // limit is current. Each free array was computed under the other limit, since each limit
        // is phi of the other.
        if (k % 2 == 0) {
            m_fire_pessimistic = current;
            m_free_pessimistic = current_free;
            m_fire_optimistic = previous;
            m_free_optimistic = previous_free;
        } else {
            m_fire_pessimistic = previous;
            m_free_pessimistic = previous_free;
            m_fire_optimistic = current;
            m_free_optimistic = current_free;
        }
    }

    private static boolean equal(boolean[][] a, boolean[][] b) {
        for (int s = 0; s < a.length; s++)
            for (int j = 0; j < a[s].length; j++)
                if (a[s][j] != b[s][j])
                    return false;
        return true;
    }

    /**
     * phi without the local condition: [state][join] is true when, under the join transitions
     * fire (and all local transitions), no state reachable from the state by transitions of other
     * nodes than the join marks an input arc of the join that is unmarked in the state.
     */
    private boolean[][] notBlocked(boolean[][] fire) throws EPCComputationException {
        int states = m_markings.size();
        // predecessors: [target] -> list of {source, join or -1 for local}
        Vector[] predecessors = new Vector[states];
        for (int s = 0; s < states; s++)
            predecessors[s] = new Vector();
        for (int s = 0; s < states; s++) {
            int[] local_succ = (int[]) m_local_succ.get(s);
            for (int i = 0; i < local_succ.length; i++)
                predecessors[local_succ[i]].add(new int[] {s, -1});
            int[] join_succ = (int[]) m_join_succ.get(s);
            for (int j = 0; j < m_joins.length; j++)
                if (fire[s][j])
                    predecessors[join_succ[j]].add(new int[] {s, j});
        }
        boolean[][] free = new boolean[states][m_joins.length];
        for (int j = 0; j < m_joins.length; j++) {
            checkAborted();
            // A join starts free in every state and is cleared per blocking input arc.
            for (int s = 0; s < states; s++)
                free[s][j] = true;
            int[] in = m_in[m_joins[j]];
            for (int a = 0; a < in.length; a++) {
                boolean[] reaching = new boolean[states];
                LinkedList todo = new LinkedList();
                for (int s = 0; s < states; s++)
                    if (((BitSet) m_markings.get(s)).get(in[a])) {
                        reaching[s] = true;
                        todo.add(new Integer(s));
                    }
                while (!todo.isEmpty()) {
                    Vector pred = predecessors[((Integer) todo.removeFirst()).intValue()];
                    for (int i = 0; i < pred.size(); i++) {
                        int[] p = (int[]) pred.get(i);
                        // Transitions of join j itself cannot deliver a folder to j.
                        if ((p[1] != j) && !reaching[p[0]]) {
                            reaching[p[0]] = true;
                            todo.add(new Integer(p[0]));
                        }
                    }
                }
                // A state that already marks the arc is not blocked by it.
                for (int s = 0; s < states; s++)
                    if (reaching[s] && !((BitSet) m_markings.get(s)).get(in[a]))
                        free[s][j] = false;
            }
        }
        return free;
    }

    /**
     * Local successors come first, then the firing joins in join order.
     */
    private int[] successors(int s, boolean[][] fire) {
        int[] local_succ = (int[]) m_local_succ.get(s);
        int[] join_succ = (int[]) m_join_succ.get(s);
        int count = local_succ.length;
        for (int j = 0; j < m_joins.length; j++)
            if (fire[s][j])
                count++;
        int[] result = new int[count];
        System.arraycopy(local_succ, 0, result, 0, local_succ.length);
        count = local_succ.length;
        for (int j = 0; j < m_joins.length; j++)
            if (fire[s][j])
                result[count++] = join_succ[j];
        return result;
    }

    private boolean[] reachable(int[] from, boolean[][] fire) {
        boolean[] reachable = new boolean[m_markings.size()];
        LinkedList todo = new LinkedList();
        for (int i = 0; i < from.length; i++)
            if (!reachable[from[i]]) {
                reachable[from[i]] = true;
                todo.add(new Integer(from[i]));
            }
        while (!todo.isEmpty()) {
            int[] succ = successors(((Integer) todo.removeFirst()).intValue(), fire);
            for (int i = 0; i < succ.length; i++)
                if (!reachable[succ[i]]) {
                    reachable[succ[i]] = true;
                    todo.add(new Integer(succ[i]));
                }
        }
        return reachable;
    }

    /**
     * Both semantics fire the same joins in every state reachable from the given states under the
     * optimistic semantics (which has all transitions of the pessimistic one).
     */
    private boolean coincide(int[] from) {
        boolean[] reachable = reachable(from, m_fire_optimistic);
        for (int s = 0; s < reachable.length; s++)
            if (reachable[s])
                for (int j = 0; j < m_joins.length; j++)
                    if (m_fire_optimistic[s][j] != m_fire_pessimistic[s][j])
                        return false;
        return true;
    }

    private boolean isFinal(int s) {
        BitSet marking = (BitSet) m_markings.get(s);
        // The empty marking has no set bit and counts as final.
        for (int a = marking.nextSetBit(0); a >= 0; a = marking.nextSetBit(a + 1))
            if (!m_end_arc[a])
                return false;
        return true;
    }

    /**
     * 1 sound, 3 only weakly sound, 0 not weakly sound, from the current marking.
     */
    private int soundness(boolean[][] fire) {
        boolean[] reachable = reachable(new int[] {m_current}, fire);
        int states = reachable.length;
        // states from which a final state is reachable
        Vector[] predecessors = new Vector[states];
        for (int s = 0; s < states; s++)
            predecessors[s] = new Vector();
        LinkedList todo = new LinkedList();
        boolean[] to_final = new boolean[states];
        // Predecessor edges are only built from reachable states, so the backward search stays
        // within them.
        for (int s = 0; s < states; s++) {
            if (!reachable[s])
                continue;
            int[] succ = successors(s, fire);
            for (int i = 0; i < succ.length; i++)
                predecessors[succ[i]].add(new Integer(s));
            if (isFinal(s)) {
                to_final[s] = true;
                todo.add(new Integer(s));
            }
        }
        while (!todo.isEmpty()) {
            Vector pred = predecessors[((Integer) todo.removeFirst()).intValue()];
            for (int i = 0; i < pred.size(); i++) {
                int p = ((Integer) pred.get(i)).intValue();
                if (!to_final[p]) {
                    to_final[p] = true;
                    todo.add(new Integer(p));
                }
            }
        }
        // The current marking cannot reach a final one, so it is not even weakly sound.
        if (!to_final[m_current])
            return 0;
        // Some reachable marking cannot reach a final one, so the marking is only weakly sound.
        for (int s = 0; s < states; s++)
            if (reachable[s] && !to_final[s])
                return 3;
        return 1;
    }
}
