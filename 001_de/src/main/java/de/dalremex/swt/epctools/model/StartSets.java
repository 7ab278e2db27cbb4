package de.dalremex.swt.epctools.model;

import de.dalremex.swt.epctools.model.tools.ModelListener;

import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps the start sets a user picked, each a subset of the EPC's possible start sets, and
 * re-checks them whenever the EPC reports a structure change.
 */
public class StartSets implements ModelListener {
    /**
     * The epc which uses one instance of this class.
     */
    private EPC epc = null;

    /**
     * A vector which contains all startSets.
     */
    private Vector startSets = null;

    /**
     * A vector which contains all possible start sets.
     */
    private Vector possibleStartSets = null;

    /**
     * Creates a new instance.
     * @param epc The epc which uses this start set managment.
     */
    public StartSets(EPC epc){
        this.epc = epc;
        // Registering here means every structure change re-runs the calculation and drops start
        // sets that are no longer possible.
        epc.addListener(this);
        startSets = new Vector();
        // Computed once up front so acceptStartSet always has a list to compare against.
        calculatePossibleStartSets();
    }

    /**
     * Only MSG_STRUCTURE_CHANGED is handled; any other message leaves both lists as they are.
     */
    public void getMessage(int msg_id){
        if(msg_id == MSG_STRUCTURE_CHANGED){
            calculatePossibleStartSets();

            // check if the startsets are still possible
            Iterator iter = startSets.iterator();
            while(iter.hasNext()){
                Vector ti = (Vector)iter.next();
                // Compared unordered, as addStartSet does, so the node order does not matter.
                if(!acceptStartSet(ti))
                    iter.remove();
            }
        }
    }

    /**
     * A set matching an existing one by size and members is not added twice. The method returns
     * true when the set is accepted and false when it is not a possible start set.
     */
    public boolean addStartSet(Vector startSet){
        if(acceptStartSet(startSet)){
            boolean contained = false;

            // startSet contained?
            for(int i=0;i<startSets.size();i++){
                Vector sSet = (Vector)startSets.get(i);
                // Sets are compared as unordered collections: equal size and every node of one
                // contained in the other. For example, {A,B} matches {B,A}.
                if(sSet.size() == startSet.size()){
                    contained = true;

                    // every element of sSet in startSet
                    for(int k=0;k<sSet.size();k++){
                        Node n = (Node)sSet.get(k);
                        if(!startSet.contains(n))
                        {
                            contained = false;
                            break;
                        }
                    }
                }
                if(contained)
                    break;
            }
            if(!contained)
                startSets.add(startSet);
            return true;
        }
        return false;
    }

    public boolean containsStartSet(Vector startSet){
        boolean contained = false;
        for(int i=0;i<startSets.size();i++){
            Vector sSet = (Vector)startSets.get(i);
            if(sSet.size() == startSet.size()){
                contained = true;
                for(int k=0;k<sSet.size();k++){
                    Node n = (Node)sSet.get(k);
                    if(!startSet.contains(n))
                    {
                        contained = false;
                        break;
                    }
                }
            }
            if(contained)
                return true;
        }
        return false;
    }

    /**
     * Returns a list of possible startsets.
     * @return A vector of all possible StartSets
     */
    public Vector getPossibleStartSets(){
        return possibleStartSets;
    }

    /**
     * Returns a list of all defined startsets.
     * @return A vector of StartSets.
     */
    public Vector getStartSets(){
        return startSets;
    }

    /**
     * A set is acceptable only if it equals, in the same unordered sense, one of the computed
     * possible start sets. The empty set never matches, because empty sets are left out of the
     * possible sets.
     */
    private boolean acceptStartSet(Vector startSet){
        for(int i=0;i<possibleStartSets.size();i++){
            boolean found = false;
            Vector possibleStartSet = (Vector)possibleStartSets.get(i);
            if(possibleStartSet.size() == startSet.size()){
                found = true;
                for(int k=0;k<possibleStartSet.size();k++){
                    Node n = (Node)possibleStartSet.get(k);
                    if(!startSet.contains(n))
                    {
                        found = false;
                        break;
                    }
                }
            }
            if(found)
                return true;
        }
        return false;
    }

    /**
     * A start node has no incoming and exactly one outgoing connection, and is either type 1 or a
     * type 2 function that is a process interface. Every non-empty subset of these nodes is a
     * possible start set, so n nodes give 2^n - 1 sets.
     */
    private void calculatePossibleStartSets(){
        possibleStartSets = new Vector();
        Vector startNodes = new Vector();

        // find all possible nodes which can starts a start set
        Vector nodes = epc.getNodes();
        for(int i=0;i<nodes.size();i++){
            Node node = (Node)nodes.get(i);
            if(node.getIncomingConnections().size() == 0 &&
                    node.getOutgoingConnections().size() == 1){
                if(node.getType() == Node.TYPE_EVENT){
                    startNodes.add(node);
                }else if(node.getType() == Node.TYPE_FUNCTION){

                    FunctionItem fi = (FunctionItem)node;
                    if(fi.isProcessInterface()) // Node is only a Startset if it is a processinterface
                        startNodes.add(node);
                }
            }
        }

        Vector subsets = calculateStartSets(startNodes);
        Iterator iter = subsets.iterator();
        while(iter.hasNext()){
            Vector ts = (Vector)iter.next();
            // The empty subset is skipped.
            if(ts.size() > 0){
                boolean inserted = false;

                // sort start sets
                for(int i=0;i<possibleStartSets.size();i++){
                    Vector currentPos = (Vector)possibleStartSets.get(i);
                    // Insertion keeps the list ordered by ascending size, and sets of equal size
                    // stay in the order they were generated.
                    if(ts.size()<currentPos.size())
                    {
                        possibleStartSets.add(i,ts);
                        inserted = true;
                        break;
                    }
                }
                if(!inserted)
                    possibleStartSets.add(ts);
            }
        }
    }

    // Builds the power set of the given nodes; consumes the passed vector.
    private Vector calculateStartSets(Vector nodes){
        Vector result = new Vector();

        // Base case: the power set of an empty set holds only the empty set.
        if(nodes.isEmpty()){
            result.add(new Vector());
            return result;
        }

        Object o = nodes.firstElement();
        nodes.remove(o);

        // Each subset of the remaining nodes is emitted twice, once without and once with o, so
        // the result doubles at each level. Three nodes give eight subsets.
        Vector subset = calculateStartSets(nodes);
        Iterator iter = subset.iterator();
        while(iter.hasNext()){
            Vector ts = (Vector)iter.next();
            Vector ts2 = new Vector();
            ts2.addAll(ts);
            ts2.add(o);
            result.add(ts);
            result.add(ts2);
        }

        return result;
    }

}
