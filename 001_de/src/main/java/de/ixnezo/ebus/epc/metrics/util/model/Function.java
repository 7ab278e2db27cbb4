/*
 * Node whose type is fixed to Node.TYPE_FUNCTION at construction.
 */
package de.ixnezo.ebus.epc.metrics.util.model;

public class Function extends Node {

    public Function(int i, String n) {
        super(i, n, Node.TYPE_FUNCTION);
    }
}
