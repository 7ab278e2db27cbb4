/*
 * Fires an OR split: the single input arc is consumed and any non-empty choice of currently free
 * output arcs is marked, giving one successor state per choice.
 */
package de.dalremex.swt.epctools.simulator.explicit;

import de.dalremex.swt.epctools.model.Node;

import java.util.BitSet;

class OrSplitConnector_DS extends SplitConnector_DS {
        OrSplitConnector_DS(EPC_DS epc, Node node, int number) {
            this.epc = epc;
            modelNode = node;
            nodeNumber = number;
        }

        boolean enabled(State state) {
            boolean result = false;
            if (!state.bitset.get(inputArc.arcNumber))
                return false;
            // A free output makes the split enabled and a marked output sets contact; once both
            // facts are known the scan stops, e.g. outputs [free, marked] return true at the
            // second arc.
            for (int i = 0; i < outputArcs.size(); i++)
                if (!state.bitset.get(((Arc_DS) outputArcs.get(i)).arcNumber)) {
                    result = true;
                    if (state.transitionsystem.contact)
                        return true;
                } else {
                    state.transitionsystem.contact = true;
                    if (result)
                        return true;
                }
            return result;
        }

        void addSuccessors(State source, TransitionSystem ts) {
            BitSet bitset = (BitSet) source.bitset.clone();
            int arcNumber;
            
            bitset.set(inputArc.arcNumber, false);
            int pointer = 0;
            // enumerate the non-empty subsets of the unmarked output arcs like a binary counter
            while (pointer < outputArcs.size()) {
                arcNumber = ((Arc_DS) outputArcs.get(pointer)).arcNumber;
                // Outputs that are already marked stay set and are never toggled.
                if (source.bitset.get(arcNumber))
                    pointer++;
                else {
                    bitset.flip(arcNumber);
                    // A bit turned on yields a new subset; for two free outputs a and b the order
                    // is {a}, {b}, {a,b}, then both bits roll back to zero and the loop ends.
                    if (bitset.get(arcNumber)) {
                        State target = ts.addState(bitset);
                        ts.addTransition(source, this, target);
                        // A fresh copy keeps the next toggles off the set just passed to addState.
                        bitset = (BitSet) bitset.clone();
                        pointer = 0;
                    } else
                        pointer++;
                }
            }      
        }
    }
