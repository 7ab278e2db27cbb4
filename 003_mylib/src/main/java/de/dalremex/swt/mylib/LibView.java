/*
 * Abstract view: subclasses supply print, while printHello writes a fixed greeting to standard
 * output.
 */
package de.dalremex.swt.mylib;

public abstract class LibView {

    public abstract void print();

    public void printHello() {
        System.out.println("Hello");
    }
}
