package de.dalremex.swt.epctools.simulator.explicit;

import de.dalremex.swt.epctools.model.AndConnector;
import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.model.EventItem;
import de.dalremex.swt.epctools.model.FunctionItem;
import de.dalremex.swt.epctools.model.Link;
import de.dalremex.swt.epctools.model.Node;
import de.dalremex.swt.epctools.model.OrConnector;
import de.dalremex.swt.epctools.model.XorConnector;
import de.dalremex.swt.epctools.simulator.EPCSimulationException;

import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Explicit state-space form of an EPC: each arc is a bit, each state a marking, and or and xor
 * joins are grouped in levels for nonlocal evaluation.
 */
public class EPC_DS {
    // The model of the EPC on which this Simulator works
    EPC epcModel;

    // A map which maps edges in the model to arcs in the Simulator_DS
    HashMap arcMap;
    // A map which maps nodes in the model to nodes in the Simulator_DS
    HashMap nodeMap;

    // The arcs on in this Simulator_DS
    Arc_DS[] arcs;

    // Events, functions, splits and and joins
    Node_DS[] localNodes;

    // All or join nodes
    OrJoinConnector_DS[] orJoinNodes;

    // All xor join nodes
    XorJoinConnector_DS[] xorJoinNodes;

    // The or and xor join nodes grouped in levels
    JoinConnector_DS[][] nonlocalNodes;

    // The transition system on which nodes are expanded
    TransitionSystem ts;

    // The current state
    State currentState;

    // return values for checkSoundness method
    public final static int PROP_UNDEFINED           = 0;
    public final static int PROP_NOT_WEAKLY_SOUND    = 1;
    public final static int PROP_WEAKLY_SOUND        = 2;
    public final static int PROP_SOUND               = 3;

    
    /**
     * Throws EPCSyntaxError for an unknown node type, a connector that is neither a join (several
     * in, one out) nor a split (one in, several out), or an event or function with more than one
     * input or output arc.
     */
    public EPC_DS(EPC epcModel) throws EPCSyntaxError {
        this.epcModel = epcModel;
        arcMap = new HashMap();
        nodeMap = new HashMap();
        // A Vector to collect temporarily the local Nodes
        Vector tmpLocalNodes = new Vector();
        // A Vector to collect temporarily the or join Nodes
        Vector tmpOrJoinNodes = new Vector();
        // A Vector to collect temporarily the xor join Nodes
        Vector tmpXorJoinNodes = new Vector();
        // A Vector to collect temporarily all Nodes
        Vector tmpAllNodes = new Vector();

        // A LinkedList which holds the nodes with zero incoming edges
        // Needed to start building the levels
        LinkedList initialNodes = new LinkedList();

        // all Nodes
        Vector epcModelNodes = epcModel.getNodes();
        for (int i = 0; i < epcModelNodes.size(); i++) {
            Node node = (Node) epcModelNodes.get(i);
            Node_DS node_ds;
            if (node instanceof EventItem || node instanceof FunctionItem) {
                // Only the case with several inputs and several outputs is rejected here; one side
                // with several arcs is rejected later by addInputArc or addOutputArc.
                if (node.getIncomingConnections().size() > 1
                        && node.getOutgoingConnections().size() > 1)
                    throw new EPCSyntaxError(node);
                else {
                    // Event or Function
                    node_ds = new EventFunction_DS(this, node, tmpLocalNodes.size());
                    tmpLocalNodes.add(node_ds);
                    // Events and functions with no input arc are the start points for building the
                    // levels.
                    if (node.getIncomingConnections().size() == 0)
                        initialNodes.add(node_ds);
                }
            }
            else {
                // Connector
                if (node instanceof AndConnector) {
                    if (node.getIncomingConnections().size() > 1
                            && node.getOutgoingConnections().size() == 1) {
                        node_ds = new AndJoinConnector_DS(this, node, tmpLocalNodes.size());
                        tmpLocalNodes.add(node_ds);
                    }
                    else if (node.getIncomingConnections().size() == 1
                            && node.getOutgoingConnections().size() > 1) {
                        node_ds = new AndSplitConnector_DS(this, node, tmpLocalNodes.size());
                        tmpLocalNodes.add(node_ds);
                    }
                    else
                        throw new EPCSyntaxError(node);                
                } else {
                    if (node instanceof OrConnector) {
                        if (node.getIncomingConnections().size() > 1
                                && node.getOutgoingConnections().size() == 1) {
                            node_ds = new OrJoinConnector_DS(this, node, tmpOrJoinNodes.size());
                            tmpOrJoinNodes.add(node_ds);
                        }
                        else if (node.getIncomingConnections().size() == 1
                                && node.getOutgoingConnections().size() > 1) {
                            node_ds = new OrSplitConnector_DS(this, node, tmpLocalNodes.size());
                            tmpLocalNodes.add(node_ds);
                        }
                        else
                            throw new EPCSyntaxError(node);                
                    } else {
                        if (node instanceof XorConnector) {
                            if (node.getIncomingConnections().size() > 1
                                    && node.getOutgoingConnections().size() == 1) {
                                node_ds = new XorJoinConnector_DS(this, node, tmpXorJoinNodes.size());
                                tmpXorJoinNodes.add(node_ds);
                            }
                            else if (node.getIncomingConnections().size() == 1
                                    && node.getOutgoingConnections().size() > 1) {
                                node_ds = new XorSplitConnector_DS(this, node, tmpLocalNodes.size());
                                tmpLocalNodes.add(node_ds);
                            }
                            else
                                throw new EPCSyntaxError(node);                
                        } else
                            throw new EPCSyntaxError(node);                
                    }
                }
            }
            // tmpAllNodes keeps model order so that arc numbers follow from it.
            tmpAllNodes.add(node_ds);            

            nodeMap.put(node, node_ds);
        }

        // build local Nodes 
        localNodes = new Node_DS[tmpLocalNodes.size()];
        for (int i = 0; i < localNodes.length; i++)
            localNodes[i] = (Node_DS) tmpLocalNodes.get(i);

        // build or join Nodes
        orJoinNodes = new OrJoinConnector_DS[tmpOrJoinNodes.size()];
        for (int i = 0; i < orJoinNodes.length; i++)
            orJoinNodes[i] = (OrJoinConnector_DS) tmpOrJoinNodes.get(i);

        // build xor join Nodes
        xorJoinNodes = new XorJoinConnector_DS[tmpXorJoinNodes.size()];
        for (int i = 0; i < xorJoinNodes.length; i++)
            xorJoinNodes[i] = (XorJoinConnector_DS) tmpXorJoinNodes.get(i);

        // build Arcs and connect them with the newly created Nodes
        Vector tmpArcs = new Vector();
        // for all EPCSimulator_DS Nodes
        for (int i = 0; i < tmpAllNodes.size(); i++) {
            // Arcs are built from each target's incoming edges, so every arc number is assigned
            // once and equals its index in tmpArcs.
            Node_DS target = (Node_DS) tmpAllNodes.get(i);
            // move to model level
            // model Node
            Node targetModelNode = target.modelNode;
            // model incoming edges
            Vector inConnections = targetModelNode.getIncomingConnections();
            // for all incoming edges
            for (int j = 0; j < inConnections.size(); j++) {
                // model edge
                Link modelLink = (Link) inConnections.get(j);
                // move back to EPCSimulator_DS land
                // source node
                Node_DS source = (Node_DS) nodeMap.get(modelLink.getSource());
                // create an EPCSimulator_DS edge
                Arc_DS arc = new Arc_DS(source, target, tmpArcs.size(), modelLink);
                tmpArcs.add(arc);

                arcMap.put(modelLink, arc);
                // May throw EPCSyntaxError when a node with a single output or input arc receives
                // a second one.
                source.addOutputArc(arc);
                target.addInputArc(arc);
            }
        }

        // create Arc array
        // arcNumbers are assigned from the beginning such that tmpArcs is
        // already ordered according to the numbers
        arcs = new Arc_DS[tmpArcs.size()];
        for (int i = 0; i < arcs.length; i++)
            arcs[i] = (Arc_DS) tmpArcs.get(i);

        
        // build levels

        // set of marked arcs
        HashSet markedArcs = new HashSet();
        // set of marked nodes
        HashSet markedNodes = new HashSet();
        // Levels come from a breadth-first marking of arcs from the start nodes; and joins wait
        // for all inputs, or and xor joins are held back and released as levels.
        LinkedList currentArcs = new LinkedList();

        // first mark the output arcs of nodes without incoming arcs
        while (!initialNodes.isEmpty()) {
            // initialNodes only ever holds EventFunction_DS, so this cast cannot fail.
            EventFunction_DS node = (EventFunction_DS) initialNodes.removeFirst();
            markedNodes.add(node);
            if (node.outputArc != null) {
                markedArcs.add(node.outputArc);
                currentArcs.add(node.outputArc);
            }
        }

        Vector levels = new Vector();
        LinkedList partiallyMarkedAndJoins = new LinkedList();
        // or and xor joins with some or all incoming arcs marked
        LinkedList partiallyMarkedNonLocalJoins = new LinkedList();
        LinkedList fullyMarkedNonLocalJoins = new LinkedList();
        // Each pass handles one marked arc; when the queue runs dry, the blocks below release held
        // joins in a fixed priority.
        while (!currentArcs.isEmpty()) {
            //  is a marked Arc
            Arc_DS arc = (Arc_DS) currentArcs.removeFirst();
            Node_DS node = arc.target;
            // A node reached a second time is skipped, which stops loops from being walked again.
            if (markedNodes.contains(node)) {
                // arc was handled before
            } else
                if (node instanceof EventFunction_DS) {
                    // Event or Function
                    markedNodes.add(node);
                    EventFunction_DS efNode = (EventFunction_DS) node;
                    if (efNode.outputArc != null) {
                        markedArcs.add(efNode.outputArc);
                        currentArcs.add(efNode.outputArc);
                    }
                } 
                else if (node instanceof SplitConnector_DS) {
                    // And- Or- or Xor-SplitConnector 
                    markedNodes.add(node);
                    SplitConnector_DS splitConnector = (SplitConnector_DS) node;
                    for (int i = 0; i < splitConnector.outputArcs.size(); i++) {
                        Arc_DS outputArc = (Arc_DS) splitConnector.outputArcs.get(i);
                        markedArcs.add(outputArc);                            
                        currentArcs.add(outputArc);
                    }
                } 
                else if (node instanceof JoinConnector_DS) {
                    // And- Or- or Xor-JoinConnector 
                    JoinConnector_DS joinConnector = (JoinConnector_DS) node;
                    // Counts arcs reaching this join; the node is marked only once the count
                    // equals its number of inputs, or when it is released below.
                    joinConnector.noMarkedInArcs++;
                    if (node instanceof AndJoinConnector_DS) {
                        if (joinConnector.noMarkedInArcs == 1)
                            partiallyMarkedAndJoins.add(joinConnector);
                        else if (joinConnector.noMarkedInArcs == joinConnector.inputArcs.size()) {
                            markedNodes.add(joinConnector);
                            partiallyMarkedAndJoins.remove(joinConnector);
                            markedArcs.add(joinConnector.outputArc);                            
                            currentArcs.add(joinConnector.outputArc);
                        }
                    } else {
                        // OrJoins or XorJoins 
                        if (joinConnector.noMarkedInArcs == 1)
                            partiallyMarkedNonLocalJoins.add(joinConnector);
                        else if (joinConnector.noMarkedInArcs == joinConnector.inputArcs.size()) {
                            partiallyMarkedNonLocalJoins.remove(joinConnector);
                            fullyMarkedNonLocalJoins.add(joinConnector);
                        }
                    }
                }            
            // Fully marked or and xor joins are released first, all together as one level.
            if (currentArcs.isEmpty() && ! fullyMarkedNonLocalJoins.isEmpty()) {
                Vector nonLocalNodes = new Vector();
                while (!fullyMarkedNonLocalJoins.isEmpty()) {
                    JoinConnector_DS nonlocalJoin = (JoinConnector_DS) fullyMarkedNonLocalJoins.removeFirst();
                    if (!markedNodes.contains(nonlocalJoin)) {
                        markedNodes.add(nonlocalJoin);
                        nonLocalNodes.add(nonlocalJoin);
                        markedArcs.add(nonlocalJoin.outputArc);                            
                        currentArcs.add(nonlocalJoin.outputArc);
                    }
                }
                levels.add(nonLocalNodes);
            }
            // With no fully marked joins left, partially marked or and xor joins are released as
            // the next level so cycles can still progress.
            if (currentArcs.isEmpty() && ! partiallyMarkedNonLocalJoins.isEmpty()) {
                Vector nonLocalNodes = new Vector();
                while (!partiallyMarkedNonLocalJoins.isEmpty()) {
                    JoinConnector_DS nonlocalJoin = (JoinConnector_DS) partiallyMarkedNonLocalJoins.removeFirst();
                    if (!markedNodes.contains(nonlocalJoin)) {
                        markedNodes.add(nonlocalJoin);
                        nonLocalNodes.add(nonlocalJoin);
                        markedArcs.add(nonlocalJoin.outputArc);                            
                        currentArcs.add(nonlocalJoin.outputArc);
                    }
                }
                levels.add(nonLocalNodes);
            }
            // Partially marked and joins are released last and never form a level, since they are
            // local nodes.
            if (currentArcs.isEmpty() && ! partiallyMarkedAndJoins.isEmpty()) {
                while (!partiallyMarkedAndJoins.isEmpty()) {
                    AndJoinConnector_DS andJoin = (AndJoinConnector_DS) partiallyMarkedAndJoins.removeFirst();
                    if (!markedNodes.contains(andJoin)) {
                        markedNodes.add(andJoin);
                        markedArcs.add(andJoin.outputArc);                            
                        currentArcs.add(andJoin.outputArc);
                    }
                }
            }        
        }
        // put all unmarked or and xor join nodes on one last level
        Vector nonLocalNodes = new Vector();
        for (int i = 0; i < orJoinNodes.length; i++)
            if (!markedNodes.contains(orJoinNodes[i]))
                nonLocalNodes.add(orJoinNodes[i]);

        for (int i = 0; i < xorJoinNodes.length; i++)
            if (!markedNodes.contains(xorJoinNodes[i]))
                nonLocalNodes.add(xorJoinNodes[i]);
        if (nonLocalNodes.size() > 0)
            levels.add(nonLocalNodes);

        // nonlocal Nodes 
        nonlocalNodes = new JoinConnector_DS[levels.size()][];
        // for all nonlocal levels
        for (int i = 0; i < nonlocalNodes.length; i++) {
            Vector currentlevel = (Vector) levels.get(i);
            nonlocalNodes[i] = new JoinConnector_DS[currentlevel.size()];
            for (int j = 0; j < currentlevel.size(); j++)
                nonlocalNodes[i][j] = (JoinConnector_DS) currentlevel.get(j);

        }

        // set a transition system
        ts = new TransitionSystem(this);
      }

    
    /**
     * Passes abort and resume through to the transition system.
     */
    public void abort() {
        ts.abort();
    }

    public void resume() {
        ts.resume();
    }
    
    /**
     * Builds the start state from the model's folders: arc i is marked when its link carries at
     * least one folder.
     */
    public void calculateTransitionSystem() throws EPCSimulationException {
        // create an unmarked state
        BitSet bitset = new BitSet(arcs.length);
        // mark arcs that carry at least one folder
        for (int i = 0; i < arcs.length; i++)
            if (arcs[i].modelArc.getFolders() >= 1)
                bitset.set(i);
        currentState = ts.addState(bitset);

        // calculate
        ts.calculate();
    }
    
    /**
     * Reads the start state's two property flags after checkProperties; if flag 1 is false the EPC
     * counts as sound, otherwise flag 0 decides weakly sound.
     */
    public int checkSoundness() {
        ts.checkProperties();
        
        if (!currentState.marking[1])
            return PROP_SOUND;
        if (currentState.marking[0])
            return PROP_WEAKLY_SOUND;

        return PROP_NOT_WEAKLY_SOUND;
    }

    /**
     * Looks up the simulator node for a model node and tests it against currentState.
     */
    public boolean isEnabled(Node modelNode) {
        Node_DS node = (Node_DS) nodeMap.get(modelNode);
        return node.enabled(currentState);
    }
    
    /**
     * Returns false while no transition system exists.
     */
    public boolean isClean() {
        if (ts != null)
            return ts.isClean();
        else
            return false;
    }
    
    public boolean hasContact() {
        return ts.hasContact();
    }
}
