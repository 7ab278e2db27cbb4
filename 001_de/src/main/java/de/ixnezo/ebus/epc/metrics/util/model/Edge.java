/*
 * Directed link from a source to a target node with an id and layout points; creating it does not
 * register it on either node, so their addIncomingConnection and addOutgoingConnection must also
 * be called.
 */
package de.ixnezo.ebus.epc.metrics.util.model;

import java.util.Vector;

public class Edge {

    private int id = 0;
    private Node source = null;
    private Node target = null;
    private Vector graphPoints = null;

    public Edge(Node s, Node t, int i, Vector gp) {
        graphPoints = gp;
        target = t;
        source = s;
        id = i;
    }

    public int getId() {
        return id;
    }

    public Vector getGraphPoints() {
        return graphPoints;
    }

    public Node getSource() {
        return source;
    }

    public Node getTarget() {
        return target;
    }

    /**
     * Prints only node ids, so Node.toString calling this does not recurse.
     */
    public String toString() {
        String msg = "Edge Id: " + id +
                "\n\tSource: " + source.getId() +
                "\n\tTarget: " + target.getId();
        return msg;
    }
}
