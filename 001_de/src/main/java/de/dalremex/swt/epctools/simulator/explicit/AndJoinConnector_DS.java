/*
 * Fires an AND join: enabled reports whether every input arc is marked and the output arc is free,
 * and addSuccessors builds the state with all inputs cleared and the output set, then registers it
 * with the transition system.
 */
package de.dalremex.swt.epctools.simulator.explicit;

import de.dalremex.swt.epctools.model.Node;

import java.util.BitSet;

class AndJoinConnector_DS extends JoinConnector_DS {
    AndJoinConnector_DS(EPC_DS epc, Node node, int number) {
        this.epc = epc;
        modelNode = node;
        nodeNumber = number;
    }

    boolean enabled(State state) {
        for (int i = 0; i < inputArcs.size(); i++)
            if (!state.bitset.get(((Arc_DS) inputArcs.get(i)).arcNumber))
                return false;
        // This point is reached only when all inputs are marked, so a marked output here counts as
        // contact.
        if (state.bitset.get(outputArc.arcNumber)) {
            state.transitionsystem.contact = true;
            return false;
        } else
            return true;
    }

    void addSuccessors(State source, TransitionSystem ts) {
        BitSet bitset = (BitSet) source.bitset.clone();
        for (int i = 0; i < inputArcs.size(); i++)
            bitset.set(((Arc_DS) inputArcs.get(i)).arcNumber, false);
        bitset.set(outputArc.arcNumber);        
        State target = ts.addState(bitset);
        ts.addTransition(source, this, target);
    }
}
