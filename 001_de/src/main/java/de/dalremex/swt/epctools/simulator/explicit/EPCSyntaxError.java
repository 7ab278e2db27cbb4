/*
 * Exception raised while building the simulator when a model node's connections do not fit its
 * kind; it carries that node.
 */
package de.dalremex.swt.epctools.simulator.explicit;

import de.dalremex.swt.epctools.model.Node;

public class EPCSyntaxError extends Exception {
    private static final long serialVersionUID = 1L;
    public Node node;
	
	EPCSyntaxError(Node node) {
		this.node = node;
	}

	public String toString() {
	    return new StringBuffer("Syntax error in EPC at node").append(node.toString()).toString();
	}
}
