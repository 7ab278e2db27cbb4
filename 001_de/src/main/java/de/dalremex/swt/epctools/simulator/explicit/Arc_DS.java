/*
 * Links two simulator nodes; arcNumber is this arc's bit in every State's bitset and its index in
 * the EPC's arc array.
 */
package de.dalremex.swt.epctools.simulator.explicit;

import de.dalremex.swt.epctools.model.Link;

class Arc_DS {
    Link modelArc;
    int arcNumber;
    Node_DS source;
    Node_DS target;

    Arc_DS(Node_DS source, Node_DS target, int number, Link modelArc) {
        this.source = source;
        this.target = target;
        arcNumber = number;
        this.modelArc = modelArc;
    }

}
