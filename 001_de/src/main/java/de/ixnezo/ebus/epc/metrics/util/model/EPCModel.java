/*
 * Holds a process graph of nodes and edges and keeps lists derived from it: events, functions,
 * process interfaces, splits and joins per connector type, and start, end and internal events.
 * Each addNode or addEdge call rebuilds every derived list from the node list through
 * calculateSubsets, which reads the incoming and outgoing edge lists stored on each node. Edges
 * must therefore be attached to their nodes before the add call that should see them. For events
 * that have edges on both sides, checkStartEvent walks backward and checkEndEvent walks forward
 * through connectors to decide the event's role.
 */
package de.ixnezo.ebus.epc.metrics.util.model;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class EPCModel {

    private String modelName = "";
    /**
     * Only nodes and edges are filled directly; all other Vectors here are rebuilt from nodes on
     * each add call and hold the same Node objects.
     */
    private Vector nodes = new Vector();
    private Vector events = new Vector();
    private Vector functions = new Vector();
    private Vector internalEvents = new Vector();
    private Vector processInterfaces = new Vector();
    private Vector connectors = new Vector();
    private Vector joinConnectors = new Vector();
    private Vector splitConnectors = new Vector();
    private Vector andJoins = new Vector();
    private Vector orJoins = new Vector();
    private Vector xorJoins = new Vector();
    private Vector andSplits = new Vector();
    private Vector orSplits = new Vector();
    private Vector xorSplits = new Vector();
    private Vector startNodes = new Vector();
    private Vector endNodes = new Vector();
    private Vector startEvents = new Vector();
    private Vector endEvents = new Vector();
    private Vector edges = new Vector();

    public EPCModel(String n) {
        modelName = n;
    }

    /**
     * Returns a new Vector holding the same Edge objects, so adding or removing entries leaves the
     * model unchanged while the edges themselves stay shared; every getter below uses this same
     * copy pattern.
     */
    public Vector getEdges() {
        Vector v = new Vector();
        v.addAll(edges);
        return v;
    }

    /**
     * Subsets come from the nodes' own edge lists, not from this list, so the edge must also be in
     * its source's outgoing and its target's incoming list to count.
     */
    public void addEdge(Edge e) {
        edges.add(e);
        calculateSubsets();
    }

    public Vector getNodes() {
        Vector v = new Vector();
        v.addAll(nodes);
        return v;
    }

    /**
     * A node's later edge changes only show up in the derived lists after the next addNode or
     * addEdge call.
     */
    public void addNode(Node n) {
        nodes.add(n);
        calculateSubsets();
    }

    public Vector getAndJoin() {
        Vector v = new Vector();
        v.addAll(andJoins);
        return v;
    }

    public Vector getAndSplit() {
        Vector v = new Vector();
        v.addAll(andSplits);
        return v;
    }

    public Vector getConnectors() {
        Vector v = new Vector();
        v.addAll(connectors);
        return v;
    }

    public Vector getEndNodes() {
        Vector v = new Vector();
        v.addAll(endNodes);
        return v;
    }

    public Vector getEndEvents() {
        Vector v = new Vector();
        v.addAll(endEvents);
        return v;
    }

    public Vector getEvents() {
        Vector v = new Vector();
        v.addAll(events);
        return v;
    }

    public Vector getFunctions() {
        Vector v = new Vector();
        v.addAll(functions);
        return v;
    }

    public Vector getInternalEvents() {
        Vector v = new Vector();
        v.addAll(internalEvents);
        return v;
    }

    public Vector getJoinConnectors() {
        Vector v = new Vector();
        v.addAll(joinConnectors);
        return v;
    }

    public Vector getOrJoin() {
        Vector v = new Vector();
        v.addAll(orJoins);
        return v;
    }

    public Vector getOrSplit() {
        Vector v = new Vector();
        v.addAll(orSplits);
        return v;
    }

    public Vector getProcessInterfaces() {
        Vector v = new Vector();
        v.addAll(processInterfaces);
        return v;
    }

    public Vector getSplitConnectors() {
        Vector v = new Vector();
        v.addAll(splitConnectors);
        return v;
    }

    public Vector getStartNodes() {
        Vector v = new Vector();
        v.addAll(startNodes);
        return v;
    }

    public Vector getStartEvents() {
        Vector v = new Vector();
        v.addAll(startEvents);
        return v;
    }

    public Vector getXorJoin() {
        Vector v = new Vector();
        v.addAll(xorJoins);
        return v;
    }

    public Vector getXorSplit() {
        Vector v = new Vector();
        v.addAll(xorSplits);
        return v;
    }

    public String getModelName() {
        return modelName;
    }

    /**
     * Rebuilds everything in three passes: sort by type code, classify events and process
     * interfaces as start, end or internal, then combine the split and join lists, which must
     * already be filled.
     */
    private void calculateSubsets() {

        // Lists for the subsets
        andJoins = new Vector();
        events = new Vector();
        functions = new Vector();
        internalEvents = new Vector();
        processInterfaces = new Vector();
        connectors = new Vector();
        joinConnectors = new Vector();
        splitConnectors = new Vector();
        andJoins = new Vector();
        orJoins = new Vector();
        xorJoins = new Vector();
        andSplits = new Vector();
        orSplits = new Vector();
        xorSplits = new Vector();
        startNodes = new Vector();
        endNodes = new Vector();
        startEvents = new Vector();
        endEvents = new Vector();

        // sort nodes into main categories
        Iterator nodeit = nodes.iterator();
        while (nodeit.hasNext()) {
            Node n = (Node) nodeit.next();
            // A node with TYPE_NONE or an unknown code matches no branch and lands in no derived
            // list.
            if (n.getType() == Node.TYPE_EVENT) {
                events.add(n);
            } else if (n.getType() == Node.TYPE_FUNCTION) {
                functions.add(n);
            } else if (n.getType() == Node.TYPE_PROCESS_INTERFACE) {
                processInterfaces.add(n);
            } else if (n.getType() == Node.TYPE_AND) {
                if (n.getIncomingConnections().size() > 1) {
                    andJoins.add(n);
                }
                if (n.getOutgoingConnections().size() > 1) {
                    andSplits.add(n);
                }
            } else if (n.getType() == Node.TYPE_OR) {
                if (n.getIncomingConnections().size() > 1) {
                    orJoins.add(n);
                }
                if (n.getOutgoingConnections().size() > 1) {
                    orSplits.add(n);
                }
            } else if (n.getType() == Node.TYPE_XOR) {
                if (n.getIncomingConnections().size() > 1) {
                    xorJoins.add(n);
                }
                if (n.getOutgoingConnections().size() > 1) {
                    xorSplits.add(n);
                }
            }
        }

        // calculate start, end, internal

        // events
        nodeit = events.iterator();
        while (nodeit.hasNext()) {
            Node n = (Node) nodeit.next();
            if (n.getType() == Node.TYPE_EVENT) {
                // An event with no edges at all is caught here and counts as a start event and
                // start node.
                if (n.getIncomingConnections().size() == 0) {
                    startEvents.add(n);
                    startNodes.add(n);
                } else if (n.getOutgoingConnections().size() == 0) {
                    endNodes.add(n);
                    endEvents.add(n);
                } else {
                    // get edges (only the first incoming and outgoing one is considered)
                    Edge in = (Edge) n.getIncomingConnections().get(0);
                    Edge out = (Edge) n.getOutgoingConnections().get(0);
                    // Start wins: the end check only runs when the start check fails, each with a
                    // fresh visited set. Example: the incoming edge comes from an XOR whose two
                    // incoming edges both start at process interfaces without incoming edges, so
                    // the event becomes a start event.
                    if (checkStartEvent(in, new HashSet())) {
                        // start event, if and edge triggered by an ext start event exists
                        startEvents.add(n);
                    } else if (checkEndEvent(out, new HashSet())) {
                        // end event, if and edge ends at an ext end event exists
                        endEvents.add(n);
                    } else {
                        // must be an internal
                        internalEvents.add(n);
                    }
                }
            }
        }

        // processinterfaces (start or end node)
        nodeit = processInterfaces.iterator();
        while (nodeit.hasNext()) {
            Node n = (Node) nodeit.next();
            // A process interface with edges on both sides goes into neither list and stays only
            // in processInterfaces.
            if (n.getIncomingConnections().size() == 0) {
                // start node
                startNodes.add(n);
            } else if (n.getOutgoingConnections().size() == 0) {
                // end node
                endNodes.add(n);
            }
        }

        // connectors
        splitConnectors.addAll(andSplits);
        splitConnectors.addAll(orSplits);
        splitConnectors.addAll(xorSplits);
        joinConnectors.addAll(andJoins);
        joinConnectors.addAll(orJoins);
        joinConnectors.addAll(xorJoins);
        connectors.addAll(splitConnectors);
        connectors.addAll(joinConnectors);
    }

    /**
     * Follows an edge back to its source: true for a process interface without incoming edges,
     * true for a connector only if every incoming edge is, false for any other node such as a
     * function or event. An already visited node returns true, which ends the recursion on cycles
     * and shared paths; a connector without incoming edges also returns true because its loop
     * rejects nothing.
     */
    private boolean checkStartEvent(Edge out, HashSet alreadyChecked) {
        Node n = out.getSource();
        if (alreadyChecked.contains(n)) {
            return true;
        } else {
            alreadyChecked.add(n);
        }

        // external start event found
        if (n.getType() == Node.TYPE_PROCESS_INTERFACE && n.getIncomingConnections().size() == 0) {
            return true;
        } else if (n.getType() == Node.TYPE_AND
                || n.getType() == Node.TYPE_OR
                || n.getType() == Node.TYPE_XOR) {
            // go on with checking
            Vector v = n.getIncomingConnections();
            for (int i = 0; i < v.size(); i++) {
                Edge e = (Edge) v.get(i);
                if (!this.checkStartEvent(e, alreadyChecked)) {
                    // found only one not causally chained event -> false
                    return false;
                }
            }
            // no not chained event found -> true
            return true;
        } else {
            // all none connectors connectors are not chained -> false
            return false;
        }
    }

    /**
     * Mirror of checkStartEvent that moves to the edge's target and follows outgoing edges.
     * Example: event to AND to two process interfaces without outgoing edges gives true; if one
     * AND branch reaches a function, the result is false.
     */
    private boolean checkEndEvent(Edge out, HashSet alreadyChecked) {
        Node n = out.getTarget();
        if (alreadyChecked.contains(n)) {
            return true;
        } else {
            alreadyChecked.add(n);
        }

        // external end event found
        if (n.getType() == Node.TYPE_PROCESS_INTERFACE && n.getOutgoingConnections().size() == 0) {
            return true;
        } else if (n.getType() == Node.TYPE_AND
                || n.getType() == Node.TYPE_OR
                || n.getType() == Node.TYPE_XOR) {
            // go on with checking
            Vector v = n.getOutgoingConnections();
            for (int i = 0; i < v.size(); i++) {
                Edge e = (Edge) v.get(i);
                if (!this.checkEndEvent(e, alreadyChecked)) {
                    // found only one not causally chained event -> false
                    return false;
                }
            }
            // no not chained event found -> true
            return true;
        } else {
            // all none connectors connectors are not chained -> false
            return false;
        }
    }
}
