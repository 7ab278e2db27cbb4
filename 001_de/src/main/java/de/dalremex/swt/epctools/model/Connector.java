package de.dalremex.swt.epctools.model;

/**
 * Abstract base class of the connectors (AND, OR, XOR) in the EPC.
 */
public abstract class Connector extends Node {

    /**
     * The firing rules are left to the subclasses.
     */
    public Connector(EPC parent_epc) {
        super(parent_epc);
    }
}
