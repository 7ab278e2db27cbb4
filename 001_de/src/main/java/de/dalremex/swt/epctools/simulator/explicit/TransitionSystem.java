package de.dalremex.swt.epctools.simulator.explicit;

import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Explicit state space of an EPC_DS: the states by marking, the transitions between them (kept in
 * State.outtransitions and State.intransitions) and the results of the calculation. Local nodes
 * fire whenever they are enabled; or and xor joins fire, level by level, in states where no folder
 * can arrive any more on one of their unmarked inputs in the system built so far. If such a folder
 * turns up later in a state where a join has already fired, the system is not clean.
 */
class TransitionSystem {
    EPC_DS epc;

    // Set by the enabled() methods of the nodes when a marked output arc stops a node
    boolean contact = false;

    // marking (BitSet) -> State
    private HashMap states = new HashMap();
    private Vector stateList = new Vector();
    // states not yet expanded by the local nodes
    private LinkedList worklist = new LinkedList();

    private boolean clean = true;
    private boolean calculated = false;
    /**
     * Volatile so that an abort() from another thread is seen by the loop in closeLocal().
     */
    private volatile boolean aborted = false;

    TransitionSystem(EPC_DS epc) {
        this.epc = epc;
    }

    /**
     * Returns the state of this marking, creating it if it is new. The first state added after a
     * calculation starts a new transition system.
     */
    State addState(BitSet bitset) {
        // A calculation that has finished (or was aborted) leaves its states behind, so the next
        // added state clears them and the flags first. States added by joins during build() do not
        // reset anything, because calculated is only set once build() returns.
        if (calculated) {
            states.clear();
            stateList.clear();
            worklist.clear();
            contact = false;
            clean = true;
            calculated = false;
        }
        State state = (State) states.get(bitset);
        if (state == null) {
            state = new State(this, bitset);
            // The map is keyed by the marking's BitSet, so a marking must not be changed after its
            // state is added, or later lookups miss it.
            states.put(state.bitset, state);
            stateList.add(state);
            worklist.add(state);
        }
        return state;
    }

    void addTransition(State source, Node_DS node, State target) {
        new Transition(source, node, target);
    }

    void abort() {
        aborted = true;
    }

    void resume() {
        aborted = false;
    }

    boolean isClean() {
        return clean;
    }

    boolean hasContact() {
        return contact;
    }

    /**
     * Builds the transition system from the states added so far. Stops early when aborted.
     */
    void calculate() {
        try {
            build();
        } finally {
            // Set even after an abort or an exception, so a partial system is discarded by the
            // next addState().
            calculated = true;
        }
    }

    private void build() {
        // The local closure comes first, so the blocked flags are computed over every state the
        // local nodes can reach.
        if (!closeLocal())
            return;
        for (int level = 0; level < epc.nonlocalNodes.length; level++) {
            boolean fired = true;
            while (fired) {
                fired = false;
                // Recomputed on every round, because the states and transitions added in the last
                // round can block joins or unblock them.
                computeBlocked(level);
                // addSuccessors appends to stateList. States it adds are not checked in this
                // round; closeLocal expands them and the round repeats while anything fired.
                State[] snapshot = (State[]) stateList.toArray(new State[stateList.size()]);
                for (int i = 0; i < snapshot.length; i++)
                    for (int l = 0; l <= level; l++)
                        for (int j = 0; j < epc.nonlocalNodes[l].length; j++) {
                            JoinConnector_DS join = epc.nonlocalNodes[l][j];
                            // A join fires at most once per state. The constructed flag also lets
                            // the final check find joins that fired and are blocked later.
                            if (!isConstructed(snapshot[i], join) && join.enabled(snapshot[i])) {
                                join.addSuccessors(snapshot[i], this);
                                fired = true;
                            }
                        }
                if (!closeLocal())
                    return;
            }
        }
        // Blocking is computed once more for all levels on the finished system. A join that fired
        // in a state where it is now blocked has fired too early.
        computeBlocked(epc.nonlocalNodes.length - 1);
        for (int i = 0; i < stateList.size(); i++) {
            State state = (State) stateList.get(i);
            for (int j = 0; j < state.orJoinBlocked.length; j++)
                if (state.orJoinBlocked[j] && state.orJoinConstructed[j])
                    clean = false;
            for (int j = 0; j < state.xorJoinBlocked.length; j++)
                if (state.xorJoinBlocked[j] && state.xorJoinConstructed[j])
                    clean = false;
        }
    }

    /**
     * Fires every enabled local node in every state not yet expanded. Returns false when aborted.
     */
    private boolean closeLocal() {
        while (!worklist.isEmpty()) {
            if (aborted)
                return false;
            State state = (State) worklist.removeFirst();
            for (int i = 0; i < epc.localNodes.length; i++)
                if (epc.localNodes[i].enabled(state))
                    epc.localNodes[i].addSuccessors(state, this);
        }
        return true;
    }

    private boolean isConstructed(State state, JoinConnector_DS join) {
        if (join instanceof OrJoinConnector_DS)
            return state.orJoinConstructed[join.nodeNumber];
        return state.xorJoinConstructed[join.nodeNumber];
    }

    /**
     * For the joins of the levels up to maxLevel: a join is blocked in a state when a state
     * reachable from it, by transitions of other nodes than the join, marks an input arc of the
     * join that is unmarked in the state.
     */
    private void computeBlocked(int maxLevel) {
        for (int l = 0; l <= maxLevel; l++)
            for (int j = 0; j < epc.nonlocalNodes[l].length; j++) {
                JoinConnector_DS join = epc.nonlocalNodes[l][j];
                // A join is blocked when it is blocked on any one of its input arcs. The array
                // starts all false.
                boolean[] blocked = new boolean[stateList.size()];
                for (int a = 0; a < join.inputArcs.size(); a++) {
                    int arc = ((Arc_DS) join.inputArcs.get(a)).arcNumber;
                    HashSet reaching = reachingStates(arc, join);
                    for (int i = 0; i < blocked.length; i++) {
                        State state = (State) stateList.get(i);
                        // A marked input arc never blocks; only an unmarked arc that can still
                        // receive a folder does.
                        if (!state.bitset.get(arc) && reaching.contains(state))
                            blocked[i] = true;
                    }
                }
                for (int i = 0; i < blocked.length; i++) {
                    State state = (State) stateList.get(i);
                    if (join instanceof OrJoinConnector_DS)
                        state.orJoinBlocked[join.nodeNumber] = blocked[i];
                    else
                        state.xorJoinBlocked[join.nodeNumber] = blocked[i];
                }
            }
    }

    /**
     * The states from which a state marking arc is reachable without transitions of join.
     */
    private HashSet reachingStates(int arc, Node_DS join) {
        HashSet reaching = new HashSet();
        LinkedList todo = new LinkedList();
        for (int i = 0; i < stateList.size(); i++) {
            State state = (State) stateList.get(i);
            if (state.bitset.get(arc)) {
                reaching.add(state);
                todo.add(state);
            }
        }
        while (!todo.isEmpty()) {
            State state = (State) todo.removeFirst();
            for (int i = 0; i < state.intransitions.size(); i++) {
                Transition t = (Transition) state.intransitions.get(i);
                // add() is false for a state already reached, so each state is queued once.
                if (t.node != join && reaching.add(t.source))
                    todo.add(t.source);
            }
        }
        return reaching;
    }

    /**
     * Sets marking[0] (a final state is reachable) and marking[1] (a state from which no final
     * state is reachable is reachable) in every state. In a final state every marked arc leads into
     * a node without output arc.
     */
    void checkProperties() {
        LinkedList todo = new LinkedList();
        for (int i = 0; i < stateList.size(); i++) {
            State state = (State) stateList.get(i);
            state.marking[0] = isFinal(state);
            // Reset because checkProperties() may run again on the same states.
            state.marking[1] = false;
            if (state.marking[0])
                todo.add(state);
        }
        // marking[0] must be complete before the second pass, which seeds from the states lacking
        // it.
        propagateBackwards(todo, 0);
        for (int i = 0; i < stateList.size(); i++) {
            State state = (State) stateList.get(i);
            if (!state.marking[0]) {
                state.marking[1] = true;
                todo.add(state);
            }
        }
        // Every state from which a dead state can be reached gets marking[1].
        propagateBackwards(todo, 1);
    }

    private void propagateBackwards(LinkedList todo, int flag) {
        while (!todo.isEmpty()) {
            State state = (State) todo.removeFirst();
            for (int i = 0; i < state.intransitions.size(); i++) {
                State source = ((Transition) state.intransitions.get(i)).source;
                if (!source.marking[flag]) {
                    source.marking[flag] = true;
                    todo.add(source);
                }
            }
        }
    }

    private boolean isFinal(State state) {
        // A state with no marked arc has no set bit, so it counts as final.
        for (int i = state.bitset.nextSetBit(0); i >= 0; i = state.bitset.nextSetBit(i + 1)) {
            Node_DS target = epc.arcs[i].target;
            if (!(target instanceof EventFunction_DS) || ((EventFunction_DS) target).outputArc != null)
                return false;
        }
        return true;
    }
}
