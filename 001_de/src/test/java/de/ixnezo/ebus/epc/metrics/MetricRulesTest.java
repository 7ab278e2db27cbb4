package de.ixnezo.ebus.epc.metrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.ixnezo.ebus.epc.metrics.controlflow.CFC;
import de.ixnezo.ebus.epc.metrics.controlflow.JC;
import de.ixnezo.ebus.epc.metrics.cycles.CycleSetsComplexity;
import de.ixnezo.ebus.epc.metrics.cycles.NCycleSets;
import de.ixnezo.ebus.epc.metrics.cycles.NCycles;
import de.ixnezo.ebus.epc.metrics.nesting.NestingLevel;
import de.ixnezo.ebus.epc.metrics.unstructured.Unstructured;
import de.ixnezo.ebus.epc.metrics.util.algorithms.ElementaryCyclesSearch;
import de.ixnezo.ebus.epc.metrics.util.io.ConfigurationReader;
import de.ixnezo.ebus.epc.metrics.util.model.ConnectorAND;
import de.ixnezo.ebus.epc.metrics.util.model.ConnectorOR;
import de.ixnezo.ebus.epc.metrics.util.model.ConnectorXOR;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;
import de.ixnezo.ebus.epc.metrics.util.model.Edge;
import de.ixnezo.ebus.epc.metrics.util.model.Event;
import de.ixnezo.ebus.epc.metrics.util.model.Function;
import de.ixnezo.ebus.epc.metrics.util.model.Node;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

/** Rules of the metrics, worked out by hand on small graphs. */
public class MetricRulesTest {

	/** nodes "E1 F2 X3" (E event, F function, A/O/X connector), edges "1-2 2-3". */
	static EPCModel epc(String nodes, String edges) {
		EPCModel model = new EPCModel("m");
		Map<String, Node> byId = new HashMap<>();
		for (String n : nodes.split(" ")) {
			// The id is the number after the type letter, and the edge list refers to nodes by
			// that number. Any letter other than E, F, A or O becomes an XOR connector.
			int id = Integer.parseInt(n.substring(1));
			Node node = n.charAt(0) == 'E' ? new Event(id, n) : n.charAt(0) == 'F' ? new Function(id, n)
					: n.charAt(0) == 'A' ? new ConnectorAND(id, "") : n.charAt(0) == 'O' ? new ConnectorOR(id, "")
					: new ConnectorXOR(id, "");
			byId.put(n.substring(1), node);
			model.addNode(node);
		}
		// Edge ids count up from 100, apart from the one- and two-digit node ids used here.
		int id = 100;
		for (String e : edges.split(" ")) {
			String[] st = e.split("-");
			Edge edge = new Edge(byId.get(st[0]), byId.get(st[1]), id++, new Vector());
			// Each edge is registered on both of its endpoints as well as in the model.
			edge.getSource().addOutgoingConnection(edge);
			edge.getTarget().addIncomingConnection(edge);
			model.addEdge(edge);
		}
		return model;
	}

	static double value(IMetric metric, EPCModel model) throws MetricException {
		return metric.calculateMetric(model).getMetricValue();
	}

	/**
	 * Builds an n by n adjacency matrix from "i-j" pairs, and "3-3" is a self-loop. The nodes are
	 * the integers 0 to n-1, so cycles print as indices.
	 */
	static String cycles(int n, String edges) {
		boolean[][] m = new boolean[n][n];
		for (String e : edges.split(" ")) {
			String[] st = e.split("-");
			m[Integer.parseInt(st[0])][Integer.parseInt(st[1])] = true;
		}
		Integer[] nodes = new Integer[n];
		for (int i = 0; i < n; i++) {
			nodes[i] = i;
		}
		return new ElementaryCyclesSearch(m, nodes).getElementaryCycles().toString();
	}

	@Test
	public void elementaryCyclesOfEveryStrongComponent() {
		// 0 and 6 lie on no cycle, 3 has a loop; components are found after {4,5} and {3}
		assertEquals("[[1, 2], [3], [4, 5]]", cycles(7, "0-1 1-2 2-1 2-3 3-3 3-4 4-5 5-4 5-6"));
		// A complete directed graph on three nodes has three 2-cycles and two 3-cycles, 5 in all.
		assertEquals("[[0, 1], [0, 1, 2], [0, 2], [0, 2, 1], [1, 2]]", cycles(3, "0-1 0-2 1-0 1-2 2-0 2-1"));
		// Without a cycle the result is an empty list.
		assertEquals("[]", cycles(3, "0-1 1-2"));
	}

	@Test
	public void cyclesWithEqualEntryExitAndSuccessorsFormOneCycleSet() throws Exception {
		// join X2 entered from E1, split X4 left to E10; both cycles pass E5 after the exit
		EPCModel one = epc("E1 X2 F3 X4 E5 X6 F7 F8 X9 E10", "1-2 2-3 3-4 4-5 5-6 6-7 6-8 7-9 8-9 9-2 4-10");
		assertEquals(2, value(new NCycles(), one), 0);
		assertEquals(1, value(new NCycleSets(), one), 0);
		// Both cycles share entry X2, exit X4 and successor E5, so they form one set.
		assertEquals(2, value(new CycleSetsComplexity(), one), 0);
		// the exit X4 has two successors on cycles: two sets sharing nodes, each 1 + 1 + 0.5
		EPCModel two = epc("E1 X2 F3 X4 E5 F6 E7 F8 E9", "1-2 2-3 3-4 4-5 5-6 6-2 4-7 7-8 8-2 4-9");
		assertEquals(2, value(new NCycles(), two), 0);
		assertEquals(2, value(new NCycleSets(), two), 0);
		// Two sets at 1 + 1 + 0.5 = 2.5 each gives 5.
		assertEquals(5, value(new CycleSetsComplexity(), two), 0);
	}

	@Test
	public void nestingAndUnstructuredConnectors() throws Exception {
		// XOR split 2 holds AND split 4 in its scope: 2 + 1
		String nodes = "E1 X2 F3 A4 F5 F6 A7 F8 %9 E10";
		String edges = "1-2 2-3 2-8 3-4 4-5 4-6 5-7 6-7 7-9 8-9 9-10";
		EPCModel structured = epc(nodes.replace("%", "X"), edges);
		assertEquals(3, value(new NestingLevel(), structured), 0);
		assertEquals(0, value(new Unstructured(), structured), 0);
		// XOR split closed by an AND join: the split and (in the inverse model) the join
		EPCModel mismatch = epc(nodes.replace("%", "A"), edges);
		// The join type leaves the nesting level at 3.
		assertEquals(3, value(new NestingLevel(), mismatch), 0);
		assertEquals(2, value(new Unstructured(), mismatch), 0);
		// loop left through an AND split: the split, and the AND entry seen from the inverse XOR split
		EPCModel andLoop = epc("E1 X2 F3 A4 E5 F6 E7", "1-2 2-3 3-4 4-5 5-6 6-2 4-7");
		// Without the AND exit at 4, the loop would be an XOR loop like the structured cases.
		assertEquals(2, value(new Unstructured(), andLoop), 0);
	}

	@Test
	public void controlFlowAndJoinComplexityByConnectorType() throws Exception {
		// splits: OR 3 edges 2^3-1, XOR 3 edges 3, AND 1; joins: OR 2 edges 2^2-1, XOR 3 edges 3, AND 1
		EPCModel model = epc("E1 O2 F3 F4 F5 O6 X7 E8 E9 E10 X11 A12 F13 F14 A15 E16",
				"1-2 2-3 2-4 2-5 3-6 4-6 6-7 7-8 7-9 7-10 8-11 9-11 5-11 11-12 12-13 12-14 13-15 14-15 15-16");
		// Splits 7 + 3 + 1 = 11.
		assertEquals(11, value(new CFC(), model), 0);
		// Joins 3 + 3 + 1 = 7.
		assertEquals(7, value(new JC(), model), 0);
	}

	static ConfigurationReader read(String xml) throws Exception {
		ConfigurationReader reader = new ConfigurationReader();
		reader.readConfiguration(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		return reader;
	}

	@Test
	public void configurationErrorsAndComplexityLevels() throws Exception {
		String constructor = "<modelconstructor class='de.ixnezo.ebus.epc.metrics.util.modelutils.EPMLModelConstructor'/>";
		// Each configuration must throw a MetricException whose message contains the fragment.
		// Reaching fail means it was accepted.
		String[][] bad = {
				{"<metrics/>", "Invalid configurationfile"},
				{"<metricconfiguration>" + constructor + constructor + "</metricconfiguration>", "no or more than one classes"},
				{"<metricconfiguration>" + constructor + "</metricconfiguration>", "no metrics specified"}};
		for (String[] b : bad) {
			try {
				read(b[0]);
				fail(b[0]);
			} catch (MetricException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(b[1]));
			}
		}
		// levels are ordered by number and made non-decreasing
		ConfigurationReader reader = read("<metricconfiguration>" + constructor + "<group name='C'>"
				+ "<metric class='de.ixnezo.ebus.epc.metrics.controlflow.CFC'><complexitylevels>"
				+ "<level number='2' value='3'/><level number='1' value='5'/></complexitylevels></metric></group></metricconfiguration>");
		IMetric cfc = (IMetric) reader.getMetrics().get(0);
		assertEquals("C", cfc.getMetricGroup());
		// Level 1 = 5 and level 2 = 3 sort by number to [5, 3], and then become non-decreasing as
		// [5, 5].
		assertArrayEquals(new double[] {5, 5}, cfc.getComplexityLevels(), 0);
	}
}
