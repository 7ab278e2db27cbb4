/*
 * Checks the information EPCSimulator reports, and its node highlighting, on EpcBuilder scenarios
 * and a few extra chains. The information covers contact, reachable contact, ideal state,
 * soundness, deadlock and ideal semantics. Runs use both algorithms and either pessimistic or
 * optimistic semantics. simulator wires a new simulator to the builder's EPC, info refreshes
 * without interaction and requires an up-to-date result, and highlighted lists highlighted names
 * in node order. summary concatenates four integer fields, so "0011" means contact 0, reachable
 * contact 0, ideal state 1 and sound 1.
 */
package de.dalremex.swt.epctools.simulator;

import static org.junit.Assert.*;

import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.model.EpcBuilder;
import de.dalremex.swt.epctools.model.Node;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.Test;

/**
 * The information and highlighting the editor shows, under both algorithms (0 symbolic, 1
 * explicit), on the scenarios of EpcBuilder.
 */
public class EPCSimulatorTest {
    /**
     * Tests loop over these so that each expectation holds for both algorithms.
     */
    private static final int[] ALGORITHMS = {EPCSimulator.SIM_ALG_SYMBOLIC, EPCSimulator.SIM_ALG_EXPLICIT};

    private static EPCSimulator simulator(EpcBuilder b, int algorithm, boolean optimistic) {
        EPCSimulator simulator = new EPCSimulator(b.epc);
        simulator.setCurrentAlgorithm(algorithm);
        simulator.useOptimisticSemantics(optimistic);
        return simulator;
    }

    private static EPCSimulator.Information info(EpcBuilder b, int algorithm) throws Exception {
        // Every info call uses the pessimistic semantics.
        EPCSimulator simulator = simulator(b, algorithm, false);
        simulator.refreshInformationWithoutInteraction();
        // An out-of-date result would mean the refresh did not finish.
        assertTrue(simulator.getInformation().m_uptodate);
        return simulator.getInformation();
    }

    private static String highlighted(EpcBuilder b, int algorithm, boolean optimistic) throws Exception {
        simulator(b, algorithm, optimistic).refreshHighlighting();
        Vector nodes = b.epc.getNodes();
        StringBuffer s = new StringBuffer();
        // The names are comma-joined, and the result is empty when nothing is highlighted.
        for (int i = 0; i < nodes.size(); i++)
            if (((Node) nodes.get(i)).isHighlighted() == Node.STATE_TRUE)
                s.append(s.length() > 0 ? "," : "").append(((Node) nodes.get(i)).getName());
        return s.toString();
    }

    /** contact, reachable contact, ideal state, soundness: one string per EPC and algorithm */
    private static String summary(EpcBuilder b, int algorithm) throws Exception {
        EPCSimulator.Information i = info(b, algorithm);
        return "" + i.m_is_in_contact_situation + i.m_has_reachable_contact_situation
            + i.m_is_in_ideal_state + i.m_is_sound;
    }

    @Test
    public void soundCleanContactFreeProcesses() throws Exception {
        for (int a = 0; a < ALGORITHMS.length; a++) {
            // A, B and C each start at e1 and end without leftover folders, under every algorithm.
            assertEquals("0011", summary(EpcBuilder.scenario('A'), ALGORITHMS[a]));
            assertEquals("0011", summary(EpcBuilder.scenario('B'), ALGORITHMS[a]));
            assertEquals("0011", summary(EpcBuilder.scenario('C'), ALGORITHMS[a]));
            assertEquals("f1", highlighted(EpcBuilder.scenario('A'), ALGORITHMS[a], false));
        }
        assertEquals(1, info(EpcBuilder.scenario('A'), EPCSimulator.SIM_ALG_EXPLICIT).m_has_ideal_semantics);
        assertEquals(1, info(EpcBuilder.scenario('C'), EPCSimulator.SIM_ALG_SYMBOLIC).m_has_ideal_semantics);
    }

    @Test
    public void contactDeadlockAndWeakSoundness() throws Exception {
        // weakly sound: one branch of the XOR split ends, the other waits for a folder at AND1
        EpcBuilder weak = new EpcBuilder().chain("e1 -a1 XOR1 -a2 e2").chain("XOR1 -a3 f1 -a4 AND1 -a6 e3");
        weak.chain("e4 -a5 AND1").mark("a1");
        for (int a = 0; a < ALGORITHMS.length; a++) {
            // D can reach contact and is not sound; E is in an ideal state yet not sound; the weak
            // chain reports soundness 3.
            assertEquals("0110", summary(EpcBuilder.scenario('D'), ALGORITHMS[a]));
            assertEquals("0010", summary(EpcBuilder.scenario('E'), ALGORITHMS[a]));
            assertEquals("0013", summary(weak, ALGORITHMS[a]));
        }
        // With a2 and a3 marked, e2 is in contact right now, not only reachably.
        EpcBuilder d = EpcBuilder.scenario('D').mark("a2 a3");
        assertEquals(1, info(d, EPCSimulator.SIM_ALG_EXPLICIT).m_is_in_contact_situation);
        // The symbolic algorithm reports a reachable deadlock for E but none for C.
        assertEquals(1, info(EpcBuilder.scenario('E'), EPCSimulator.SIM_ALG_SYMBOLIC).m_has_reachable_deadlock_situation);
        assertEquals(0, info(EpcBuilder.scenario('C'), EPCSimulator.SIM_ALG_SYMBOLIC).m_has_reachable_deadlock_situation);
    }

    @Test
    public void nonLocalJoinsWaitWhileAFolderCanArrive() throws Exception {
        for (int a = 0; a < ALGORITHMS.length; a++) {
            // With a7 marked, OR2 waits while a folder on a4 can still come over e3 and f3 to a8;
            // without a4 nothing can arrive, so OR2 itself is highlighted.
            assertEquals("e3", highlighted(EpcBuilder.scenario('C').mark("a4 a7"), ALGORITHMS[a], false));
            assertEquals("OR2", highlighted(EpcBuilder.scenario('C').mark("a7"), ALGORITHMS[a], false));
            // XOR1 waits for a possible folder from f2 under the pessimistic semantics, while the
            // optimistic semantics lets XOR1 fire on a4 alone.
            assertEquals("f2", highlighted(EpcBuilder.scenario('E').mark("a4 a3"), ALGORITHMS[a], false));
            assertEquals("XOR1", highlighted(EpcBuilder.scenario('E').mark("a4"), ALGORITHMS[a], true));
        }
        // f1 passes folders to e2 and to e3; OR1 waits for the one coming over a3
        EpcBuilder fan = new EpcBuilder().chain("e1 -a1 f1 -a2 e2").chain("f1 -a3 e3 -a5 OR1 -a6 e4");
        // With a1 and b1 marked, OR1 holds b1 but waits for the folder f1 will send over a3, so
        // only f1 is highlighted.
        assertEquals("f1", highlighted(fan.chain("e5 -b1 OR1").mark("a1 b1"), EPCSimulator.SIM_ALG_SYMBOLIC, false));
        // 13 links: the symbolic highlighting runs in a thread with a progress dialog
        EpcBuilder large = EpcBuilder.scenario('C').chain("e4 -a10 f4 -a11 e5 -a12 f5 -a13 e6");
        // C's 9 links plus the 4 of the extra chain make 13.
        assertEquals("e3", highlighted(large.mark("a4 a7"), EPCSimulator.SIM_ALG_SYMBOLIC, false));
    }

    @Test
    public void viciousCircle() throws Exception {
        // In F the two OR joins feed each other through the XOR splits, so the EPC is not in an
        // ideal state under either algorithm.
        assertEquals(0, info(EpcBuilder.scenario('F'), EPCSimulator.SIM_ALG_EXPLICIT).m_is_in_ideal_state);
        EPCSimulator.Information symbolic = info(EpcBuilder.scenario('F'), EPCSimulator.SIM_ALG_SYMBOLIC);
        assertEquals(0, symbolic.m_is_in_ideal_state);
        assertEquals(0, symbolic.m_has_ideal_semantics);
        // deadlock at the start under the pessimistic semantics, an end under the optimistic one
        assertEquals(2, symbolic.m_is_sound);
        assertEquals(1, symbolic.m_has_reachable_deadlock_situation);
        assertEquals("", highlighted(EpcBuilder.scenario('F'), EPCSimulator.SIM_ALG_SYMBOLIC, false));
        assertEquals("OR1,OR2", highlighted(EpcBuilder.scenario('F'), EPCSimulator.SIM_ALG_SYMBOLIC, true));
        // from one start event alone both semantics agree
        assertEquals(1, info(EpcBuilder.scenario('F').mark("b1"), EPCSimulator.SIM_ALG_SYMBOLIC).m_is_in_ideal_state);
    }

    @Test
    public void informationWhenMultipleFoldersAreAllowed() throws Exception {
        for (int a = 0; a < ALGORITHMS.length; a++) {
            EpcBuilder c = EpcBuilder.scenario('C');
            // The field is set through reflection because the test calls no setter for it.
            Field multiple = EPC.class.getDeclaredField("m_allow_multiple_folders");
            multiple.setAccessible(true);
            multiple.setBoolean(c.epc, true);
            assertEquals("0011", summary(c, ALGORITHMS[a]));
        }
    }

    @Test
    public void debugInformationBeforeAnyComputation() {
        EPCSimulator simulator = simulator(EpcBuilder.scenario('F'), EPCSimulator.SIM_ALG_SYMBOLIC, false);
        // Debug text must be available before any refresh has run.
        assertNotNull(simulator.printDebugInformation());
    }
}
