/*
 * Runs EPCComputationThread in place and in a worker thread. It checks that a threaded run returns
 * without outside help and that a failed run clears the running flag. computation builds an
 * instance whose performComputation runs the given Runnable and whose startComputation passes the
 * thread choice on.
 */
package de.dalremex.swt.epctools.simulator;

import static org.junit.Assert.*;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/** Computations run in place and, with the cancel dialog, in a worker thread. */
public class EPCComputationThreadTest {
    private static EPCComputationThread computation(final boolean in_a_thread, final Runnable perform) {
        return new EPCComputationThread("test") {
            public void performComputation() {
                perform.run();
            }

            public void startComputation() throws EPCComputationException {
                startComputation(in_a_thread);
            }
        };
    }

    @Test
    public void threadedComputationReturnsWithoutFurtherEvents() throws Exception {
        final Display display = Display.getDefault();
        final boolean[] woken = {false};
        // After 5 seconds the watchdog records that it fired and keeps waking the display;
        // interrupting it during the first sleep leaves woken false.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(5000);
                woken[0] = true;
                while (true) {
                    display.wake();
                    Thread.sleep(50);
                }
            } catch (InterruptedException e) {
            }
        });
        watchdog.start();
        // the worker ends after the events of the opening dialog are handled, the UI thread sleeps
        computation(true, () -> {
            try {
                // The worker's 1 second sleep stays well below the watchdog's 5 seconds.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }).startComputation();
        watchdog.interrupt();
        watchdog.join();
        assertFalse("the display had to be woken from outside", woken[0]);
    }

    @Test
    public void failingComputationReleasesTheRunningSlot() throws Exception {
        try {
            // Run in place, the exception comes out of startComputation to the caller.
            computation(false, () -> { throw new IllegalStateException(); }).startComputation();
            fail();
        } catch (IllegalStateException e) {
        }
        // The flag is cleared after the failure, so a later computation can start.
        assertFalse(EPCComputationThread.isThreadRunning());
    }
}
