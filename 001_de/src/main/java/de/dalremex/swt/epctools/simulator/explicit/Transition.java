/*
 * Edge between two states labelled with the firing node; constructing it also registers it in both
 * states' transition lists.
 */
package de.dalremex.swt.epctools.simulator.explicit;

class Transition {
    State source, target;
    Node_DS node;

    Transition(State source, Node_DS node, State target) {
        this.source = source;
        this.node = node;
        this.target = target;
        source.outtransitions.add(this);
        target.intransitions.add(this);
    }
}
