/*
 * Node whose type is fixed to Node.TYPE_OR at construction.
 */
package de.ixnezo.ebus.epc.metrics.util.model;

public class ConnectorOR extends Connector {

    public ConnectorOR(int i, String n) {
        super(i, n, Node.TYPE_OR);
    }
}
