package de.dalremex.swt.epctools.model.tools;

import java.util.Vector;

/**
 * A list wrapper that calls onChange after every add or remove. Reads do not trigger it.
 */
public class FeedbackList {
    Vector m_vector = new Vector();

    public Object get(int index){
        return m_vector.get(index);
    }

    public int size(){
        return m_vector.size();
    }

    public void add(int index, Object obj){
        m_vector.add(index, obj);
        onChange();
    }

    public boolean add(Object obj){
        boolean b = m_vector.add(obj);
        onChange();
        return b;
    }

    public boolean remove(Object obj){
        boolean b = m_vector.remove(obj);
        onChange();
        return b;
    }

    public Object remove(int index){
        Object obj = m_vector.remove(index);
        onChange();
        return obj;
    }

    /**
     * onChange is called whenever the list changes in any form.
     */
    public void onChange(){

    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onAdd(){

    }

    /**
     * The opposite to onAdd
     * @see #onAdd
     */
    public void onRemove(){

    }
}
