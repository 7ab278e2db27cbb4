package de.dalremex.swt.epctools.model.tools;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Hands out unique integer ids. Ids up to max_id that were explicitly added are stored in
 * id_vector.
 */
public class ModelIdManager {
    private int max_id = 0;
    private Vector id_vector = new Vector();

    public ModelIdManager() {
    }

    /**
     * addId adds an existing id to the id manager.
     *
     * @param id int
     * @return boolean True if the id was added or false if there is an id conflict.
     */
    public boolean addId(int id){
        // Any id at or below max_id may already be taken, so it is checked against the recorded
        // ids.
        if(id<=max_id){
            boolean avail = true;
            for(Enumeration e = id_vector.elements(); e.hasMoreElements();){
                if((new Integer(id)).equals(e.nextElement())){
                    avail = false;
                    break;
                }
            }
            if(avail){
                //Id is available
                id_vector.add(new Integer(id));
                return true;
            }else{
                //Id is not available
                return false;
            }
        }else{
            //Id is always available ((id > max_id))
            max_id = id;
            return true;
        }
    }

    /**
     * Generates an available id.
     *
     * @return int The new id.
     */
    public int getNewId(){
        // Once max_id reaches Integer.MAX_VALUE, ids are picked at random with up to 16777216
        // attempts. If all attempts fail, a conflicting id is still returned.
        if(max_id >= Integer.MAX_VALUE){
            int i = 0, id = 0;
            for(; !addId(id = (int)(Math.random() * Integer.MAX_VALUE)) && i < 16777216; i++){}
            if(i >= 16777216){
                System.out.println("Id set overflow");
            }
            return id;
        }else
            return ++max_id;
    }

    /**
     * Resets this id manager to its default values.
     */
    public void reset(){
        max_id = 0;
        id_vector = new Vector();
    }
}
