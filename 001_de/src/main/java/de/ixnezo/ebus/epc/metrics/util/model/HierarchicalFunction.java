/*
 * Function node that can also hold a reference to another EPCModel, which stays null when the
 * two-argument constructor is used.
 */
package de.ixnezo.ebus.epc.metrics.util.model;

public class HierarchicalFunction extends Function {

    private EPCModel connectedModel = null;

    public HierarchicalFunction(int i, String n) {
        super(i, n);
    }

    public HierarchicalFunction(int i, String n, EPCModel m) {
        super(i, n);
        connectedModel = m;
    }

    public EPCModel getConnectedModel() {
        return connectedModel;
    }
}
