/*
 * Process-interface node optionally linked to another EPCModel; EPCModel counts it as a start node
 * without incoming edges and as an end node without outgoing ones.
 */
package de.ixnezo.ebus.epc.metrics.util.model;

public class ProcessInterface extends Node {

    private EPCModel connectedModel = null;

    public ProcessInterface(int i, String n) {
        super(i, n, Node.TYPE_PROCESS_INTERFACE);
    }

    public ProcessInterface(int i, String n, EPCModel m) {
        super(i, n, Node.TYPE_PROCESS_INTERFACE);
        connectedModel = m;
    }

    public EPCModel getConnectedModel() {
        return connectedModel;
    }
}
