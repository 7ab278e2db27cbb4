/*
 * Checks the explicit-state simulator on scenario EPCs by computing their transition systems and
 * comparing state counts and cleanness, contact and soundness results with fixed values. States
 * are counted by a breadth-first walk from the current state. The second test changes the marking
 * through the same builder and recomputes on the same EPC_DS. It expects the state space to be
 * rebuilt from the new start marking rather than added to the old one.
 */
package de.dalremex.swt.epctools.simulator.explicit;

import static org.junit.Assert.*;

import de.dalremex.swt.epctools.model.EpcBuilder;

import java.util.HashSet;
import java.util.LinkedList;
import org.junit.Test;

public class TransitionSystemTest {

    /**
     * Builds the EPC_DS on the builder's own model and computes the transition system before
     * returning, so callers can count states or query properties at once.
     */
    private static EPC_DS calculated(EpcBuilder b) throws Exception {
        EPC_DS ds = new EPC_DS(b.epc);
        ds.calculateTransitionSystem();
        return ds;
    }

    /**
     * Breadth-first search over each state's outgoing transitions. The seen set queues every state
     * once, so cycles in the transition system still end the walk.
     */
    private static int states(EPC_DS ds) {
        HashSet seen = new HashSet();
        LinkedList todo = new LinkedList();
        seen.add(ds.currentState);
        todo.add(ds.currentState);
        while (!todo.isEmpty()) {
            State s = (State) todo.removeFirst();
            for (int i = 0; i < s.outtransitions.size(); i++) {
                State t = ((Transition) s.outtransitions.get(i)).target;
                // HashSet.add returns false for a state already seen, which keeps it out of the
                // queue.
                if (seen.add(t))
                    todo.add(t);
            }
        }
        // The start state is counted, so a state without transitions gives 1.
        return seen.size();
    }

    @Test
    public void stateSpacesAndProperties() throws Exception {
        EPC_DS a = calculated(EpcBuilder.scenario('A'));
        assertEquals(12, states(a));
        assertTrue(a.isClean() && !a.hasContact());
        assertEquals(EPC_DS.PROP_SOUND, a.checkSoundness());

        EPC_DS b = calculated(EpcBuilder.scenario('B'));
        assertEquals(9, states(b));
        assertTrue(b.isClean() && !b.hasContact());
        assertEquals(EPC_DS.PROP_SOUND, b.checkSoundness());

        EPC_DS d = calculated(EpcBuilder.scenario('D'));
        assertEquals(5, states(d));
        assertTrue(d.hasContact());
        assertEquals(EPC_DS.PROP_NOT_WEAKLY_SOUND, d.checkSoundness());

        assertFalse(calculated(EpcBuilder.scenario('F')).isClean());
    }

    @Test
    public void everyCalculationStartsOver() throws Exception {
        EpcBuilder e = EpcBuilder.scenario('E');
        EPC_DS ds = calculated(e);
        assertEquals(5, states(ds));
        assertEquals(EPC_DS.PROP_NOT_WEAKLY_SOUND, ds.checkSoundness());
        // The builder's marking changes the model the EPC_DS was built on, so recalculating on the
        // same object starts from the new marking: 5 states before, 2 after.
        e.mark("a4");
        ds.calculateTransitionSystem();
        assertEquals(2, states(ds));
        assertTrue(ds.isEnabled(e.node("XOR1")));
        assertEquals(EPC_DS.PROP_SOUND, ds.checkSoundness());
        e.mark("a4 a3");
        ds.calculateTransitionSystem();
        assertFalse(ds.isEnabled(e.node("XOR1")));
        assertTrue(ds.isEnabled(e.node("f2")));
    }
}
