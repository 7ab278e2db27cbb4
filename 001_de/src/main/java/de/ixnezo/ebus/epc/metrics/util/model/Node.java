/*
 * Base for every graph element: an id, a name, an integer type code and the incoming and outgoing
 * edge lists that EPCModel reads to classify nodes. Subclasses only fix the type code.
 */
package de.ixnezo.ebus.epc.metrics.util.model;

import java.util.Vector;

public abstract class Node {

    /**
     * Codes that EPCModel compares against; the constructor replaces the TYPE_NONE default with
     * whatever code it is given, unchecked.
     */
    public static final int TYPE_NONE =                0;
    public static final int TYPE_EVENT =               1;
    public static final int TYPE_FUNCTION =            2;
    public static final int TYPE_OR =                  3;
    public static final int TYPE_AND =                 4;
    public static final int TYPE_XOR =                 5;
    public static final int TYPE_PROCESS_INTERFACE =   6;

    private int id = 0;
    private String name = "";
    private int type = TYPE_NONE;
    private Vector outgoingConnections = new Vector();
    private Vector incomingConnections = new Vector();

    public Node(int i, String n, int t) {
        id = i;
        name = n;
        type = t;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, so changes made through it alter the node and how EPCModel classifies
     * it at its next recalculation; getIncomingConnections behaves the same.
     */
    public Vector getOutgoingConnections() {
        return outgoingConnections;
    }

    public void addOutgoingConnection(Edge e) {
        outgoingConnections.add(e);
    }

    public Vector getIncomingConnections() {
        return incomingConnections;
    }

    public void addIncomingConnection(Edge e) {
        incomingConnections.add(e);
    }

    public int getType() {
        return type;
    }

    /**
     * Multi-line dump listing each incoming edge, then each outgoing edge, using Edge.toString,
     * which shows only node ids.
     */
    public String toString() {
        String msg = "Id: " + id +
                " name: " + name +
                " type: " + type +
                "\n\tincoming edges: ";
        Edge e;
        for(int i = 0; i < incomingConnections.size(); i ++) {
            e = (Edge) incomingConnections.get(i);
            msg += "\n\t\t " + e.toString();
        }
        msg += "\n\toutgoing edges: ";
        for(int i = 0; i < outgoingConnections.size(); i ++) {
            e = (Edge) outgoingConnections.get(i);
            msg += "\n\t\t " + e.toString();
        }
        return msg;
    }
}
