/*
 * Models an event or function with at most one input arc and one output arc; firing moves the mark
 * from the input arc to the output arc.
 */
package de.dalremex.swt.epctools.simulator.explicit;

import de.dalremex.swt.epctools.model.Node;

import java.util.BitSet;

class EventFunction_DS extends Node_DS {
    Arc_DS inputArc;
    Arc_DS outputArc;

    EventFunction_DS(EPC_DS epc, Node node, int number) {
        this.epc = epc;
        modelNode = node;
        nodeNumber = number;
    }

    
    void addInputArc(Arc_DS arc) throws EPCSyntaxError {
        // A second arc on the same side is rejected with an EPCSyntaxError.
        if (inputArc == null)
            inputArc = arc;
        else
            throw new EPCSyntaxError(arc.source.modelNode);
    }

    void addOutputArc(Arc_DS arc) throws EPCSyntaxError {
        if (outputArc == null)
            outputArc = arc;
        else
            throw new EPCSyntaxError(arc.source.modelNode);
    }

    boolean enabled(State state) {
        // A start or end node lacks one of the two arcs and is never enabled.
        if (inputArc != null && outputArc != null) {
            if (!state.bitset.get(inputArc.arcNumber)) 
                return false;
            if (!state.bitset.get(outputArc.arcNumber)) 
                return true;
            state.transitionsystem.contact = true;
            return false;
        }
        return false;
    }

    /**
     * Both arcs are dereferenced, so this needs a node for which enabled returned true.
     */
    void addSuccessors(State source, TransitionSystem ts) {
        BitSet bitset = (BitSet) source.bitset.clone();
        bitset.set(inputArc.arcNumber, false);
        bitset.set(outputArc.arcNumber);
        State target = ts.addState(bitset);
        ts.addTransition(source, this, target);
    }
}
