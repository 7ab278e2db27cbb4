/*
 * Fires an AND split: with its single input arc marked and all outputs free it is enabled, and
 * addSuccessors clears the input and marks every output in one new state.
 */
package de.dalremex.swt.epctools.simulator.explicit;

import de.dalremex.swt.epctools.model.Node;

import java.util.BitSet;

class AndSplitConnector_DS extends SplitConnector_DS {
    AndSplitConnector_DS(EPC_DS epc, Node node, int number) {
        this.epc = epc;
        modelNode = node;
        nodeNumber = number;
    }

    boolean enabled(State state) {
        if (!state.bitset.get(inputArc.arcNumber))
            return false;
        // Any output that is already marked blocks firing and flags contact on the transition
        // system.
        for (int i = 0; i < outputArcs.size(); i++)
            if (state.bitset.get(((Arc_DS) outputArcs.get(i)).arcNumber)) {
                state.transitionsystem.contact = true;
                return false;
            }
        return true;
    }

    void addSuccessors(State source, TransitionSystem ts) {
        // Working on a copy keeps the source state's marking unchanged.
        BitSet bitset = (BitSet) source.bitset.clone();
        for (int i = 0; i < outputArcs.size(); i++)
            bitset.set(((Arc_DS) outputArcs.get(i)).arcNumber);
        bitset.set(inputArc.arcNumber, false);        
        State target = ts.addState(bitset);
        ts.addTransition(source, this, target);
    }
}
