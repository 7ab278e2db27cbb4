/*
 * Converts between EPML XML and the editor's EPC model in both directions. A constructor parses
 * the stream with Xerces into a DOM, and createModel checks its structure, merges several epc
 * elements into the first, drops directories and then builds model nodes, links and start sets
 * keyed by element ids. The document stays in m_dom with m_epc_dom pointing at the single epc
 * element, and save later writes the model back into that same DOM, so content it does not manage
 * is serialized again as it was read. Parse errors either fall back to a built-in empty document
 * or reach the caller, depending on the constructor, while a missing or repeated epml element
 * always makes createModel fall back to that template.
 */
package de.dalremex.swt.epctools.plugin.editor;

import de.dalremex.swt.epctools.controllers.SnapToGrid;
import de.dalremex.swt.epctools.model.AndConnector;
import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.model.EventItem;
import de.dalremex.swt.epctools.model.FunctionItem;
import de.dalremex.swt.epctools.model.Link;
import de.dalremex.swt.epctools.model.OrConnector;
import de.dalremex.swt.epctools.model.StartSets;
import de.dalremex.swt.epctools.model.XorConnector;
import de.dalremex.swt.epctools.tools.Output;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * diese klasse ist für das umschreiben von m_dom-Objekten zu unserem
 * epc-Format.
 */

public class EpctoolsXmlFile {

	protected static final String SCHEMA_VALIDATION_FEATURE_ID = "http://apache.org/xml/features/validation/schema";

	/**
	 * Namespace the epml root must have to be accepted, and the namespace of every element this
	 * class creates.
	 */
	protected static final String EPML_NAMESPACE_URI = "http://www.epml.de";

	/**
	 * Wildcard for getElementsByTagNameNS that matches a local name in any namespace or in none,
	 * so unprefixed children such as the epc of the empty template are still found.
	 */
	protected static final String EPML_ELEMENT_NS = "*";

	/**
	 * Model built by createModel; save reads nodes, links and start sets from here, not from its
	 * argument.
	 */
	private EPC m_epc;

	/**
	 * The single epc element the model is bound to; save only rewrites and cleans the children of
	 * this element.
	 */
	private Node m_epc_dom;

	/**
	 * Parsed document kept for the object's lifetime; save serializes all of it, so content
	 * outside the epc element is written back unchanged.
	 */
	private Document m_dom;

	/**
	 * Erwartet Datenstrom, welches das Model (EPC) beschreibt. Dient dem
	 * Einlesen eines Models über einen Filestream.
	 */

	public EpctoolsXmlFile(InputStream input)

	{

		// Any failure, from parsing or from building the model, is logged and shown to the user,
		// and the empty template is loaded instead so the editor still gets a model.
		try {
			DOMParser xml_parser = new DOMParser();
			// External entities and DTDs are turned off before parse, so the parser does not fetch
			// anything beyond the given stream.
			disableExternalEntities(xml_parser);
			InputSource source = new InputSource(input);
			xml_parser.parse(source);
			m_dom = xml_parser.getDocument();
			// createModel may replace m_dom itself when the structure is not valid EPML, so m_dom
			// is only meaningful after it returns.
			createModel(m_dom);
			Output.printDebug("[plugin.editor] Parsing ok");
		} catch (Exception e) {

			Output
					.printDebug("[plugin.editor] EpcsimXmlFile(...): " + e);
			Output
					.printMessage("This document is not a correct epml file. If You have started epcsim by double-clicking a file, make sure it is refreshed (with \"refresh\" in the context menu). Please restart the editor.");

			m_dom = createEmptyDocument();
			createModel(m_dom);

		}

	}

	/**
	 * Alternative Konstruktion, die Parserfehler an den Aufrufer weiterreicht.
	 * 
	 * @throws Exception
	 */
	public EpctoolsXmlFile(InputStream input, boolean exception)

	throws Exception {

		// Same steps as the first constructor but with no fallback: parser and model errors
		// propagate to the caller, though createModel's own fallback for a missing epml element
		// still applies.
		DOMParser xml_parser = new DOMParser();
		disableExternalEntities(xml_parser);
		InputSource source = new InputSource(input);
		xml_parser.parse(source);
		m_dom = xml_parser.getDocument();
		createModel(m_dom);
		Output.printDebug("[plugin.editor] Parsing ok");

	}

	public EpctoolsXmlFile() {

		// Starts from the template of getEmptyXmlFile, which yields one epc named EPC with empty
		// documentation.
		m_dom = createEmptyDocument();
		createModel(m_dom);

	}

	/**
	 * Schaltet das Nachladen externer Entities und DTDs ab.
	 */
	private static void disableExternalEntities(DOMParser parser) throws SAXException {
		// Switches off general entities, parameter entities and loading of external DTDs;
		// setFeature throws SAXException for an unknown feature, which the first constructor
		// catches and the second passes on.
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}

	private Document createEmptyDocument() {
		// Parses the fixed template string; a parse error here is only logged.
		DOMParser xml_parser = new DOMParser();
		String source = getEmptyXmlFile();

		try {
			xml_parser.parse(new InputSource(new StringReader(source)));
		} catch (Exception e) {

			Output.printDebug("[plugin.editor] createEmptyDocument(): "
					+ e);
		}

		return xml_parser.getDocument();

	}

	private void createModel(Document dom) {
		// Both fields are reset first so that a recursive fallback call below starts from a fresh
		// model.
		m_epc_dom = null;
		m_epc = new EPC();

		// Factor applied to every coordinate read; it is 1, so stored values are used as they are
		// and Math.round only turns them back into ints.
		float scaling_factor;
		scaling_factor = 1f;

		// All element lists are snapshotted up front from the whole document, not only from the
		// epc, because later steps move and remove nodes.
		Vector epml_list = getVectorFromNodeList(dom
				.getElementsByTagNameNS(EPML_NAMESPACE_URI, "epml"));
		Vector epc_list = getVectorFromNodeList(dom
				.getElementsByTagNameNS(EPML_ELEMENT_NS, "epc"));
		Vector dir_list = getVectorFromNodeList(dom
				.getElementsByTagNameNS(EPML_ELEMENT_NS, "directory"));
		Vector coordinates_list = getVectorFromNodeList(dom
				.getElementsByTagNameNS(EPML_ELEMENT_NS, "coordinates"));
		Vector implicit_type_list = getVectorFromNodeList(dom
				.getElementsByTagNameNS(EPML_ELEMENT_NS, "implicitType"));
		Vector to_process_list = getVectorFromNodeList(dom
				.getElementsByTagNameNS(EPML_ELEMENT_NS, "toProcess"));
		Vector font_list = getVectorFromNodeList(dom
				.getElementsByTagNameNS(EPML_ELEMENT_NS, "font"));

		// es wird geprüft ob eine epml daten vorhanden sind
		if (epml_list.size() != 1) {

			// Zero or several epml elements in the EPML namespace: the document is swapped for the
			// template and createModel recurses on it. The recursive call sets m_epc and
			// m_epc_dom, and the return keeps this call from touching them again.
			m_dom = createEmptyDocument();
			createModel(m_dom);
			Output
					.printMessage("This document does not contain a valid empl definition.");

			return;

		}

		Node epml_dom = (Node) epml_list.elementAt(0);

		// falls keine epc vorhanden dann wird eine angelegt
		if (epc_list.size() < 1) {

			// With no epc at all, one is created under the epml element with epcId 1 and the list
			// is read again so that index 0 below exists.
			Element epc_dom = dom.createElementNS(EPML_NAMESPACE_URI, "epc");
			epml_dom.appendChild(epc_dom);
			epc_dom.setAttribute("epcId", "1");

			epc_list = getVectorFromNodeList(dom.getElementsByTagNameNS(
					EPML_ELEMENT_NS, "epc"));

		}

		// die erste epc wird im epc_dom objekt festgehalten.

		m_epc_dom = (Node) epc_list.elementAt(0);

		// Überprüft, ob ein epml-Knoten die epc umschließt
		Node n = m_epc_dom;
		// This walks up to the document root. inside_epml records whether any ancestor has local name
		// "epml", so an epc nested at any depth below one is accepted, and the break ends the walk
		// only after the root is passed.
		boolean inside_epml = false;
		do {
			n = n.getParentNode();
			if (n == null) {
				if (!inside_epml) {
					// The root was reached without an epml ancestor, which can happen because epc
					// is matched in any namespace anywhere in the document; the template replaces
					// the document as above.
					m_dom = createEmptyDocument();
					createModel(m_dom);
					Output
							.printMessage("This document does not contain a valid empl definition (an epml Node must precede each epc Node).");
					return;
				}
				break;
			}
			if (n.getLocalName() != null
					&& n.getLocalName().compareTo("epml") == 0) {
				inside_epml = true;
			}
		} while (true);

		// Modelname einlesen und setzen
		Element epcElement = (Element) m_epc_dom;
		// getAttribute returns an empty string for a missing attribute, so a missing or blank name
		// becomes EPC.
		String name = epcElement.getAttribute("name");
		if (name.trim().equals("")) {
			name = "EPC";
		}
		m_epc.setModelname(name);

		// Infos einlesen und setzen
		NodeList docNodeList;
		// Only the first documentation descendant of the epc is read, and for each of author,
		// published and date only the first element and its first text child; an element with no
		// text child leaves the model's value as it was.
		docNodeList = epcElement.getElementsByTagNameNS(EPML_ELEMENT_NS,
				"documentation");
		if (docNodeList.getLength() > 0) {
			Element documentation = (Element) docNodeList.item(0);
			Node author;
			Node pub;
			Node dateNode;
			NodeList pubNodeList;
			NodeList authorNodeList;
			NodeList dateNodeList;
			NodeList childs = null;
			authorNodeList = documentation.getElementsByTagNameNS(
					EPML_ELEMENT_NS, "author");
			pubNodeList = documentation.getElementsByTagNameNS(EPML_ELEMENT_NS,
					"published");
			dateNodeList = documentation.getElementsByTagNameNS(EPML_ELEMENT_NS,
					"date");
			if (authorNodeList.getLength() > 0) {
				author = authorNodeList.item(0);
				childs = author.getChildNodes();
				for (int i = 0; i < childs.getLength(); i++) {
					Node child = childs.item(i);
					if (child.getNodeType() == Node.TEXT_NODE) {
						m_epc.setAuthor(child.getNodeValue());
						break;
					}
				}
			}
			if (pubNodeList.getLength() > 0) {
				pub = pubNodeList.item(0);
				childs = pub.getChildNodes();
				for (int i = 0; i < childs.getLength(); i++) {
					Node child = childs.item(i);
					if (child.getNodeType() == Node.TEXT_NODE) {
						m_epc.setPublished(child.getNodeValue());
						break;
					}
				}
			}
			if (dateNodeList.getLength() > 0) {
				dateNode = dateNodeList.item(0);
				childs = dateNode.getChildNodes();
				for (int i = 0; i < childs.getLength(); i++) {
					Node child = childs.item(i);
					if (child.getNodeType() == Node.TEXT_NODE) {
						m_epc.setDate(child.getNodeValue());
						break;
					}
				}
			}
			

		}
		// eventuell ignorierte elemente abarbeiten
		String msg;
		msg = "";

		// wenn die {@link Vector} epc_list mehr als 1 element hat

		if (epc_list.size() > 1) {

			msg = msg + "Multiple EPC's will be joined to one single EPC.\n";

			// die flow-Elemente jeder epc werden unten gesammelt, um ihre Referenzen umzuschreiben

			Vector flow_list;

			// Im ersten Schritt werden die epc_lemente verknüpft

			for (int i = 0; i < epc_list.size(); i++) {

				// Every element child that has an id, in every epc including the first, gets a
				// fresh id from the model's id manager, so the merged children are renumbered from
				// one source.
				Vector child_list = getVectorFromNodeList(((Node) epc_list
						.elementAt(i)).getChildNodes());
				// nur die flows dieser epc, und jedes Attribut wird höchstens einmal umgeschrieben
				flow_list = getVectorFromNodeList(((Element) epc_list.elementAt(i))
						.getElementsByTagNameNS(EPML_ELEMENT_NS, "flow"));
				// Holds the target and source attribute nodes already changed. Example: elements 1
				// and 2 are renumbered to 2 and 3; a flow target of 1 becomes 2 and is recorded,
				// so when element 2 is renumbered that flow is not moved on to 3, while a flow
				// that originally said 2 still is.
				Vector rewritten = new Vector();

				for (int j = 0; j < child_list.size(); j++) {

					try {

						if (((Node) child_list.elementAt(j)).getNodeType() == Node.ELEMENT_NODE
								&& ((Element) child_list.elementAt(j)).hasAttribute("id")) {

							Element elm = (Element) child_list.elementAt(j);
							String old_id = elm.getAttribute("id");
							String new_id = "";
							elm.setAttribute("id", new_id = new Integer(
									m_epc.getIdManager().getNewId()).toString());

							// Arc elements are renumbered too but are not used as flow endpoints;
							// only flows inside this same epc are matched.
							if (elm.getLocalName().compareTo("arc") != 0) {

								for (int k = 0; k < flow_list.size(); k++) {

									try {

										Element element = (Element) flow_list
												.elementAt(k);

										if (element.getAttribute("target")
												.compareTo(old_id) == 0
												&& !rewritten.contains(element.getAttributeNode("target"))) {

											element.setAttribute("target",
													new_id);
											rewritten.add(element.getAttributeNode("target"));

										}

										if (element.getAttribute("source")
												.compareTo(old_id) == 0
												&& !rewritten.contains(element.getAttributeNode("source"))) {

											element.setAttribute("source",
													new_id);
											rewritten.add(element.getAttributeNode("source"));

										}

									} catch (Exception e) {

										Output.printDebug("[plugin.editor] "
												+ e);

									}

								}

							}

						}

						if (i > 0) {

							// For the second and later epcs every child, text nodes included, is
							// moved into the first epc; the snapshot in child_list keeps the loop
							// index valid while appendChild takes nodes out of the live child
							// list.
							m_epc_dom.appendChild((Node) child_list
									.elementAt(j));

						}

					} catch (ClassCastException e) {

						Output.printDebug("[plugin.editor] " + e);

					}

				}

				// The emptied epc element is then removed, so only the first one is left.
				if (i > 0) {

					((Node) epc_list.elementAt(i)).getParentNode()
							.removeChild(((Node) epc_list.elementAt(i)));

				}

			}

			// Reads the document again only to check that one epc remains; the list is dropped
			// afterwards.
			epc_list = getVectorFromNodeList(dom.getElementsByTagNameNS(
					EPML_ELEMENT_NS, "epc"));

			if (epc_list.size() < 1) {

				Output.printDebug("[plugin.editor] Joining EPC's failed!");

			}

			epc_list = null;

		}

		if (dir_list.size() > 0) {

			msg = msg
					+ "Directories will be ignored and removed when You save the document.\n";
			// The epc is detached before the directories are removed so it is not deleted along
			// with a directory that encloses it. It is then attached again under the epml element.
			m_epc_dom = m_epc_dom.getParentNode().removeChild(m_epc_dom);

			// Löscht die Directories

			for (int i = 0; i < dir_list.size(); i++) {

				// Everything inside a directory is removed with it, so only the detached epc
				// survives from inside one; the parent check skips a directory with no parent.
				if (((Node) dir_list.elementAt(i)).getParentNode() != null) {

					((Node) dir_list.elementAt(i)).getParentNode()
							.removeChild(((Node) dir_list.elementAt(i)));

				}

			}

			// The epc is attached again as the last child of the epml element, wherever it was
			// before.
			epml_dom.appendChild(m_epc_dom);

			dir_list = null;

		}

		// These tags are only reported; their elements stay in the DOM here, and save later
		// removes implicitType below nodes and arcs and toProcess below arcs.
		if (coordinates_list.size() > 0) {

			Output.printWarning("The Coordinates tag is not supported.");

		}

		if (to_process_list.size() > 0) {

			Output.printWarning("The ToProcess tag is not supported.");

		}

		if (font_list.size() > 0) {

			Output.printWarning("The Font tag is not supported.");

		}

		if (implicit_type_list.size() > 0) {

			Output.printWarning("The ImplicitType tag is not supported (yet).");

		}

		// Collected messages are shown together in one call, and only when one was added.
		if (msg.compareTo("") != 0) {

			Output.printMessage(msg);

		}

		// elemente einlesen
		Vector node_list = getVectorFromNodeList(dom.getElementsByTagNameNS(
				EPML_ELEMENT_NS, "event"));

		// Node elements are gathered from the whole document in a fixed order, events, then
		// functions, or, and, xor and processInterface, which is the order they enter the model's
		// node list.
		addNodeListToVector(node_list, dom.getElementsByTagNameNS(
				EPML_ELEMENT_NS, "function"));

		addNodeListToVector(node_list, dom.getElementsByTagNameNS(
				EPML_ELEMENT_NS, "or"));

		addNodeListToVector(node_list, dom.getElementsByTagNameNS(
				EPML_ELEMENT_NS, "and"));

		addNodeListToVector(node_list, dom.getElementsByTagNameNS(
				EPML_ELEMENT_NS, "xor"));

		addNodeListToVector(node_list, dom.getElementsByTagNameNS(
				EPML_ELEMENT_NS, "processInterface"));

		for (int i = 0; i < node_list.size(); i++) {

			try {

				if (((Node) node_list.elementAt(i)).getNodeType() == Node.ELEMENT_NODE) {

					Element elm = (Element) node_list.elementAt(i);
					de.dalremex.swt.epctools.model.Node epc_node = null;

					// Exactly one of these local names matches, since node_list holds only these
					// six tags.
					if (elm.getLocalName().compareTo("event") == 0) {

						epc_node = new EventItem(m_epc);

					}

					if (elm.getLocalName().compareTo("function") == 0) {

						epc_node = new FunctionItem(m_epc);

					}

					if (elm.getLocalName().compareTo("or") == 0) {

						epc_node = new OrConnector(m_epc);

					}

					if (elm.getLocalName().compareTo("and") == 0) {

						epc_node = new AndConnector(m_epc);

					}

					if (elm.getLocalName().compareTo("xor") == 0) {

						epc_node = new XorConnector(m_epc);

					}

					if (elm.getLocalName().compareTo("processInterface") == 0) {

						// processInterface has no model class of its own; it is read as a function
						// flagged as a process interface, and save writes such a function back
						// under this tag.
						FunctionItem fi = new FunctionItem(m_epc);
						fi.setProcessInterface(true);

						epc_node = fi;

					}

					// A missing or non-numeric id throws NumberFormatException, caught by the
					// outer handler, which removes the whole element from the DOM and never adds
					// the node.
					String id = elm.getAttribute("id");
					epc_node.setId(Integer.parseInt(id));

					Vector child_list = getVectorFromNodeList(elm
							.getChildNodes());

					for (int j = 0; j < child_list.size(); j++) {

						// Each child of the node is handled on its own; an error in one is logged
						// and the remaining children are still read.
						try {

							if (((Node) child_list.elementAt(j)).getNodeType() == Node.ELEMENT_NODE) {

								Element element = (Element) child_list
										.elementAt(j);

								if (element.getLocalName().compareTo("name") == 0) {

									// Cleared first so that a name element without text gives an
									// empty name; each text child then overwrites the previous
									// one, so text split into pieces by a child element keeps only
									// the last piece.
									epc_node.setName("");
									Vector sub_children = getVectorFromNodeList(element
											.getChildNodes());

									for (int k = 0; k < sub_children.size(); k++) {

										if (((Node) sub_children.elementAt(k))
												.getNodeType() == Node.TEXT_NODE) {

											epc_node.setName(((Node) sub_children
													.get(k)).getNodeValue());

										}

									}

								} else if (element.getLocalName().compareTo(
										"description") == 0) {

									// Same rule as for the name: the last text child wins, empty
									// if there is none.
									epc_node.setDescription("");
									Vector sub_children = getVectorFromNodeList(element
											.getChildNodes());

									for (int k = 0; k < sub_children.size(); k++) {

										if (((Node) sub_children.elementAt(k))
												.getNodeType() == Node.TEXT_NODE) {

											epc_node
													.setDescription(((Node) sub_children
															.get(k))
															.getNodeValue());

										}

									}

								}

								else if (element.getLocalName().compareTo(
										"graphics") == 0) {

									Vector sub_child_list = getVectorFromNodeList(element
											.getChildNodes());

									for (int k = 0; k < sub_child_list.size(); k++) {

										if (((Node) sub_child_list.elementAt(k))
												.getNodeType() == Node.ELEMENT_NODE) {

											Element sub_elm = (Element) sub_child_list
													.elementAt(k);

											if (sub_elm
													.getLocalName()
													.compareTo("position") == 0) {

												int x, y, h, w;

												// If any of the four attributes is missing or not a
												// number, all four fall back to the node's current
												// position and size, which are whatever the new
												// model node starts with.
												try {

													x = Math.round(
															scaling_factor *
															Integer.parseInt(
																	sub_elm
																			.getAttribute("x")));
													y = Math.round(
															scaling_factor *
															Integer.parseInt(
																	sub_elm
																			.getAttribute("y")));
													h = Math.round(
															scaling_factor *
															Integer.parseInt(
																	sub_elm
																			.getAttribute("height")));
													w = Math.round(
															scaling_factor *
															Integer.parseInt(
																	sub_elm
																			.getAttribute("width")));

												} catch (NumberFormatException e) {

													x = epc_node.getPosX();
													y = epc_node.getPosY();
													h = epc_node.getHeight();
													w = epc_node.getWidth();

												}

												// Width and height are halved, snapped, doubled and
												// increased by one, so both end up odd: if snap
												// returns 20 for half the width, the width becomes
												// 41.
												epc_node
														.setWidth(SnapToGrid
																.snap(w / 2) *
																2 +
																1);
												epc_node
														.setHeight(SnapToGrid
																.snap(h / 2) *
																2 +
																1);

												// y is shifted by half the change in height so the
												// node's vertical centre stays near the stored one
												// before snapping; for a stored height of 61 that
												// comes out as 41, y moves down by 10. x is snapped
												// unchanged.
												epc_node
														.setPosition(
																SnapToGrid
																		.snap(x),
																SnapToGrid
																		.snap(y +
																				(h -
																				epc_node
																						.getHeight()) /
																				2));
											}

										}

									}

								}

							}

						} catch (Exception exception) {

							Output.printDebug("[editor.plugin] " + exception);

						}

					}

					// Nodes are added only after all their children are read; a node whose id
					// fails to parse never gets here.
					m_epc.getNodes().add(epc_node);

				}

			} catch (ClassCastException | NumberFormatException e) {

				Output.printDebug("[editor.plugin] Bad child: node_list.item("
						+ i + ")");
				((Node) node_list.elementAt(i)).getParentNode().removeChild(
						((Node) node_list.elementAt(i)));

			}

		}

		// Arcs are read after all nodes so that flow endpoints can be looked up by id.
		Vector arc_list = getVectorFromNodeList(dom.getElementsByTagNameNS(
				EPML_ELEMENT_NS, "arc"));

		for (int i = 0; i < arc_list.size(); i++) {

			try {

				if (((Node) arc_list.elementAt(i)).getNodeType() == Node.ELEMENT_NODE) {

					Element elm = (Element) arc_list.elementAt(i);
					de.dalremex.swt.epctools.model.Node source = null;
					de.dalremex.swt.epctools.model.Node target = null;
					Link epc_link = null; // Pointer das Link Objekt

					Vector bend_points = new Vector();

					try {

						Vector child_list = getVectorFromNodeList(elm.getChildNodes());

						for (int j = 0; j < child_list.size(); j++) {

							if (((Node) child_list.elementAt(j)).getNodeType() == Node.ELEMENT_NODE) {

								Element element = (Element) child_list.elementAt(j);

								// If an arc has several flow children, the endpoints of the last
								// one are used.
								if (element.getLocalName().compareTo("flow") == 0) {

									source = m_epc.getNode(Integer
											.parseInt(element
													.getAttribute("source")));

									target = m_epc.getNode(Integer
											.parseInt(element
													.getAttribute("target")));

								}

							}

						}

						// An arc whose endpoints are not both known nodes is skipped and left out
						// of the model; the continue goes to the next arc. Its element stays in
						// the DOM until save drops epc children whose id it did not write.
						if (source == null || target == null) {

							Output.printWarning("[editor.plugin] Bad arc removed");

							continue;

						}

						// target_anchor holds the centre of the source node and source_anchor the
						// centre of the target node; below, the target's centre goes first in the
						// list, so the source's nearest anchor is computed toward the target, and
						// the source's centre goes last for the target's anchor.
						Point target_anchor = new Point((source.getPosX() + (source
								.getWidth() / 2)),
								(source.getPosY() + (source.getHeight() / 2)));
						Point source_anchor = new Point((target.getPosX() + (target
								.getWidth() / 2)),
								(target.getPosY() + (target.getHeight() / 2)));

						int anchor_counter = 0;

						for (int j = 0; j < child_list.size(); j++) {

							if (((Node) child_list.elementAt(j)).getNodeType() == Node.ELEMENT_NODE) {

								Element element = (Element) child_list.elementAt(j);

								if (element.getLocalName().compareTo("graphics") == 0) {

									Vector sub_child_list = getVectorFromNodeList(element
											.getChildNodes());

									for (int k = 0; k < sub_child_list.size(); k++) {

										if (((Node) sub_child_list.elementAt(k))
												.getNodeType() == Node.ELEMENT_NODE) {

											Element sub_elm = (Element) sub_child_list
													.elementAt(k);

											if (sub_elm.getLocalName()
													.compareTo("position") == 0) {

												// Each position under graphics becomes a snapped
												// point in document order; save writes the source
												// anchor first, then the bend points, then the
												// target anchor, so the first and last points stand
												// for the endpoints.
												bend_points
														.add(new Point(SnapToGrid
																.snap(Math
																		.round(scaling_factor *
																		Integer
																				.parseInt(sub_elm
																						.getAttribute("x")))),
																SnapToGrid
																		.snap(Math
																				.round(scaling_factor *
																				Integer
																						.parseInt(sub_elm
																								.getAttribute("y"))))));
												anchor_counter++;

											}

										}

									}

								}

							}

						}

						// With fewer than two positions there are no endpoints in the file, so the
						// two centres are put around the list. Zero positions gives a list of two
						// and no bend points; one position gives three, and that position becomes
						// the only bend point.
						if (anchor_counter < 2) {

							bend_points.add(0, source_anchor);
							bend_points.add(target_anchor);

						}

					} catch (Exception exception) {

						Output
								.printDebug("[editor.plugin] " + exception);

					}

					if (bend_points.size() >= 1) {

						int source_nearest_anchor = 0;
						int target_nearest_anchor = 0;

						// Only events and functions get a computed anchor index from
						// Link.getNearestAnchor; connectors keep anchor 0 at both ends.
						if ((source instanceof EventItem)
								|| source instanceof FunctionItem)
						{
							source_nearest_anchor = Link.getNearestAnchor(
									new Rectangle(source.getPosX(), source.getPosY(),
											source.getWidth(), source.getHeight()),
									(Point) bend_points.firstElement());
						}
						if ((target instanceof EventItem)
								|| target instanceof FunctionItem)
						{
							target_nearest_anchor = Link.getNearestAnchor(
									new Rectangle(target.getPosX(), target.getPosY(),
											target.getWidth(), target.getHeight()),
									(Point) bend_points.lastElement());
						}

						epc_link = new Link(m_epc, source, target,
								source_nearest_anchor, target_nearest_anchor);
						m_epc.getLinks().add(epc_link);

						// The two endpoints are dropped, leaving only the bend points;
						// removeElement removes the first point equal by value. Example: four
						// positions leave two bend points.
						bend_points.removeElement(bend_points.firstElement());
						bend_points.removeElement(bend_points.lastElement());

						String id = elm.getAttribute("id");
						// A non-numeric arc id lands in the outer catch, which removes the arc
						// element from the DOM.
						epc_link.setId(Integer.parseInt(id));

						Enumeration e = bend_points.elements();

						while (e.hasMoreElements()) {

							epc_link.getBendPoints().add(e.nextElement());

						}

					} else {

						Output.printWarning("[editor.plugin] Bad arc removed");

					}

				}

			} catch (ClassCastException | NumberFormatException e) {

				Output.printDebug("[editor.plugin] Bad child: arc_list.item("
						+ i + ")");
				((Node) arc_list.elementAt(i)).getParentNode().removeChild(
						((Node) arc_list.elementAt(i)));

			}

		}
		// Lesen der StartSets

		NodeList toolInfoNodes = epcElement.getElementsByTagNameNS(
				EPML_ELEMENT_NS, "toolInfo");
		// Start sets are read from every toolInfo below the epc and every startsets and startset
		// below those; each startset becomes one vector of model nodes.
		StartSets startSets = m_epc.getStartSets();
		startSets.getMessage(51);
		for (int i = 0; i < toolInfoNodes.getLength(); i++) {
			NodeList startSetsNodes = ((Element) toolInfoNodes.item(i))
					.getElementsByTagNameNS(EPML_ELEMENT_NS, "startsets");
			for (int j = 0; j < startSetsNodes.getLength(); j++) {
				Element startSetNode = (Element) startSetsNodes.item(j);
				NodeList startSetsN = startSetNode.getElementsByTagNameNS(
						EPML_ELEMENT_NS, "startset");
				for (int k = 0; k < startSetsN.getLength(); k++) {
					Element startSet = (Element) startSetsN.item(k);
					NodeList nodes = startSet.getElementsByTagNameNS(
							EPML_ELEMENT_NS, "node");
					// A startset is kept only if every node id resolves. A single unknown id drops
					// the whole set, and so does a missing or non-numeric id.
					if (nodes.getLength() > 0) {
						Vector nodeSet = new Vector();
						boolean success = true;
						for (int l = 0; l < nodes.getLength(); l++) {
							Element nodeElement = (Element) nodes.item(l);
							int id;
							try {
								id = Integer.parseInt(nodeElement
										.getAttribute("id"));
							} catch (NumberFormatException e) {
								success = false;
								break;
							}
							de.dalremex.swt.epctools.model.Node node = m_epc
									.getNode(id);
							if (node == null) {
								Output
										.printError("Reading startsets of epc-mode: Can't find node for id "
												+ id);
								success = false;
								break;
							}
							nodeSet.add(node);
						}
						if (success && nodeSet.size() > 0) {
							startSets.addStartSet(nodeSet);
						}
					}
				}

			}

		}

	}

	public EPC getEPC() {

		return m_epc;

	}

	/*
	 * Schreibt das Modell in das DOM zurück und serialisiert es.
	 */

	public ByteArrayOutputStream save(EPC epc)

	{

		// IDs aller geschriebenen Knoten und Kanten
		Vector dom_nodes_id = new Vector();

		// erstelle eine hash über die dom_knoten, inhalt wäre id (key)
		Hashtable all_dom_nodes_hash = new Hashtable();
		// Indexes the epc's direct children by numeric id. Nodes and arcs share this one map, so
		// ids are unique across both; a later child repeating an id is removed from the DOM, and
		// children without a numeric id, such as documentation, are skipped by the empty catch and
		// left alone.
		Vector children = getVectorFromNodeList(m_epc_dom.getChildNodes());
		for (int i = 0; i < children.size(); i++) {
			if (((Node) children.get(i)).getNodeType() == Node.ELEMENT_NODE) {
				try {
					Element element = (Element) children.get(i);
					Object key = new Integer(Integer.parseInt(element
							.getAttribute("id")));
					if (all_dom_nodes_hash.get(key) != null) {
						((Node) children.get(i)).getParentNode().removeChild(
								((Node) children.get(i)));
					} else {

						all_dom_nodes_hash.put(key, element);

					}
				} catch (Exception e) {
				}
			}
		}

		Enumeration e = m_epc.getNodes().elements();

		while (e.hasMoreElements()) {
			de.dalremex.swt.epctools.model.Node epc_node = (de.dalremex.swt.epctools.model.Node) e
					.nextElement();

			// An element found by id is reused whatever its tag; only missing elements are
			// created, under a tag chosen from the model class.
			Element dom_node = (Element) all_dom_nodes_hash.get(new Integer(
					epc_node.getId()));
			if (dom_node == null) {
				if (epc_node instanceof EventItem) {
					dom_node = (Element) m_epc_dom
							.appendChild(m_dom.createElementNS(EPML_NAMESPACE_URI,
									"event"));
				} else if (epc_node instanceof FunctionItem) {
					FunctionItem fi = (FunctionItem) epc_node;
					if (!fi.isProcessInterface()) {
						dom_node = (Element) m_epc_dom.appendChild(m_dom
								.createElementNS(EPML_NAMESPACE_URI, "function"));
					} else {
						dom_node = (Element) m_epc_dom.appendChild(m_dom
								.createElementNS(EPML_NAMESPACE_URI,
										"processInterface"));
					}
				} else if (epc_node instanceof OrConnector) {
					dom_node = (Element) m_epc_dom.appendChild(m_dom
							.createElementNS(EPML_NAMESPACE_URI, "or"));
				} else if (epc_node instanceof AndConnector) {
					dom_node = (Element) m_epc_dom.appendChild(m_dom
							.createElementNS(EPML_NAMESPACE_URI, "and"));
				} else if (epc_node instanceof XorConnector) {
					dom_node = (Element) m_epc_dom.appendChild(m_dom
							.createElementNS(EPML_NAMESPACE_URI, "xor"));
				} else {
					// A node of any other class is neither written nor recorded, so an old element
					// with its id is removed in the cleanup below.
					continue;
				}

				dom_node.setAttribute("id", Integer.toString(epc_node.getId()));
			}

			// The recorded ids decide which epc children survive the cleanup after both loops.
			dom_nodes_id.add(new Integer(epc_node.getId()));

			Vector child_list = getVectorFromNodeList(dom_node
					.getElementsByTagNameNS(EPML_ELEMENT_NS, "graphics"));

			Element graphics = null;

			// Only the first graphics element anywhere below the node is kept and any further ones
			// are removed; the same is then done for position inside it.
			for (int j = 1; j < child_list.size(); j++) {
				((Node) child_list.get(j)).getParentNode().removeChild(
						(Node) child_list.get(j));
			}

			if (child_list.size() < 1) {
				graphics = (Element) dom_node.appendChild(m_dom
						.createElementNS(EPML_NAMESPACE_URI, "graphics"));
			} else {
				graphics = (Element) child_list.get(0);
			}

			Vector sub_child_list = getVectorFromNodeList(graphics
					.getElementsByTagNameNS(EPML_ELEMENT_NS, "position"));

			Element position = null;

			for (int j = 1; j < sub_child_list.size(); j++) {
				((Node) sub_child_list.get(j)).getParentNode().removeChild(
						(Node) sub_child_list.get(j));
			}

			if (sub_child_list.size() < 1) {
				position = (Element) graphics.appendChild(m_dom
						.createElementNS(EPML_NAMESPACE_URI, "position"));
			} else {
				position = (Element) sub_child_list.get(0);
			}

			// Writes the model's geometry as it is; reading later halves, snaps and doubles width
			// and height again.
			position.setAttribute("x", Integer.toString(epc_node.getPosX()));
			position.setAttribute("y", Integer.toString(epc_node.getPosY()));
			position.setAttribute("width", Integer
					.toString(epc_node.getWidth()));
			position.setAttribute("height", Integer.toString(epc_node
					.getHeight()));

			child_list = getVectorFromNodeList(dom_node.getElementsByTagNameNS(
					EPML_ELEMENT_NS, "name"));

			Element name = null;

			for (int j = 1; j < child_list.size(); j++) {
				((Node) child_list.get(j)).getParentNode().removeChild(
						(Node) child_list.get(j));
			}

			// A new name element gets placeholder text so there is a text node to overwrite, and
			// an existing but empty name gets the same; a name holding only element children and
			// no text is left without the model name.
			if (child_list.size() < 1) {
				name = (Element) dom_node.appendChild(m_dom.createElementNS(
						EPML_NAMESPACE_URI, "name"));
				name.appendChild(m_dom.createTextNode("temp"));

			} else {
				name = (Element) child_list.get(0);
			}

			NodeList sub_children = name.getChildNodes();
			if (sub_children.getLength() < 1) {
				name.appendChild(m_dom.createTextNode("temp"));
				sub_children = name.getChildNodes();
			}

			// Every text child of the name element is set to the model name.
			for (int k = 0; k < sub_children.getLength(); k++) {
				if (sub_children.item(k).getNodeType() == Node.TEXT_NODE) {
					sub_children.item(k).setNodeValue(epc_node.getName());
				}
			}

			// implicitType is not supported, so every one below the node is dropped.
			child_list = getVectorFromNodeList(dom_node.getElementsByTagNameNS(
					EPML_ELEMENT_NS, "implicitType"));

			for (int j = 0; j < child_list.size(); j++) {
				((Node) child_list.get(j)).getParentNode().removeChild(
						(Node) child_list.get(j));
			}

		}

		e = m_epc.getLinks().elements();

		while (e.hasMoreElements()) {
			Link epc_link = (Link) e.nextElement();

			// Arcs are looked up in the same id map as nodes.
			Element dom_node = (Element) all_dom_nodes_hash.get(new Integer(
					epc_link.getId()));
			if (dom_node == null) {
				dom_node = (Element) m_epc_dom.appendChild(m_dom
						.createElementNS(EPML_NAMESPACE_URI, "arc"));
				dom_node
						.setAttribute("id", Integer.toString(epc_link.getId()));
			}

			dom_nodes_id.add(new Integer(epc_link.getId()));

			Vector sub_children = getVectorFromNodeList(dom_node
					.getChildNodes());
			// Old anchors and graphics children are removed and graphics is rebuilt from scratch,
			// unlike for nodes.
			for (int k = 0; k < sub_children.size(); ++k) {
				if ((sub_children.get(k) != null)
						&& (((Node) sub_children.get(k)).getNodeType() == Node.ELEMENT_NODE)
						&& ((Element) sub_children.get(k)).getLocalName() != null
						&& ((((Element) sub_children.get(k)).getLocalName()
								.compareTo("anchors") == 0) || (((Element) sub_children
								.get(k)).getLocalName().compareTo("graphics") == 0))) {
					((Node) sub_children.get(k)).getParentNode().removeChild(
							(Node) sub_children.get(k));
				}
			}

			// Positions are written as source anchor, bend points in order, target anchor, which
			// reading splits back by treating the first and last as endpoints. Example: a link
			// with one bend point is written as three positions.
			Element graphics = (Element) dom_node.appendChild(m_dom
					.createElementNS(EPML_NAMESPACE_URI, "graphics"));
			Element position = (Element) graphics.appendChild(m_dom
					.createElementNS(EPML_NAMESPACE_URI, "position"));

			Point p = epc_link.getSourceAnchorPosition();
			position.setAttribute("x", Integer.toString(p.x));
			position.setAttribute("y", Integer.toString(p.y));

			for (int k = 0; k < epc_link.getBendPoints().size(); k++) {
				position = (Element) graphics.appendChild(m_dom
						.createElementNS(EPML_NAMESPACE_URI, "position"));
				position.setAttribute("x", Integer
						.toString(((Point) epc_link.getBendPoints().get(k)).x));
				position.setAttribute("y", Integer
						.toString(((Point) epc_link.getBendPoints().get(k)).y));
			}

			position = (Element) graphics.appendChild(m_dom
					.createElementNS(EPML_NAMESPACE_URI, "position"));
			p = epc_link.getTargetAnchorPosition();
			position.setAttribute("x", Integer.toString(p.x));
			position.setAttribute("y", Integer.toString(p.y));

			Vector child_list = getVectorFromNodeList(dom_node
					.getElementsByTagNameNS(EPML_ELEMENT_NS, "implicitType"));

			for (int j = 0; j < child_list.size(); j++) {
				((Node) child_list.get(j)).getParentNode().removeChild(
						(Node) child_list.get(j));
			}

			child_list = getVectorFromNodeList(dom_node.getElementsByTagNameNS(
					EPML_ELEMENT_NS, "toProcess"));

			for (int j = 0; j < child_list.size(); j++) {
				((Node) child_list.get(j)).getParentNode().removeChild(
						(Node) child_list.get(j));
			}

			// Any old flow is replaced by exactly one new flow carrying the current endpoint ids.
			child_list = getVectorFromNodeList(dom_node.getElementsByTagNameNS(
					EPML_ELEMENT_NS, "flow"));

			for (int j = 0; j < child_list.size(); j++) {
				((Node) child_list.get(j)).getParentNode().removeChild(
						(Node) child_list.get(j));
			}

			Element flow = (Element) dom_node.appendChild(m_dom
					.createElementNS(EPML_NAMESPACE_URI, "flow"));

			// If an endpoint is missing, reading its id throws and the arc element is removed from
			// the DOM instead of being saved.
			try {
				flow.setAttribute("source", Integer.toString(epc_link
						.getSource().getId()));
				flow.setAttribute("target", Integer.toString(epc_link
						.getTarget().getId()));

			} catch (Exception e1) {
				Output.printError("Bad arc detected.");
				dom_node.getParentNode().removeChild(dom_node);
			}

			child_list = getVectorFromNodeList(dom_node.getElementsByTagNameNS(
					EPML_ELEMENT_NS, "implicitType"));

			for (int j = 0; j < child_list.size(); j++) {
				((Node) child_list.get(j)).getParentNode().removeChild(
						(Node) child_list.get(j));
			}

		}

		// Cleanup: each direct child of the epc with a numeric id not written above is removed,
		// which deletes nodes and arcs no longer in the model. Children whose id does not parse,
		// such as documentation and toolInfo, throw in parseInt and are kept.
		children = getVectorFromNodeList(m_epc_dom.getChildNodes());
		for (int i = 0; i < children.size(); i++) {
			if (((Node) children.get(i)).getNodeType() == Node.ELEMENT_NODE) {
				try {
					Element element = (Element) children.get(i);
					if (!(dom_nodes_id.contains(new Integer(Integer
							.parseInt(element.getAttribute("id")))))) {
						((Node) children.get(i)).getParentNode().removeChild(
								((Node) children.get(i)));
					}
				} catch (Exception e1) {
				}
			}
		}
		
		try {
			//Speichern des Modelname
			Element epcElement = (Element) m_epc_dom;
			NodeList nodeList = null;
			// Model name and documentation come from the epc argument, whereas nodes, links and
			// start sets come from m_epc.
			if(!epc.getModelname().trim().equals("")){
				epcElement.setAttribute("name",epc.getModelname());
			} else {
				epcElement.setAttribute("name","EPC");
			}
			
			//Speichern der Infos
			nodeList = epcElement.getElementsByTagNameNS(EPML_ELEMENT_NS,"documentation");
			// When no documentation exists, a new one with author, published and date is appended
			// as the last child of the epc.
			if(nodeList.getLength()==0){
				// Wenn kein Element "documentation" vorhanden
				Element docElement = m_dom.createElementNS(EPML_NAMESPACE_URI,"documentation");
				Element authorElement = m_dom.createElementNS(EPML_NAMESPACE_URI,"author");
				Element publishedElement = m_dom.createElementNS(EPML_NAMESPACE_URI,"published");
				Element dateElement = m_dom.createElementNS(EPML_NAMESPACE_URI,"date");
				dateElement.appendChild(m_dom.createTextNode(epc.getDate()));
				Text author = m_dom.createTextNode(epc.getAuthor());
				Text published = m_dom.createTextNode(epc.getPublished());
				// DocumentationNode anhängen
				epcElement.appendChild(docElement);
				docElement.appendChild(authorElement);
				docElement.appendChild(publishedElement);
				docElement.appendChild(dateElement);
				// Daten anhängen
				authorElement.appendChild(author);
				publishedElement.appendChild(published);
				Output.printDebug("added new documentation-node");
			} else {
				// Otherwise each field updates the first matching element or adds a new one.
				Element docElement = (Element)nodeList.item(0);
				addElementWithText(docElement,"author",epc.getAuthor());
				addElementWithText(docElement,"published",epc.getPublished());
				addElementWithText(docElement,"date",epc.getDate());
			}
		}catch (Exception e2) {
			Output.printDebug("[plugin.editor] Error while saving EPC: "
					+ e2);
			Output.printError(e2.toString());
		}
		
		try {
			//Speichern der StartSets
			Element epcElement = (Element) m_epc_dom;
			NodeList toolInfoNodes = epcElement.getElementsByTagNameNS(EPML_ELEMENT_NS,"toolInfo");
			// Three cases: no toolInfo but start sets in the model creates toolInfo and startsets;
			// existing toolInfo has its old startsets children removed and a new startsets added
			// to the first toolInfo; no toolInfo and no start sets leaves this null, and the loop
			// below then has nothing to write.
			Element startSetsNode = null;
			// Wenn kein Element "toolInfo" vorhanden und StartSets existieren -> toolInfo und startsets erstellen
			if(toolInfoNodes.getLength()==0 && m_epc.getStartSets().getStartSets().size() > 0){
				Element toolInfo = m_dom.createElementNS(EPML_NAMESPACE_URI,"toolInfo");
				epcElement.appendChild(toolInfo);
				
				startSetsNode = m_dom.createElementNS(EPML_NAMESPACE_URI,"startsets");
				toolInfo.appendChild(startSetsNode);
			} else if(toolInfoNodes.getLength() > 0){
				// Alte startsets-Elemente unter toolInfo entfernen
				for(int i=0;i<toolInfoNodes.getLength();i++){
					NodeList childs = toolInfoNodes.item(i).getChildNodes();
					for(int j=0;j<childs.getLength();j++){
						Node child = childs.item(j);
						if(child.getNodeType() == Node.ELEMENT_NODE){
							Element childE = (Element) child;
							if(childE.getNodeName().equals("startsets")){
								toolInfoNodes.item(i).removeChild(childE);
							}
						}
					}
				}
								
				Element toolInfo = (Element) toolInfoNodes.item(0);
				startSetsNode = m_dom.createElementNS(EPML_NAMESPACE_URI,"startsets");
				toolInfo.appendChild(startSetsNode);
			}
			Iterator startSets = m_epc.getStartSets().getStartSets().iterator();
			while(startSets.hasNext()){
				Vector startSet = (Vector) startSets.next();
				if(startSet.size() > 0){
					Element startSetE = m_dom.createElementNS(EPML_NAMESPACE_URI,"startset");
					Iterator iter = startSet.iterator();
					boolean successfull = true;
					while(iter.hasNext()){
						de.dalremex.swt.epctools.model.Node node = (de.dalremex.swt.epctools.model.Node) iter.next();
						// A start set is written only if all its nodes are still in the model; one
						// deleted node drops the whole set, as when reading.
						if (!m_epc.getNodes().contains(node)){
							successfull = false;
							break;
						}
						Element nodeE = m_dom.createElementNS(EPML_NAMESPACE_URI,"node");
						nodeE.setAttribute("id",node.getId()+"");
						startSetE.appendChild(nodeE);
					}
					if (successfull){
						startSetsNode.appendChild(startSetE);
					}
				}
			}
		}catch (Exception e2) {
			Output.printDebug("[plugin.editor] Error while saving EPC: "
					+ e2);
			Output.printError(e2.toString());
		}
		
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		Output.printDebug("[plugin.editor] Saving EPC to file...");

		try {

			// Serializes the whole document, not only the epc, as UTF-8 with two-space indent; on
			// failure the caller gets null.
			OutputFormat format = new OutputFormat(m_dom, "UTF-8", true);
			format.setIndent(2);
			XMLSerializer serializer = new XMLSerializer(output, format);
			serializer.serialize(m_dom);

			return output;

		} catch (Exception exception) {

			Output
					.printDebug("[plugin.editor] Error while saving EPC: " +
							exception);
			Output.printMessage("Failed to save EPC.");

			return null;

		}

	}
	
	/**
	 * Finds the first descendant with this local name in any namespace; if there is none, appends
	 * a new element holding the text, otherwise sets its first text child, or appends a text node
	 * when it has none.
	 */
	private void addElementWithText(Element parent,String elementName,String text) throws Exception {
		NodeList nodeList = parent.getElementsByTagNameNS(EPML_ELEMENT_NS,elementName);
		if(nodeList.getLength()==0){
			Element element = m_dom.createElementNS(EPML_NAMESPACE_URI,elementName);
			Text textNode = m_dom.createTextNode(text);
			parent.appendChild(element);
			element.appendChild(textNode);
		} else {
			Element element = (Element) nodeList.item(0);
			NodeList childs = element.getChildNodes();
			boolean changed = false;
			for(int j=0;j<childs.getLength();j++){
				Node child = childs.item(j);
				if(child.getNodeType() == Node.TEXT_NODE){
					child.setNodeValue(text);
					changed = true;
					break;
				}
			}
			if(!changed){
				Text textNode = m_dom.createTextNode(text);
				element.appendChild(textNode);
			}
		}
	}

	/**
	 * Copies a live NodeList into a Vector; the snapshot is what lets the loops in this class
	 * remove or move nodes without their indexes shifting.
	 */
	public static Vector getVectorFromNodeList(NodeList list) {

		return addNodeListToVector(new Vector(), list);

	}

	/**
	 * Appends each item of the list to v in order and returns v, so several tag lists can be
	 * chained into one vector.
	 */
	public static Vector addNodeListToVector(Vector v, NodeList list) {

		for (int i = 0; i < list.getLength(); i++) {

			v.add(list.item(i));

		}

		return v;

	}

	/**
	 * Template for a new or fallback document: one epml element in the EPML namespace holding one
	 * unprefixed epc with epcId 1, name EPC and empty author, date and published. The epc is
	 * reached only through the wildcard namespace.
	 */
	public static String getEmptyXmlFile()

	{

		return new String("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<epml:epml " + "xmlns:epml=\"http://www.epml.de\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+ "xsi:schemaLocation=\"epml_1_draft.xsd\">\n"
				+ "<epc epcId=\"1\" name=\"EPC\">\n"
				+ "<documentation>\n"
				+ "<author></author>\n"
				+ "<date></date>\n"
				+ "<published></published>\n"
				+ "</documentation>\n"
				+ "</epc>\n"
				+ "</epml:epml>\n");

	}
	
}
