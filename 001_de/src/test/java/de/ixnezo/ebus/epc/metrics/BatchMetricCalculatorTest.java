/*
 * Runs the metrics library end to end. BatchMetricCalculator.main reads resource files and folders
 * and writes XML result files into a temporary folder. The tests read those files back into
 * model-to-metric maps and compare chosen values and error counts. A third test calls the API
 * directly: an EPML model is read into a ModelContainer, and single metrics are calculated on its
 * EPCModel.
 */
package de.ixnezo.ebus.epc.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.ixnezo.ebus.epc.metrics.controlflow.JC;
import de.ixnezo.ebus.epc.metrics.cycles.CycleSetsComplexity;
import de.ixnezo.ebus.epc.metrics.cycles.NCycles;
import de.ixnezo.ebus.epc.metrics.nesting.NestingLevel;
import de.ixnezo.ebus.epc.metrics.unstructured.Unstructured;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;
import de.ixnezo.ebus.epc.metrics.util.modelutils.EPMLModelConstructor;
import de.ixnezo.ebus.epc.metrics.util.modelutils.ModelContainer;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The two jobs of the metrics library: the batch command line and the API. */
public class BatchMetricCalculatorTest {

	/**
	 * A fresh folder for each test, removed afterwards, so the output folders of the tests never
	 * mix.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Resolves a classpath resource under /metrics/ as a file. A missing resource gives null and
	 * so a NullPointerException, and toURI into File works only for resources on the file system,
	 * not inside a jar.
	 */
	static File resource(String name) throws Exception {
		return new File(BatchMetricCalculatorTest.class.getResource("/metrics/" + name).toURI());
	}

	/** modelname -> (metric name -> value) of a result file. */
	static Map<String, Map<String, Double>> results(File file) throws Exception {
		// LinkedHashMap keeps document order, so keySet().toString() can check the order of
		// models, as in "[Sequence, Choice]".
		Map<String, Map<String, Double>> models = new LinkedHashMap<>();
		NodeList epcs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("epc");
		for (int i = 0; i < epcs.getLength(); i++) {
			Element epc = (Element) epcs.item(i);
			Map<String, Double> values = new LinkedHashMap<>();
			NodeList mrs = epc.getElementsByTagName("metricresult");
			for (int j = 0; j < mrs.getLength(); j++) {
				Element mr = (Element) mrs.item(j);
				// getElementsByTagName searches all descendants. The value is the text of the
				// first result element, and Double.valueOf throws on non-numeric text. A repeated
				// metric name replaces the earlier value.
				values.put(mr.getAttribute("name"), Double.valueOf(mr.getElementsByTagName("result").item(0).getTextContent()));
			}
			// Models with the same modelname overwrite each other, so duplicates would hide from
			// the checks.
			models.put(epc.getAttribute("modelname"), values);
		}
		return models;
	}

	/**
	 * Collects values in the requested order. An absent metric name gives null and prints as
	 * "null", so a misspelt name fails the comparison visibly instead of throwing.
	 */
	static String pick(Map<String, Double> values, String... names) {
		Vector<Double> picked = new Vector<>();
		for (String name : names) {
			picked.add(values.get(name));
		}
		return picked.toString();
	}

	@Test
	public void commandLineWritesOneResultFilePerModelFileThroughSubdirectories() throws Exception {
		File out = new File(tmp.getRoot(), "out");
		// With -r the test expects the input's subdirectory to be mirrored in the output:
		// in/sub/two gives out/sub/two_result.xml.
		BatchMetricCalculator.main(new String[] {"-i", resource("in").getPath(), "-o", out.getPath(),
				"-c", resource("config.xml").getPath(), "-r"});

		// Result files are named after the model file with "_result.xml", so loop.epml gives
		// loop_result.xml.
		Map<String, Map<String, Double>> loop = results(new File(out, "loop_result.xml"));
		assertEquals("[Rework loop]", loop.keySet().toString());
		assertEquals(29, loop.get("Rework loop").size());
		assertEquals("[8.0, 2.0, 1.0, 2.0]", pick(loop.get("Rework loop"), "NEdges", "CFC", "NCycles", "CycleSetsComplexity (CSC)"));
		// two models of one file go into one result file; OR split with 2 edges: 2^2 - 1
		Map<String, Map<String, Double>> two = results(new File(out, "sub/two_result.xml"));
		assertEquals("[Sequence, Choice]", two.keySet().toString());
		assertEquals("[2.0, 1.0, 0.0]", pick(two.get("Sequence"), "NEdges", "NEndEvents", "CFC"));
		assertEquals("[4.0, 2.0, 3.0]", pick(two.get("Choice"), "NEdges", "NEndEvents", "CFC"));
		// File.list has no fixed order, hence the sort. The expected array also proves nothing
		// else was written at the top level.
		String[] written = out.list();
		Arrays.sort(written);
		assertEquals("[loop_result.xml, sub]", Arrays.toString(written));
	}

	@Test
	public void semanticChecksRunTheSimulatorOnEpcToolsFiles() throws Exception {
		// the bundled configuration reads EPC Tools files through EPCToolsModelConstructor
		File config = new File(BatchMetricCalculatorTest.class.getResource("/metrics_configuration.xml").toURI());
		File out = new File(tmp.getRoot(), "out");
		// The bundled configuration with -s is expected to add a modelerrors element whose counts
		// are checked below.
		BatchMetricCalculator.main(new String[] {"-i", resource("deadlock.epc").getPath(), "-o", out.getPath(),
				"-c", config.getPath(), "-s"});

		File result = new File(out, "deadlock_result.xml");
		Map<String, Double> values = results(result).get("Deadlock");
		assertEquals(29, values.size());
		assertEquals("[2.0, 1.0]", pick(values, "CFC", "JC"));
		// the XOR split never gives the AND join both tokens: not sound from the one start set
		StringBuilder errors = new StringBuilder();
		// Takes the first modelerrors element and all its descendant elements in document order,
		// written as "name=value " pairs; the trailing space is part of the expected string.
		NodeList counts = ((Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(result)
				.getElementsByTagName("modelerrors").item(0)).getElementsByTagName("*");
		for (int i = 0; i < counts.getLength(); i++) {
			errors.append(counts.item(i).getNodeName()).append('=').append(((Element) counts.item(i)).getAttribute("value")).append(' ');
		}
		assertEquals("notstrongsound=1 notweaksound=1 notclean=0 notcontactfree=0 syntaxerrors=0 ", errors.toString());
	}

	@Test
	public void apiCalculatesMetricsOnAnEpmlModel() throws Exception {
		Vector containers = new EPMLModelConstructor().constructModels(resource("in/loop.epml"));
		ModelContainer mc = (ModelContainer) containers.get(0);
		// The container is expected to report true before the metrics run.
		assertTrue(mc.checkModelProperties(false));
		EPCModel model = mc.getEPCModel();

		// Delta 0 demands exact equality of the doubles, which suits these whole-number counts.
		assertEquals(1, new NCycles().calculateMetric(model).getMetricValue(), 0);
		// one entry (XOR join 2) and one exit (XOR split 4)
		assertEquals(2, new CycleSetsComplexity().calculateMetric(model).getMetricValue(), 0);
		assertEquals(2, new JC().calculateMetric(model).getMetricValue(), 0);
		assertEquals(1, new NestingLevel().calculateMetric(model).getMetricValue(), 0);
		assertEquals(0, new Unstructured().calculateMetric(model).getMetricValue(), 0);
	}
}
