package de.ixnezo.ebus.epc.metrics.util.modelutils;

import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;
import de.ixnezo.ebus.epc.metrics.util.model.Edge;
import de.ixnezo.ebus.epc.metrics.util.model.Node;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Contains methods to check the syntax of a model.
 * A model will be accepted if these conditions are fulfilled:
 * - At least one node
 * - At least one start event and at least one end event
 * - Only one component (the graph is connected)
 * - No event has more than one incoming or outgoing edge
 * - No event has another event immediately before or behind it
 * - Every function has exactly one incoming and one outgoing edge
 * - No function has a function immediately before or behind it
 * - No process interface has more than one edge
 * - Every connector has incoming and outgoing edges, but not only one
 *   of each and not more than one of each
 */
public class ModelSyntaxProperties {
  /**
   * Model to check
   */
  private EPCModel epc = null;
  
  /**
   * The syntax errors found in the last call to checkSyntax
   */
  private Vector syntaxErrors;
  
  public ModelSyntaxProperties (EPCModel epc) {
    super();
    syntaxErrors = new Vector();
    this.epc = epc;
  }
  
  /**
   * Check syntax of a model
   * @return True if the syntax is ok
   */
  public boolean checkSyntax() {
    // The list is replaced rather than cleared, so a Vector handed out earlier by getSyntaxErrors
    // keeps the errors of its own run.
    syntaxErrors = new Vector();
    // Check if there is at least one node
    if (epc.getNodes().size() > 0) {
      // Check if graph is connected (no isolated nodes)
      Node node = (Node)epc.getNodes().get(0);
      // Stack of edges still to check
      Vector todo = new Vector();
      todo.addAll(node.getIncomingConnections());
      todo.addAll(node.getOutgoingConnections());
      // Hashset of already visited nodes
      HashSet t = new HashSet();
      t.add(node);
      Edge edge;
      // Depth-first walk over edges in both directions, so connectivity ignores edge direction.
      // Each node's edges are pushed only when the node is first reached, so every edge is pushed
      // at most twice and the loop ends even on cycles.
      while (todo.size() > 0) {
        edge = (Edge)todo.lastElement();
        todo.remove(todo.size()-1);
        // Both ends are checked because the start node may be either end of a popped edge.
        node = edge.getSource();
        if (!t.contains(node)) {
          todo.addAll(node.getIncomingConnections());
          todo.addAll(node.getOutgoingConnections());
          t.add(node);
        }
        node = edge.getTarget();
        if (!t.contains(node)) {
          todo.addAll(node.getIncomingConnections());
          todo.addAll(node.getOutgoingConnections());
          t.add(node);
        }
      }
      // One node not reached from the first node is enough to report the graph as not connected;
      // the message is added at most once.
      Iterator itr = epc.getNodes().iterator();
      while (itr.hasNext()) {
        node = (Node)itr.next();
        if (!t.contains(node)) {
          String err = "Graph is not connected";
          syntaxErrors.add(err);
          break;
        }
      }
    }
    else {
      String err = "Model doesn't contain any nodes";
      syntaxErrors.add(err);
    }
    // Check if there is at least one startevent
    if (epc.getStartEvents().size() == 0) {
      String err = "Model needs at least one startevent";
      syntaxErrors.add(err);
    }
    // Check if there is at least one endevent
    if (epc.getEndEvents().size() == 0) {
      String err = "Model needs at least one endevent";
      syntaxErrors.add(err);
    }
    // Check the edges and neighbours of every node depending on its type
    Iterator itr = epc.getNodes().iterator();
    while (itr.hasNext()) {
      Node node = (Node)itr.next();
      // Type codes used here are 1 event, 2 function, 6 process interface and 3, 4, 5 connectors,
      // judging by the messages; any other code is reported as unknown.
      if (node.getType() == Node.TYPE_EVENT) {
        if (node.getIncomingConnections().size() > 1) {
          String err = "Event "+node.getId()+" ("+node.getName()+") has to"
            +" many incoming edges";
          syntaxErrors.add(err);
        }
        if (node.getOutgoingConnections().size() > 1) {
          String err = "Event "+node.getId()+" ("+node.getName()+") has to"
            +" many outgoing edges";
          syntaxErrors.add(err);
        }
        // Check nodes immediately before and after the event
        Vector vec = node.getIncomingConnections();
        for (int i=0; i<vec.size(); i++) {
          Edge edge = (Edge)vec.get(i);
          // A fresh visited set per edge keeps one edge's search from hiding nodes from the next
          // edge's search. The first bad edge stops the loop, so each direction adds at most one
          // message.
          if (!checkEvent(edge, false, new HashSet())) {
            String err = "Event "+node.getId()+" ("+node.getName()+") has not"
              +" only functions/connectors as predecessor";
            syntaxErrors.add(err);
            break;
          }
        }
        vec = node.getOutgoingConnections();
        for (int i=0; i<vec.size(); i++) {
          Edge edge = (Edge)vec.get(i);
          if (!checkEvent(edge, true, new HashSet())) {
            String err = "Event "+node.getId()+" ("+node.getName()+") has not"
              +" only functions/connectors as successors";
            syntaxErrors.add(err);
            break;
          }
        }
      }
      else if (node.getType() == Node.TYPE_FUNCTION) {
        if (node.getIncomingConnections().size() > 1) {
          String err = "Function "+node.getId()+" ("+node.getName()+") has to"
            +" many "+"incoming edges";
          syntaxErrors.add(err);
        }
        if (node.getOutgoingConnections().size() > 1) {
          String err = "Function "+node.getId()+" ("+node.getName()+") has to"
            +" many "+"outgoing edges";
          syntaxErrors.add(err);
        }
        if (node.getIncomingConnections().size() == 0) {
          String err = "Function "+node.getId()+" ("+node.getName()+") has no"
            +" incoming edge";
          syntaxErrors.add(err);
        }
        if (node.getOutgoingConnections().size() == 0) {
          String err = "Function "+node.getId()+" ("+node.getName()+") has no"
            +" outgoing edge";
          syntaxErrors.add(err);
        }
        // Check nodes immediately before and after the function
        Vector vec = node.getIncomingConnections();
        for (int i=0; i<vec.size(); i++) {
          Edge edge = (Edge)vec.get(i);
          if (!checkFunction(edge, false, new HashSet())) {
            String err = "Function "+node.getId()+" ("+node.getName()+") has"
              +" not only events/connectors as predecessors";
            syntaxErrors.add(err);
            break;
          }
        }
        vec = node.getOutgoingConnections();
        for (int i=0; i<vec.size(); i++) {
          Edge edge = (Edge)vec.get(i);
          if (!checkFunction(edge, true, new HashSet())) {
            String err = "Function "+node.getId()+" ("+node.getName()+") has"
              +" not only events/connectors as successors";
            syntaxErrors.add(err);
            break;
          }
        }
      }
      else if (node.getType() == Node.TYPE_PROCESS_INTERFACE) {
        if (node.getIncomingConnections().size() > 1) {
          String err = "Processinterface "+node.getId()+" ("+node.getName()+") has to"
            +" many "+"incoming edges";
          syntaxErrors.add(err);
        }
        if (node.getOutgoingConnections().size() > 1) {
          String err = "Processinterface "+node.getId()+" ("+node.getName()+") has to"
            +" many "+"outgoing edges";
          syntaxErrors.add(err);
        }
        // A process interface may have an edge on one side only, so with at most one edge per side
        // the allowed shapes are one incoming, one outgoing, or none.
        if (node.getIncomingConnections().size() > 0 && node.getOutgoingConnections().size() > 0) {
          String err = "Processinterface "+node.getId()+" ("+node.getName()+") has incoming and"
            +" outgoing edge";
          syntaxErrors.add(err);
        }
        // Check nodes immediately before and after the process interface
        Vector vec = node.getIncomingConnections();
        for (int i=0; i<vec.size(); i++) {
          Edge edge = (Edge)vec.get(i);
          // Process interfaces reuse the function test, so like a function they must not touch
          // another function through connectors.
          if (!checkFunction(edge, false, new HashSet())) {
            String err = "Processinterface "+node.getId()+" ("+node.getName()+") has"
              +" not only events/connectors as predecessors";
            syntaxErrors.add(err);
            break;
          }
        }
        vec = node.getOutgoingConnections();
        for (int i=0; i<vec.size(); i++) {
          Edge edge = (Edge)vec.get(i);
          if (!checkFunction(edge, true, new HashSet())) {
            String err = "Processinterface "+node.getId()+" ("+node.getName()+") has"
              +" not only events/connectors as successors";
            syntaxErrors.add(err);
            break;
          }
        }
      }
      else if (node.getType() == Node.TYPE_AND || node.getType() == Node.TYPE_OR ||
          node.getType() == Node.TYPE_XOR) {
        if (node.getIncomingConnections().size() == 0) {
          String err = "Connector "+node.getId()+" has no incoming edge";
          syntaxErrors.add(err);
        }
        if (node.getOutgoingConnections().size() == 0) {
          String err = "Connector "+node.getId()+" has no outgoing edge";
          syntaxErrors.add(err);
        }
        // A connector must either split (one in, several out) or join (several in, one out);
        // 1-in-1-out and many-in-many-out are both rejected.
        if (node.getIncomingConnections().size() == 1 &&
            node.getOutgoingConnections().size() == 1) {
          String err = "Connector "+node.getId()+" has only one incoming and"
            +" outgoing edge";
          syntaxErrors.add(err);
        }
        if (node.getIncomingConnections().size() > 1 &&
            node.getOutgoingConnections().size() > 1) {
          String err = "Connector "+node.getId()+" has more than one incoming"
            +" and more than one outgoing edge";
          syntaxErrors.add(err);
        }
      }
      else {
        String err = "Node "+node.getId()+" ("+node.getName()+") has unknown"
          +" type: "+node.getType();
        syntaxErrors.add(err);
      }
    }
    if (syntaxErrors.size() > 0)
      return false;
    else
      return true;
  }
  
  /**
   * Returns the syntax errors found in the last call to checkSyntax
   * @return A Vector of human readable syntax error messages
   */
  public Vector getSyntaxErrors() {
    // The live list is returned, so callers see it change only if they keep it across another
    // checkSyntax call, which swaps in a new list.
    return syntaxErrors;
  }
  
  /**
   * Check if events are immediately before or after an event
   * @param edge Edge to start search
   * @param forward True if successors are of interest, false if predecessors
   * are of interest
   * @param visited HashSet of already visited nodes
   * @return True if no events were immediately before/after the event
   */
  private boolean checkEvent(Edge edge, boolean forward, HashSet visited) {
    Node node = null;
    if (forward)
      node = edge.getTarget();
    else
      node = edge.getSource();
    // A node already seen counts as passing, which stops the recursion on connector cycles; the
    // whole search shares one visited set.
    if (!visited.contains(node)) {
      visited.add(node);
      // Events fail and functions end the search successfully; any other type, such as a
      // connector, is passed through to its neighbours in the same direction. Process interfaces
      // (type 6) are also passed through.
      if (node.getType() == Node.TYPE_EVENT)
        return false;
      else if (node.getType() == Node.TYPE_FUNCTION)
        return true;
      if (forward) {
        Vector v = node.getOutgoingConnections();
        for (int i=0; i<v.size(); i++) {
          Edge edge2 = (Edge)v.get(i);
          if (!checkEvent(edge2, true, visited))
            return false;
        }
        return true;
      }
      else {
        Vector v = node.getIncomingConnections();
        for (int i=0; i<v.size(); i++) {
          Edge edge2 = (Edge)v.get(i);
          if (!checkEvent(edge2, false, visited))
            return false;
        }
        return true;
      }
    }
    else
      return true;
  }
  
  /**
   * Check if functions are immediately before or after a function
   * @param edge Edge to start search
   * @param forward True if successors are of interest, false if predecessors
   * are of interest
   * @param visited HashSet of already visited nodes
   * @return True if no functions were immediately before/after the function
   */
  private boolean checkFunction(Edge edge, boolean forward, HashSet visited) {
    Node node = null;
    if (forward)
      node = edge.getTarget();
    else
      node = edge.getSource();
    if (!visited.contains(node)) {
      visited.add(node);
      // Mirror of checkEvent with the roles of events and functions swapped.
      if (node.getType() == Node.TYPE_FUNCTION)
        return false;
      else if (node.getType() == Node.TYPE_EVENT)
        return true;
      if (forward) {
        Vector v = node.getOutgoingConnections();
        for (int i=0; i<v.size(); i++) {
          Edge edge2 = (Edge)v.get(i);
          if (!checkFunction(edge2, true, visited))
            return false;
        }
        return true;
      }
      else {
        Vector v = node.getIncomingConnections();
        for (int i=0; i<v.size(); i++) {
          Edge edge2 = (Edge)v.get(i);
          if (!checkFunction(edge2, false, visited))
            return false;
        }
        return true;
      }
    }
    else
      return true;
  }
}
