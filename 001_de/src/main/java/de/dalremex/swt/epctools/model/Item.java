package de.dalremex.swt.epctools.model;

/**
 * Abstract base class of the named items (events and functions) of the EPC. Items have local
 * semantics: they fire like AND.
 */
public abstract class Item extends Node {

    public Item(EPC parent_epc) {
        super(parent_epc);
    }

    /**
     * All three methods delegate to Node's simple rules, so items fire like AND.
     */
    public byte isEnabled() {
        return simpleIsEnabled();
    }

    public byte isInContact() {
        return simpleIsInContact();
    }

    public void computeNextState() {
        simpleNextStateComputation();
    }
}
