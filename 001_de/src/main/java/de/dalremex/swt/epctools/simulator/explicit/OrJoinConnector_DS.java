/*
 * Fires an OR join: it is enabled when it is not blocked in the given state, at least one input
 * arc is marked and the output is free. Firing clears every input, marks the output and records on
 * the source state that this join was expanded.
 */
package de.dalremex.swt.epctools.simulator.explicit;

import de.dalremex.swt.epctools.model.Node;

import java.util.BitSet;

class OrJoinConnector_DS extends JoinConnector_DS {
        OrJoinConnector_DS(EPC_DS epc, Node node, int number) {
            this.epc = epc;
            modelNode = node;
            nodeNumber = number;
        }

        boolean enabled(State state) {
            // nodeNumber indexes the or-join arrays, not the list of local nodes.
            if (!state.orJoinBlocked[nodeNumber]) {
                // The scan returns at the first marked input, so contact is flagged only when some
                // input is marked.
                for (int i = 0; i < inputArcs.size(); i++)
                    if (state.bitset.get(((Arc_DS) inputArcs.get(i)).arcNumber)) {
                        if (!state.bitset.get(outputArc.arcNumber))
                            return true;
                        else {
                            state.transitionsystem.contact = true;
                            return false;
                        }
                    }
            } 
            return false;
        }

        void addSuccessors(State source, TransitionSystem ts) {
            BitSet bitset = (BitSet) source.bitset.clone();
            for (int i = 0; i < inputArcs.size(); i++)
                bitset.set(((Arc_DS) inputArcs.get(i)).arcNumber, false);
            bitset.set(outputArc.arcNumber);        
            State target = ts.addState(bitset);
            ts.addTransition(source, this, target);
            source.orJoinConstructed[nodeNumber] = true;
        }
    }
