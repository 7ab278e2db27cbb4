/*
 * Node whose type is fixed to Node.TYPE_EVENT at construction.
 */
package de.ixnezo.ebus.epc.metrics.util.model;

public class Event extends Node {

    public Event(int i, String n) {
        super(i, n, Node.TYPE_EVENT);
    }
}
