/*
 * Holds one LibView and delegates printIt to that view's print.
 */
package de.dalremex.swt.mylib;

public class ViewPrinter {

    private LibView view;

    public ViewPrinter(LibView view) {
        this.view = view;
    }

    /**
     * A null view fails here, not at construction.
     */
    public void printIt() {
        this.view.print();
    }
}
