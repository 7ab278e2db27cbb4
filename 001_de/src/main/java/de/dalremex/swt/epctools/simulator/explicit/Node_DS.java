/*
 * Base of every simulator node: enabled tests a State, possibly setting the contact flag, and
 * addSuccessors adds its follow-up states.
 */
package de.dalremex.swt.epctools.simulator.explicit;

import de.dalremex.swt.epctools.model.Node;

abstract class Node_DS {
    Node modelNode;
    EPC_DS epc;
    int nodeNumber;

    abstract void addInputArc(Arc_DS arc) throws EPCSyntaxError;

    abstract void addOutputArc(Arc_DS arc) throws EPCSyntaxError;

    abstract boolean enabled(State state);

    abstract void addSuccessors(State source, TransitionSystem ts);
}
