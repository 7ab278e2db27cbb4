package de.dalremex.swt.epctools.model;

/**
 * This is the implementation of the AND-Connector node in the EPC
 */
public class AndConnector extends Connector {

    /**
     * AND uses the simple rules of Node, like events and functions.
     */
    public AndConnector(EPC parent_epc) {
        super(parent_epc);
    }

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
