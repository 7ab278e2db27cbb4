package de.ixnezo.ebus.epc.metrics.unstructured;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.algorithms.CalculateSubgraphs;
import de.ixnezo.ebus.epc.metrics.util.algorithms.CycleSet;
import de.ixnezo.ebus.epc.metrics.util.algorithms.CycleSets;
import de.ixnezo.ebus.epc.metrics.util.algorithms.Path;
import de.ixnezo.ebus.epc.metrics.util.algorithms.Subgraph;
import de.ixnezo.ebus.epc.metrics.util.io.Log;
import de.ixnezo.ebus.epc.metrics.util.model.ConnectorAND;
import de.ixnezo.ebus.epc.metrics.util.model.ConnectorOR;
import de.ixnezo.ebus.epc.metrics.util.model.ConnectorXOR;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;
import de.ixnezo.ebus.epc.metrics.util.model.Edge;
import de.ixnezo.ebus.epc.metrics.util.model.Event;
import de.ixnezo.ebus.epc.metrics.util.model.Function;
import de.ixnezo.ebus.epc.metrics.util.model.Node;
import de.ixnezo.ebus.epc.metrics.util.model.ProcessInterface;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Metric for calculating the degree a epc-model is unstructured.
 * 
 * The general idea behind the metric is to decide for each split- and each joinconnector, if the controlstructure
 * introduced by the connector is not well structured. We will say, that the connector is unstructed in this case.
 * In the first part we will describe, when a connector is seen as unstructured, in the second part we will describe
 * the implemented algorithm.
 * 
 * How to decide, if a splitconnector is unstructured:
 * We assume, that an epc-model is a regular model. This means, that there is just one startnode and just one endnode and there is
 * no "dead part" in the model, e.g. each node is reachable from the startnode and each node can reach the endnode.
 * Every epc-model can be constructed as an regular model, that has just one endnode and just one startnode, if necessary with
 * additional splits and joins. Note that we will not decide for additional connectornodes, if they are unstructured 
 * or not. It is even necessary, that a connector, that wasn't unstructured in the original model, is not unstructured 
 * in the regular model. 
 * 
 * To decide, if a splitconnector is unstructured, we first introduce some terms:
 * Entrynodes: All joinconnectors in an elementary cycle, that have a path from a node outside the strongly 
 * 			   connected component the cycle belongs to without passing another node of the cycle.
 * 
 * Exitnodes: All splitconnectors in an elemenentary cycle, that have a path to a node outside the strongly connected
 * 			  component the cycle belongs to without passing another node of the cycle.
 * 
 * Backward-step: An edge having a splitconnector as source and the sourcenode and targetnode are part of an
 * 				  elementary cycle, where the splitconnector is an exitnode of.
 * 
 * Forward-step: An edge having a splitconnector as source and the edge is not a backward-step for this splitconnector 
 * 
 * The outgoing edges of a splitconnector s are now divided into forward-steps and backward-steps. s is well structured,
 * if it fits all of the following conditions, otherwise it is unstructured:
 * 
 * 1. If s has more than one forward-edge, there exists just one joinconnector, that is reachable from s on at least 2 different paths, that
 *    start with a forward-edge and are not overlapping (except s and the joinconnector itself)
 * 2. If condition 1 is true, e.g. there is just one joinconnector j that fulfills the condition, j must even fulfill the following conditions:
 *    2a. j has the same type as s, e.g. if s is XOR even j must be XOR etc.
 *    2b. There is no path from the startnode to j, that doesn't contain s
 *    2c. There is no path from j to j, that doesn't contain s
 * 3. If s has one or more backward-edges, s must be a XOR-connector
 * 4. If s has more than one backward-edge, there exists just one join, that is reachable from s on at least 2 different paths, that
 *    start with a backward-edge and that are not overlapping (except s and the joinconnector itself)
 * 5. If condition 4 is true, e.g. there is just one joinconnector j that fulfills the condition, j must be of type XOR
 * 6. All elementary cycles, where s is an exitnode of, have no further exitnodes
 * 7. All elementary cycles, where s is an exitnode of, have just one entrynode 
 * 8. All elementary cycles, where s is an exitnode of, have the same entrynode 
 * 9. The entrynode of all elementary cycles, where s is an exitnode of, must be of type XOR
 * 
 * We don't want only to decide for a splitconnector, if it is unstructured or not, but even for a joinconnector.
 * For this we build the inverse model of the original model. This means, we change the direction of each edge, e.g.
 * the source of an edge becomes the target and the target becomes the source. Now splitconnectora in the original
 * model become joins in the inverse model and joins in the original model become splits in the inverse model. T
 * hen we decide in the same way as for the original model, if a splitconnector is well structured or not.
 * 
 * The total complexity of a model is calculated as:
 * 
 * UC(M) = number of unstructured splitconnectors in M + number of unstructured splitconnectors in the inverse model of M
 * 
 * If a model is not a regular model, just the splitconnectors of the original model and the inverse model of the 
 * original are checked, if they are unstructured.
 * 
 * 
 * The implementation is a bit different than we described above. We don't build a regular epc-model, but use the 
 * original model.
 * First of all for each splitconnector 's' the subgraph of it is calculated in the same way as for the metric NestingLevel.
 * This works in the following way:
 * 
 * All possible outgoing paths starting with 's' are expanded. If a path contains a cycle or reaches an endnode, the path is 
 * completly expanded. If there are nodes, that are part of every path from 's' to an endnode, these nodes are called 'lower bounds of s'.
 * One of these nodes ('greatest lower bound of s') is reached in the paths before all other 'lower bounds'. There doesn't need to
 * exist a 'lower bound'-node for 's', for example if there are more than one endnodes reachable from 's' and the nodes of the paths
 * from 's' to the endnodes are all different (except 's' itself).
 * After trying to find a 'greatest lower bound' of 's', a subgraph (SCOPE(s)) is build in the following way:
 * - if there exists a 'greatest lower bound' of 's', all nodes that are reachable from 's' without passing the 
 * 	 'greatest lower bound' are part of the subgraph and all edges between these nodes.
 * - if there doesn't exist a 'greatest lower bound', all nodes that are reachable from 's' are part of the subgraph and all edges
 *    between these nodes
 * 
 * After this even all elementary cycles of the model are calculated. Now it is calculated for each splitconnector 's' and its subgraph, 
 * if it is unstructured, in the following way:
 * 1. The outgoing edges of 's' are checked, if they are forward- and/or backward-edges. In difference to the description above a edge
 *    can be forward- and backward-edge at the same time.
 *    A forward-edge in this context is an edge, that has a cyclefree-path to the 'greatest lower bound' of the subgraph of 's' or
 *    to an endnode, if there is no greatest lower bound. 
 * 2. If there is no forward-edge, an exception is thrown, as there is a ''dead part'' in the model.
 * 3. If an edge is forward- and backward-edge at the same time, 's' is seen as unstructured. This is the same as condition 6 in the description
 *    above, as an edge that is forward- and backward-edge atthe same time has more than one exitnode.
 * 4. Now the forward-edges are checked:
 * 	  4a. If there is just one forward-edge, there is nothing more to check
 *    4b. If there are more than one joinconnectors reachable as described above in condition 1, 's' is unstructured.
 * 	  4c. If there is just one joinconnector reachable as described above in condition 1, it must be the 'greatest lower bound' 
 * 		  of the subgraph of 's' and it must have the same type as 's'
 * 	  4d. Now it is checked, if there is an edge, where the target is part of any path starting with a forward-edge and the source is not
 * 		  part of any path starting with a forward-edge
 * 5. Now the backward-edges are checked:
 *    5a. If there is more than one backward-edge, condition 4 and 5 as described above are checked
 * 	  5b. If there is at least one backward-edge, 's' must be of type XOR
 * 	  5c. Now it is checked, if there is just one entrynode for all the elementary cycles where 's' is an exitnode of
 * 		  and if this entrynodeis of type XOR (conditions 7-9 above)
 * 
 * All this is checked for each splitconnector of the original model and the inverse model of the original.
 * 
 */
public class Unstructured extends AbstMetric {

	private static final String NAME = "Unstructured";
	private static final String DESCRIPTION = "Metric for calculating the degree a epc-model is unstructured.\n\nThe general idea behind the metric is to decide for each split- and each joinconnector, if the controlstructure introduced by the connector is not well structured. We will say, that the connector is unstructed in this case. In the first part we will describe, when a connector is seen as unstructured, in the second part we will describe the implemented algorithm.\n\nHow to decide, if a splitconnector is unstructured: We assume, that an epc-model is a regular model. This means, that there is just one startnode and just one endnode and there is no 'dead part' in the model, e.g. each node is reachable from the startnode and each node can reach the endnode. Every epc-model can be constructed as an regular model, that has just one endnode and just one startnode, if necessary with additional splits and joins. Note that we will not decide for additional connectornodes, if they are unstructured or not. It is even necessary, that a connector, that wasn't unstructured in the original model, is not unstructured in the regular model.\n\nTo decide, if a splitconnector is unstructured, we first introduce some terms:\nEntrynodes: All joinconnectors in an elementary cycle, that have a path from a node outside the strongly connected component the cycle belongs to without passing another node of the cycle.\n\nExitnodes: All splitconnectors in an elemenentary cycle, that have a path to a node outside the strongly connected component the cycle belongs to without passing another node of the cycle.\n\nBackward-step: An edge having a splitconnector as source and the sourcenode and targetnode are part of an elementary cycle, where the splitconnector is an exitnode of.\n\nForward-step: An edge having a splitconnector as source and the edge is not a backward-step for this splitconnector\n\nThe outgoing edges of a splitconnector s are now divided into forward-steps and backward-steps. s is well structured, if it fits all of the following conditions, otherwise it is unstructured:\n\n1. If s has more than one forward-edge, there exists just one joinconnector, that is reachable from s on at least 2 different paths, that start with a forward-edge and are not overlapping (except s and the joinconnector itself)\n2. If condition 1 is true, e.g. there is just one joinconnector j that fulfills the condition, j must even fulfill the following conditions:\n2a. j has the same type as s, e.g. if s is XOR even j must be XOR etc.\n2b. There is no path from the startnode to j, that doesn't contain s\n2c. There is no path from j to j, that doesn't contain s\n3. If s has one or more backward-edges, s must be a XOR-connector\n4. If s has more than one backward-edge, there exists just one join, that is reachable from s on at least 2 different paths, that start with a backward-edge and that are not overlapping (except s and the joinconnector itself)\n5. If condition 4 is true, e.g. there is just one joinconnector j that fulfills the condition, j must be of type XOR\n6. All elementary cycles, where s is an exitnode of, have no further exitnodes\n7. All elementary cycles, where s is an exitnode of, have just one entrynode\n8. All elementary cycles, where s is an exitnode of, have the same entrynode\n9. The entrynode of all elementary cycles, where s is an exitnode of, must be of type XOR\n\nWe don't want only to decide for a splitconnector, if it is unstructured or not, but even for a joinconnector. For this we build the inverse model of the original model. This means, we change the direction of each edge, e.g. the source of an edge becomes the target and the target becomes the source. Now splitconnectora in the original model become joins in the inverse model and joins in the original model become splits in the inverse model. Then we decide in the same way as for the original model, if a splitconnector is well structured or not.\n\nThe total complexity of a model is calculated as:\n\nUC(M) = number of unstructured splitconnectors in M + number of unstructured splitconnectors in the inverse model of M\n\nIf a model is not a regular model, just the splitconnectors of the original model and the inverse model of the original are checked, if they are unstructured.\n\n\nThe implementation is a bit different than we described above. We don't build a regular epc-model, but use the original model.\nFirst of all for each splitconnector 's' the subgraph of it is calculated in the same way as for the metric NestingLevel. This works in the following way:\n\nAll possible outgoing paths starting with 's' are expanded. If a path contains a cycle or reaches an endnode, the path is completly expanded. If there are nodes, that are part of every path from 's' to an endnode, these nodes are called 'lower bounds of s'. One of these nodes ('greatest lower bound of s') is reached in the paths before all other 'lower bounds'. There doesn't need to exist a 'lower bound'-node for 's', for example if there are more than one endnodes reachable from 's' and the nodes of the paths from 's' to the endnodes are all different (except 's' itself).\nAfter trying to find a 'greatest lower bound' of 's', a subgraph (SCOPE(s)) is build in the following way:\n- if there exists a 'greatest lower bound' of 's', all nodes that are reachable from 's' without passing the 'greatest lower bound' are part of the subgraph and all edges between these nodes.\n- if there doesn't exist a 'greatest lower bound', all nodes that are reachable from 's' are part of the subgraph and all edges between these nodes\n\nAfter this even all elementary cycles of the model are calculated. Now it is calculated for each splitconnector 's' and its subgraph, if it is unstructured, in the following way:\n1. The outgoing edges of 's' are checked, if they are forward- and/or backward-edges. In difference to the description above a edge can be forward- and backward-edge at the same time. A forward-edge in this context is an edge, that has a cyclefree-path to the 'greatest lower bound' of the subgraph of 's' or to an endnode, if there is no greatest lower bound.\n2. If there is no forward-edge, an exception is thrown, as there is a ''dead part'' in the model.\n3. If an edge is forward- and backward-edge at the same time, 's' is seen as unstructured. This is the same as condition 6 in the description above, as an edge that is forward- and backward-edge atthe same time has more than one exitnode.\n4. Now the forward-edges are checked:\n4a. If there is just one forward-edge, there is nothing more to check\n4b. If there are more than one joinconnectors reachable as described above in condition 1, 's' is unstructured.\n4c. If there is just one joinconnector reachable as described above in condition 1, it must be the 'greatest lower bound' of the subgraph of 's' and it must have the same type as 's'\n4d. Now it is checked, if there is an edge, where the target is part of any path starting with a forward-edge and the source is notpart of any path starting with a forward-edge\n5. Now the backward-edges are checked:\n5a. If there is more than one backward-edge, condition 4 and 5 as described above are checked\n5b. If there is at least one backward-edge, 's' must be of type XOR\n5c. Now it is checked, if there is just one entrynode for all the elementary cycles where 's' is an exitnode of and if this entrynodeis of type XOR (conditions 7-9 above)\n\nAll this is checked for each splitconnector of the original model and the inverse model of the original.";
						
	
	public Unstructured() {
		this.setMetricName(NAME);
		this.setMetricDescription(DESCRIPTION);
	}
	
	
	
	public MetricResult calculateMetric(EPCModel epc) throws MetricException {
		int result = 0;
		// The inverse model reverses every edge, so joins of the original become splits here;
		// counting its unstructured splits is how the original joins get judged.
		EPCModel inverseEPC = constructInverseModel(epc);
		
		// The result is the sum of both directions, e.g. 2 unstructured splits in the original
		// plus 1 in the inverse model gives 3.
		result = calculateUnstructuredSplits(epc);
		result += calculateUnstructuredSplits(inverseEPC);
		
		
		return new MetricResult(result,this);
	}
	
	
	
	
	/**
	 * Counts the splitconnectors of one model that fail checkSplitConnector; each subgraph from
	 * CalculateSubgraphs is rooted at one split, so every split is counted at most once.
	 */
	private int calculateUnstructuredSplits(EPCModel epc) throws MetricException {
		int result = 0;
		CalculateSubgraphs cs = new CalculateSubgraphs(epc);
		CycleSets csets = new CycleSets(epc);
		// The cycle sets are computed once per model and shared by every split check, since they
		// do not depend on the split.
		Set cycleSets = csets.getCycleSets();
		
		
		Vector subgraphs = cs.getSubgraphs();
		for(int i = 0; i < subgraphs.size(); i++){
			Subgraph subgraph = (Subgraph) subgraphs.get(i);
			if(!checkSplitConnector(subgraph,epc,cycleSets)){
				result++;
			}
		}
		return result;
	}
	
	
	
	/**
	 * Returns true only if the split of this subgraph passes, in order, the dead-part test, the
	 * forward/backward overlap test, the forward-edge checks and the backward-edge checks; the
	 * first failing test decides.
	 */
	private boolean checkSplitConnector(Subgraph subgraph,EPCModel epcModel, Set cycleSets) throws MetricException {
		
		Set backwardEdges;
		
		Set forwardEdges = getForwardEdges(subgraph);
		backwardEdges = getBackwardsEdges(subgraph);
		

		// Every split reachable to an end or its glb must have at least one acyclic path, so an
		// empty forward set means part of the model cannot finish; this aborts the whole metric
		// rather than counting the split.
		if(forwardEdges.size() == 0){
			if(Log.DEBUG) Log.printDebug("No forward-edge exists (dead part)");
			throw new MetricException("Model has dead part");
		}
		
		//Now we check if an edge goes twice out of the splitconnector (forward+backward-edge)
		for(Iterator i = forwardEdges.iterator();i.hasNext();){
			Edge edge = (Edge) i.next();
			if(backwardEdges.contains(edge)){
				if(Log.DEBUG) Log.printDebug("Edge is forward and backward edge");
				return false;
			}
		}
	
		//If were are here, there is no edge that is forward- and backward-Edge
		
		//now we will check the forward-edges:
		if(!checkForwardEdges(subgraph,forwardEdges,epcModel)){
			return false;
		}

		

		//Now it will be checked, if the backward-edges are valid
		
		if(!checkBackwardEdges(subgraph,backwardEdges,epcModel,cycleSets)){
			return false;
		}

		//If we reached this, the connector is structured
		return true;
	}
	
	/**
	 * The node returned by getGUBNode is the split itself. With no backward edges this always
	 * passes; otherwise the correlation join, the split and the single shared entrynode must all
	 * be XOR.
	 */
	private boolean checkBackwardEdges(Subgraph subgraph, 
									   Set backwardEdges,
									   EPCModel epcModel,
									   Set cycleSets){
		Node split = subgraph.getGUBNode();
		
		//If there are no backward-edges, all is ok
		if(backwardEdges.size() == 0) return true;
		
		//There is existing at least one backward-edge 
		//ALL connectors sre of type XOR
		Set joins = getJoins(backwardEdges,subgraph,epcModel);
		// Two or more joins reached on non-overlapping paths from different backward edges mean
		// the loop has no single merge point.
		if(joins.size() > 1){
				if(Log.DEBUG) Log.printDebug("More than one correlation join");
				return false;
		}
		if(joins.size() > 0){
			//There is exatly one correlation-join
			Node correlationJoin = (Node) joins.iterator().next();
			// The type codes used in this class are 1 event, 2 function, 3 OR, 4 AND, 5 XOR, 6
			// process interface, as in constructInverseModel.
			if(correlationJoin.getType() != Node.TYPE_XOR){ //5 = XOR
				if(Log.DEBUG) Log.printDebug("Type of correlation join not XOR");
				return false;
			}
		}
		
		//If we reached this we checked if there is just one join that is valid
		//so we have to check the split:
		
		//Type of the split must be XOR
		if(split.getType() != Node.TYPE_XOR){
			if(Log.DEBUG) Log.printDebug("Type of splitconnector not XOR");
			return false;
		}
		
		//Now we have to check, if possible all elementary cycles the split belongs to:
		//1. There is just one entrynode for all cycles
		//2. The entrynode is of type XOR
		Vector relevantCycleSets = new Vector();
		// Each element of cycleSets is itself a set; only its first CycleSet is inspected, and it
		// counts when its cycle nodes contain the split.
		for(Iterator i = cycleSets.iterator();i.hasNext();){
			Set next = (Set) i.next();
			CycleSet cycleSet = (CycleSet) next.iterator().next();
			if(cycleSet.getCycleNodes().contains(split)){
				relevantCycleSets.add(cycleSet);
			}
		}
		// The entrynode must be the very same object across all relevant cycles, compared by
		// reference, not merely the same type.
		Node entryNode = null;
		for(int i = 0; i < relevantCycleSets.size(); i++){
			CycleSet cycleSet = (CycleSet) relevantCycleSets.get(i);
			Set entryNodes = cycleSet.getEntryNodes();
			if(entryNodes.size() != 1){ //1. There is not exactly one entrynode
				if(Log.DEBUG) Log.printDebug("More than one entrynode in cycle");
				return false;
			}
			Node node = (Node) entryNodes.iterator().next();
			if(entryNode == null)
				entryNode = node;
			else{
				if(entryNode != node){//1. The cycles have different entrynodes
					if(Log.DEBUG) Log.printDebug("Different entrynodes in cycles");
					return false;
				}
			}
		}
		//test if the entrynode is of type XOR
		if(entryNode.getType() != Node.TYPE_XOR){
			if(Log.DEBUG) Log.printDebug("Type of entrynode not XOR");
			return false;
		}
		
		
		return true;
	}
	
	/**
	 * A single forward edge needs no merge and passes at once. With several, at most one
	 * correlation join may exist, a glb must exist if a join exists, the glb must share the
	 * split's type, and the region reached by forward paths may be entered only through the split.
	 */
	private boolean checkForwardEdges(Subgraph subgraph,Set forwardEdges,EPCModel epcModel){
		Node glbNode = subgraph.getGLBNode();
		
		if(forwardEdges.size() == 1){
			return true;
		}
		//We now check possible correlation-joins
		Set joins = getJoins(forwardEdges,subgraph,epcModel);
		if(joins.size() > 1){
				if(Log.DEBUG) Log.printDebug("More than one correlation join");
				return false;
		}
		// The glb, not the join found in getJoins, is the node whose type is compared; the join
		// set only serves to count joins and to reject a join without a glb.
		Node correlationJoin = glbNode;
		if(correlationJoin == null){
			if(joins.size() > 0){
				if(Log.DEBUG) Log.printDebug("No glb-node, but a correlation-join");
				return false;
			}
		}
		else //testing type != type split
			if(correlationJoin.getType() != subgraph.getGUBNode().getType()){
				if(Log.DEBUG) Log.printDebug("Type of correlation-join/glb != type split");
				return false;
		}
		
		//now we have just to test, if there is a edge that has a source
		//that is not on any path from a forward-edge and a target, that is on a
		//path from a forward-edge
		Set nodes = new HashSet();
		for(Iterator i = subgraph.getPaths().iterator();i.hasNext();){
			Path path = (Path) i.next();
			for(Iterator k = forwardEdges.iterator();k.hasNext();){
				Edge edge = (Edge) k.next();
				Node target = edge.getTarget();
				if(path.getPathNodes().contains(target)){
					nodes.addAll(path.getPathNodes());
				}
			}
		}
		for(Iterator i = nodes.iterator(); i.hasNext();){
			Node node = (Node) i.next();
			// The split itself is skipped because its own incoming edges come from outside the
			// region by design.
			if(node == subgraph.getGUBNode()) continue;
			Vector incomingEdges = node.getIncomingConnections();
			for(int k = 0; k < incomingEdges.size(); k++){
				Edge edge = (Edge) incomingEdges.get(k);
				Node source = edge.getSource();
				// An edge entering this region from a node outside it means control can join the
				// block without passing the split, so the split is unstructured.
				if(!nodes.contains(source)){
					if(Log.DEBUG) Log.printDebug("Incoming edge to node on forward-edge path, not part of scope of split");
					return false;
				}
			}
		}
		
		return true;
	}
	
	
	
	/**
	 * Returns join connectors where two paths starting with different given edges first meet.
	 * Fewer than two edges can form no pair, so the set is empty.
	 */
	private Set getJoins(Set edges,Subgraph subgraph,EPCModel epcModel){
		HashSet joins = new HashSet();
		HashMap pathEdgeMap = new HashMap();
		if(edges.size() < 2) return joins; //If there is just one edge, there are 
			                               //no correlation joins
		
		Vector paths = new Vector();
		paths.addAll(subgraph.getPaths());
		
		for(Iterator i = edges.iterator(); i.hasNext();){
			Edge edge = (Edge) i.next();
			Node target = edge.getTarget();
			// Only the first path whose second node is the edge target is mapped to that edge,
			// because of the break; other paths from the same edge are ignored.
			for(int k = 0; k < paths.size(); k++){
				Path path = (Path) paths.get(k);
				if(path.getPathNodes().size() > 1){
					Node secondNode = (Node) path.getPathNodes().get(1);
					if(secondNode == target){ //If the second node of the path is the
											  //taregt of the edge, it is a path coming from the edge
						pathEdgeMap.put(path,edge);
						break;
					}
				}
			}
		}
		for(int i = 0; i < paths.size(); i++){
			Path path = (Path) paths.get(i);
			if(pathEdgeMap.containsKey(path)){//e.g. there is a path that starts with an edge-target
				
				// The inner loop starts at i, so each pair of mapped paths is compared once; a
				// path paired with itself has the same edge and is skipped.
				for(int k = i; k < paths.size(); k++){
					Path otherPath = (Path) paths.get(k);
					if(pathEdgeMap.containsKey(otherPath)){//If the tows paths are coming from
														   //different edges that must test, if
														   //there is a join in the paths,
														   //e.g. the two paths are not overlapping
						if(pathEdgeMap.get(path) != pathEdgeMap.get(otherPath)){
							// Scanning from index 1 skips the split; only the first join on this
							// path that also lies on the other path is added, so later shared
							// joins of the same pair are not counted.
							for(int j = 1; j < path.getPathNodes().size(); j++){
								Node node = (Node) path.getPathNodes().get(j);
								//node is join, that is part of the other path
								if(epcModel.getJoinConnectors().contains(node) &&
								   otherPath.containsNode(node) 
								){
									joins.add(node); //add it to the joins
									break;
								}
							}
						}
					}
				}					
			}
		}
		
		
		
		
		return joins;
	}
	
	
	/**
	 * An outgoing edge is forward when at least one acyclic subgraph path continues through its
	 * target; duplicates collapse in the set.
	 */
	private Set getForwardEdges(Subgraph subgraph){
		HashSet forwardEdges = new HashSet();
		Node splitConnector = subgraph.getGUBNode();
		Vector outgoingConnections = splitConnector.getOutgoingConnections();
		for(Iterator i = outgoingConnections.iterator();i.hasNext();){
			Edge edge = (Edge) i.next();
			Node target = edge.getTarget();
			for(Iterator k = subgraph.getPaths().iterator();k.hasNext();){
				Path path = (Path) k.next();
				if(path.getPathNodes().size() > 1){
					Node successor = (Node) path.getPathNodes().get(1);
					if(target == successor){
						if(!path.isCycle()){
							forwardEdges.add(edge);
						}
						
					}
				}
			}
		}

		return forwardEdges;
	}
	
	
	/**
	 * An outgoing edge is backward when a cyclic path through its target ends again at the split
	 * itself; cycles closing at another node do not count.
	 */
	private Set getBackwardsEdges(Subgraph subgraph){
		HashSet backwardEdges = new HashSet();
		Node splitConnector = subgraph.getGUBNode();
		Vector outgoingConnections = splitConnector.getOutgoingConnections();
		for(Iterator i = outgoingConnections.iterator();i.hasNext();){
			Edge edge = (Edge) i.next();
			Node target = edge.getTarget();
			for(Iterator k = subgraph.getPaths().iterator();k.hasNext();){
				Path path = (Path) k.next();
				if(path.getPathNodes().size() > 1){
					Node successor = (Node) path.getPathNodes().get(1);
					if(target == successor){
						if(path.isCycle() && 
						   path.getPathNodes().lastElement() == splitConnector){
							backwardEdges.add(edge);
						}
					}
				}
			}
		}

		return backwardEdges;
	}
	
	/**
	 * Copies each node by id, name and type into fresh objects and rebuilds each edge with source
	 * and target swapped, keeping the edge id and a new empty vector.
	 */
	private EPCModel constructInverseModel(EPCModel epcModel){
		EPCModel inverseModel = new EPCModel("");
		HashMap nodeMapping = new HashMap();
		
		//Now building the nodes of the inverse model, the instances are stored in a hashmap in order to
		//connect the new nodes with the new edges
		
		for(Iterator i = epcModel.getNodes().iterator(); i.hasNext();){
			Node node = (Node) i.next();
			Node newNode = null;
			if(node.getType() == Node.TYPE_EVENT){ //event
				newNode = new Event(node.getId(),node.getName());
				inverseModel.addNode(newNode);
			}
			else if(node.getType() == Node.TYPE_FUNCTION){ //function
				newNode = new Function(node.getId(),node.getName());
				inverseModel.addNode(newNode);
			}
			else if(node.getType() == Node.TYPE_PROCESS_INTERFACE){ //process interface
				newNode = new ProcessInterface(node.getId(),node.getName());
				inverseModel.addNode(newNode);
			}
			else if(node.getType() == Node.TYPE_AND){ //AND
				newNode = new ConnectorAND(node.getId(),node.getName());
				inverseModel.addNode(newNode);
			}
			else if(node.getType() == Node.TYPE_OR){ //OR
				newNode = new ConnectorOR(node.getId(),node.getName());
				inverseModel.addNode(newNode);
			}
			else if(node.getType() == Node.TYPE_XOR){ //XOR
				newNode = new ConnectorXOR(node.getId(),node.getName());
				inverseModel.addNode(newNode);
			}
			// A node with a type outside 1 to 6 maps to null here, and an edge touching it would
			// then fail when the reversed edge is attached.
			nodeMapping.put(node,newNode);
		}
		
		//Now the edges
		for(Iterator i = epcModel.getEdges().iterator();i.hasNext();){
			Edge edge = (Edge) i.next();
			Node source = edge.getSource();
			Node target = edge.getTarget();
			// Swapping the mapped ends is the actual inversion: the old source becomes the new
			// target and the old target the new source.
			Node newTarget = (Node) nodeMapping.get(source);
			Node newSource = (Node) nodeMapping.get(target);
			Edge newEdge = new Edge(newSource,newTarget,edge.getId(),new Vector());
			newTarget.addIncomingConnection(newEdge);
			newSource.addOutgoingConnection(newEdge);
			inverseModel.addEdge(newEdge);
		}
		return inverseModel;
	}
	

}
