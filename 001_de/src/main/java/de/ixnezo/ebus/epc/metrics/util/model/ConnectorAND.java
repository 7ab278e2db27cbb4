/*
 * Node whose type is fixed to Node.TYPE_AND at construction.
 */
package de.ixnezo.ebus.epc.metrics.util.model;

public class ConnectorAND extends Connector {

    public ConnectorAND(int i, String n) {
        super(i, n, Node.TYPE_AND);
    }
}
