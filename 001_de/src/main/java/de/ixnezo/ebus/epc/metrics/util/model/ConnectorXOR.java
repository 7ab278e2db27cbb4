/*
 * Node whose type is fixed to Node.TYPE_XOR at construction.
 */
package de.ixnezo.ebus.epc.metrics.util.model;

public class ConnectorXOR extends Connector {

    public ConnectorXOR(int i, String n) {
        super(i, n, Node.TYPE_XOR);
    }
}
