package de.dalremex.swt.epctools.model;

/**
 * This is the implementation of the event node in the EPC
 */
public class EventItem extends Item {

    /**
     * An event adds nothing to Item; EventFigure draws it.
     */
    public EventItem(EPC parent_epc) {
        super(parent_epc);
    }
}
