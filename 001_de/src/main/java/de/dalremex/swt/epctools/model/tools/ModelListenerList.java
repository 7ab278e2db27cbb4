package de.dalremex.swt.epctools.model.tools;

import java.util.Iterator;
import java.util.Vector;

public class ModelListenerList extends Vector{
	private static final long serialVersionUID = 1;

    /**
     * Empty constructor.
     */
    public ModelListenerList() {
    }

    /**
     * Sends a message to all objects in the ModelListenerList.
     * @param msg_id The message to send
     */
    public void sendMessage(int msg_id){
        // The loop runs over a snapshot, so listeners may add or remove listeners while a message
        // is being delivered without causing a ConcurrentModificationException.
        Vector copy = new Vector(this);
        for(Iterator e = copy.iterator(); e.hasNext();){
            ((ModelListener)e.next()).getMessage(msg_id);
        }
    }

    public void addListener(ModelListener obj){
        // Duplicates are not prevented, so a listener added twice receives every message twice.
        add(obj);
    }

    public void removeListener(ModelListener obj){
        remove(obj);
    }
}
