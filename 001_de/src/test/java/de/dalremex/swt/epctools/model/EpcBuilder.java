package de.dalremex.swt.epctools.model;

import java.util.HashMap;

/**
 * Builds EPCs for the tests from chains such as "e1 -a1 f1 -a2 AND1": node names give the type by
 * their prefix (AND, XOR, OR, pi = process interface, f = function, otherwise event), "-name"
 * is the arc from the node before to the node after.
 */
public class EpcBuilder {
    public final EPC epc = new EPC();
    /**
     * Nodes and arcs share this one map, so a name means either a node or an arc.
     */
    private final HashMap elements = new HashMap();

    /**
     * Parts alternate node, "-arc", node. Nodes are reused by name, so several chains can join at
     * a node. A chain with a single node name creates nothing.
     */
    public EpcBuilder chain(String chain) {
        String[] parts = chain.split(" ");
        for (int i = 2; i < parts.length; i += 2) {
            // Both anchors are 0. The arc's name is the part without its leading "-".
            Link link = new Link(epc, node(parts[i - 2]), node(parts[i]), 0, 0);
            epc.getLinks().add(link);
            elements.put(parts[i - 1].substring(1), link);
        }
        return this;
    }

    /**
     * Returns the node already known under this name, or creates it from the name's prefix and
     * adds it to the EPC.
     */
    public Node node(String name) {
        Node node = (Node) elements.get(name);
        if (node == null) {
            if (name.startsWith("AND")) node = new AndConnector(epc);
            else if (name.startsWith("XOR")) node = new XorConnector(epc);
            else if (name.startsWith("OR")) node = new OrConnector(epc);
            else if (name.startsWith("f") || name.startsWith("pi")) node = new FunctionItem(epc);
            else node = new EventItem(epc);
            // A "pi" name gives a function marked as a process interface.
            if (name.startsWith("pi")) ((FunctionItem) node).setProcessInterface(true);
            node.setName(name);
            epc.getNodes().add(node);
            elements.put(name, node);
        }
        return node;
    }

    /**
     * Null for an unknown name. A node's name fails the cast.
     */
    public Link link(String name) {
        return (Link) elements.get(name);
    }

    /** Exactly the named arcs carry one folder. */
    public EpcBuilder mark(String arcs) {
        // All folders are cleared first, so earlier marks do not survive. An unknown arc name
        // makes link return null.
        epc.resetFolders();
        String[] names = arcs.split(" ");
        for (int i = 0; i < names.length; i++)
            link(names[i]).setFolders(1);
        return this;
    }

    /**
     * A, B and C: f1 splits into two branches that join before e4, with AND, XOR or OR connectors.
     * D: a straight chain. E: an AND split joined by an XOR. F: two OR joins, each fed by a start
     * event and by the other loop's XOR.
     */
    public static EpcBuilder scenario(char name) {
        EpcBuilder b = new EpcBuilder();
        switch (name) {
            case 'A': case 'B': case 'C':
                String c = (name == 'A') ? "AND" : (name == 'B') ? "XOR" : "OR";
                b.chain("e1 -a1 f1 -a2 " + c + "1 -a3 e2 -a5 f2 -a7 " + c + "2 -a9 e4");
                return b.chain(c + "1 -a4 e3 -a6 f3 -a8 " + c + "2").mark("a1");
            case 'D':
                return b.chain("e1 -a1 f1 -a2 e2 -a3 f2 -a4 e3").mark("a1 a3");
            case 'E':
                b.chain("e1 -a1 AND1 -a2 f1 -a4 XOR1 -a6 e2");
                return b.chain("AND1 -a3 f2 -a5 XOR1").mark("a1");
            default: // 'F', the vicious circle
                b.chain("es1 -b1 OR1 -b2 f1 -b3 XOR1 -b4 ee1").chain("XOR1 -b5 OR2");
                return b.chain("es2 -c1 OR2 -c2 f2 -c3 XOR2 -c4 ee2").chain("XOR2 -c5 OR1").mark("b1 c1");
        }
    }
}
