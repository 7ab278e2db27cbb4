package de.dalremex.swt.epctools.simulator.explicit;

import de.dalremex.swt.epctools.model.Node;

import java.util.BitSet;

/**
 * Xor join: fires when exactly one input is marked, unless the state marks it blocked for this
 * node number.
 */
class XorJoinConnector_DS extends JoinConnector_DS {
        XorJoinConnector_DS(EPC_DS epc, Node node, int number) {
            this.epc = epc;
            modelNode = node;
            nodeNumber = number;
        }

        /**
         * Returns the number of the only marked input arc, or -1 if none or several are marked.
         */
        private int markedInput(State state) {
            int marked = -1;
            for (int i = 0; i < inputArcs.size(); i++)
                if (state.bitset.get(((Arc_DS) inputArcs.get(i)).arcNumber)) {
                    // A second marked input means the join is not enabled.
                    if (marked >= 0)
                        return -1;
                    marked = ((Arc_DS) inputArcs.get(i)).arcNumber;
                }
            return marked;
        }

        /**
         * A marked output arc means contact and not enabled.
         */
        boolean enabled(State state) {
            // The blocked flag is checked first, so a blocked join never reports contact.
            if (state.xorJoinBlocked[nodeNumber] || markedInput(state) < 0)
                return false;
            if (!state.bitset.get(outputArc.arcNumber))
                return true;
            // Contact is recorded only when the join would otherwise fire.
            state.transitionsystem.contact = true;
            return false;
        }

        /**
         * Clears the marked input, marks the output, and records on the source state that this
         * join fired there.
         */
        void addSuccessors(State source, TransitionSystem ts) {
            BitSet bitset = (BitSet) source.bitset.clone();
            // Only valid where enabled() holds: with none or several inputs marked, markedInput is
            // -1 and set(-1) throws.
            bitset.set(markedInput(source), false);
            bitset.set(outputArc.arcNumber);
            State target = ts.addState(bitset);
            ts.addTransition(source, this, target);
            // Keeps build() from firing this join in this state again.
            source.xorJoinConstructed[nodeNumber] = true;
        }
    }
