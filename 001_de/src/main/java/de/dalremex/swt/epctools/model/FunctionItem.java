package de.dalremex.swt.epctools.model;

/**
 * This is the implementation of the function node in the EPC. A function can be marked as
 * process interface.
 */
public class FunctionItem extends Item {
    /**
     * EPC.getExactCopy copies this flag. FunctionFigure draws a process interface as two stacked
     * rectangles.
     */
    private boolean m_process_interface = false;

    public FunctionItem(EPC parent_epc) {
        super(parent_epc);
    }

    public boolean isProcessInterface() {
        return m_process_interface;
    }

    public void setProcessInterface(boolean process_interface) {
        m_process_interface = process_interface;
    }
}
