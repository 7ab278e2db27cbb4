/*
 * Checks that ViewPrinter.printIt runs its view's print by capturing standard output and expecting
 * the view's own line followed by a Hello line.
 */
package de.dalremex.swt.mylib;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ViewPrinterTest {

    @Test
    public void printItPrintsThroughItsView() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            new ViewPrinter(new LibView() {
                @Override
                public void print() {
                    System.out.println("view");
                    printHello();
                }
            }).printIt();
        } finally {
            // Restored in finally so a failing print still leaves System.out as it was for later
            // tests.
            System.setOut(old);
        }
        assertEquals("view" + System.lineSeparator() + "Hello" + System.lineSeparator(), out.toString());
    }
}
