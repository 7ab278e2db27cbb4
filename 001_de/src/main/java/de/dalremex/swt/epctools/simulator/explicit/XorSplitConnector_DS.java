/*
 * Models an xor split in the explicit state space: enabled by a marked input arc and a free
 * output, it yields one successor per unmarked output arc.
 */
package de.dalremex.swt.epctools.simulator.explicit;

import de.dalremex.swt.epctools.model.Node;

import java.util.BitSet;

/**
 * Xor split: marks exactly one of its output arcs that is not yet marked.
 */
class XorSplitConnector_DS extends SplitConnector_DS {
        XorSplitConnector_DS(EPC_DS epc, Node node, int number) {
            this.epc = epc;
            modelNode = node;
            nodeNumber = number;
        }

        boolean enabled(State state) {
            boolean result = false;
            if (!state.bitset.get(inputArc.arcNumber))
                return false;
            // A marked output sets contact even when another output stays free and the split still
            // fires; with no output arcs it is never enabled.
            for (int i = 0; i < outputArcs.size(); i++)
                if (!state.bitset.get(((Arc_DS) outputArcs.get(i)).arcNumber))
                    result = true;
                else
                    state.transitionsystem.contact = true;
            return result;
        }

        /**
         * One successor for each unmarked output arc.
         */
        void addSuccessors(State source, TransitionSystem ts) {
            for (int i = 0; i < outputArcs.size(); i++) {
                int arcNumber = ((Arc_DS) outputArcs.get(i)).arcNumber;
                // With outputs a and b and b marked, only one successor results: input cleared, a
                // marked.
                if (!source.bitset.get(arcNumber)) {
                    BitSet bitset = (BitSet) source.bitset.clone();
                    bitset.set(inputArc.arcNumber, false);
                    bitset.set(arcNumber);
                    State target = ts.addState(bitset);
                    ts.addTransition(source, this, target);
                }
            }
        }
    }
