/*
 * One marking of the EPC: bitset holds the marked arcs by arcNumber, and the per-join flag arrays
 * are sized from the EPC's or- and xor-join arrays, so those arrays must exist first.
 */
package de.dalremex.swt.epctools.simulator.explicit;

import java.util.BitSet;
import java.util.Vector;

class State {
    BitSet bitset;
    Vector intransitions;
    Vector outtransitions;
    /**
     * checkSoundness reads marking[1] false as sound and marking[0] true as weakly sound.
     */
    boolean[] marking = new boolean[2]; 
    boolean[] orJoinBlocked;
    boolean[] orJoinConstructed;
    boolean[] xorJoinBlocked;
    boolean[] xorJoinConstructed;
    TransitionSystem transitionsystem;

    State(TransitionSystem transitionsystem, BitSet bitset) {
        this.bitset = (BitSet) bitset.clone();
        this.transitionsystem = transitionsystem;
        intransitions = new Vector();
        outtransitions = new Vector();
        orJoinBlocked = new boolean[transitionsystem.epc.orJoinNodes.length];
        orJoinConstructed = new boolean[orJoinBlocked.length];
        xorJoinBlocked = new boolean[transitionsystem.epc.xorJoinNodes.length];
        xorJoinConstructed = new boolean[xorJoinBlocked.length];
    }

}
