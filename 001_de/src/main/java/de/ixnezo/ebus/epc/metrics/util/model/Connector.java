/*
 * Common abstract parent for AND, OR and XOR connector nodes.
 */
package de.ixnezo.ebus.epc.metrics.util.model;

public abstract class Connector extends Node {

    public Connector(int i, String n, int t) {
        super(i, n, t);
    }
}
