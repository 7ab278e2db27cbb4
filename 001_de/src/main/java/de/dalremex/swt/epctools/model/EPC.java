package de.dalremex.swt.epctools.model;

import de.dalremex.swt.epctools.model.tools.ModelIdManager;
import de.dalremex.swt.epctools.model.tools.ModelListener;
import de.dalremex.swt.epctools.model.tools.ModelListenerList;

import java.awt.Point;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * The graph model of an EPC: its nodes, its links (arcs), the id manager handing out their ids,
 * the start sets and the documentation (name, author, published, date). The EPC listens to its
 * nodes and links and passes folder changes (50) and structure changes (51) on to its own
 * listeners.
 */
public class EPC implements ModelListener {
    private Vector m_nodes; // Vector with Node pointers
    private Vector m_links; // Vector with Link pointers
    private ModelIdManager m_id_manager;
    private ModelListenerList m_listener;
    private StartSets m_start_sets;
    private boolean m_allow_multiple_folders = false;

    private String m_modelname = "";
    private String m_author = "";
    private String m_published = "";
    private String m_date = "";

    /**
     * A copy of an EPC together with the maps between the copy and the original.
     */
    public static class MappingCopy {
        /**
         * The copy.
         */
        public EPC m_copy;
        /**
         * Node of the copy -> Node of the original.
         */
        public HashMap m_node_map;
        /**
         * Link of the copy -> Link of the original.
         */
        public HashMap m_link_map;
        /**
         * Link of the original -> Link of the copy.
         */
        public HashMap m_link_map_reverse;

        public MappingCopy() {
            m_node_map = new HashMap();
            m_link_map = new HashMap();
            m_link_map_reverse = new HashMap();
        }
    }

    public EPC() {
        m_nodes = new Vector();
        m_links = new Vector();
        // Each EPC has its own id manager, listener list and start sets.
        m_id_manager = new ModelIdManager();
        m_listener = new ModelListenerList();
        m_start_sets = new StartSets(this);
    }

    /**
     * Folder changes (50) are passed on; node and link additions, removals and reconnections
     * (40-44) and link changes at a node (2-5) are passed on as structure change (51). Every other
     * message, highlighting (30) among them, is not passed on.
     */
    public void getMessage(int msg_id) {
        // Messages from nodes and links are mapped to the two EPC messages. Highlighting (30) is
        // not passed on, so resetHighlighting causes no structure change.
        if (msg_id == MSG_FOLDERS_CHANGED)
            forwardMessage(MSG_FOLDERS_CHANGED);
        else if (((msg_id >= 40) && (msg_id <= 44)) || ((msg_id >= 2) && (msg_id <= 5)))
            forwardMessage(MSG_STRUCTURE_CHANGED);
    }

    public void addListener(ModelListener obj) {
        m_listener.addListener(obj);
    }

    public void forwardMessage(int message) {
        m_listener.sendMessage(message);
    }

    public ModelIdManager getIdManager() {
        return m_id_manager;
    }

    public Vector getNodes() {
        return m_nodes;
    }

    public Vector getLinks() {
        return m_links;
    }

    /**
     * Returns null if no node has this id.
     */
    public Node getNode(int id) {
        // Linear search; if ids repeat, the first node with the id is returned.
        Enumeration num = m_nodes.elements();
        while (num.hasMoreElements()) {
            Node n = (Node) num.nextElement();
            if (n.getId() == id)
                return n;
        }
        return null;
    }

    public StartSets getStartSets() {
        return m_start_sets;
    }

    public boolean allowsMultipleFolders() {
        return m_allow_multiple_folders;
    }

    /**
     * True if every node has local semantics, i.e. there is no OR or XOR join.
     */
    public boolean hasOnlyLocalNodes() {
        Enumeration num = m_nodes.elements();
        while (num.hasMoreElements())
            if (!((Node) num.nextElement()).hasLocalSemantics())
                return false;
        return true;
    }

    /**
     * Returns 1 if some node is in contact, 2 if no node is but some node cannot tell, else 0.
     */
    public byte isInContactSituation() {
        // Any TRUE ends the search at once, and UNKNOWN outranks FALSE. An EPC without nodes gives
        // STATE_FALSE.
        byte result = Node.STATE_FALSE;
        Enumeration num = m_nodes.elements();
        while (num.hasMoreElements()) {
            byte state = ((Node) num.nextElement()).isInContact();
            if (state == Node.STATE_TRUE)
                return Node.STATE_TRUE;
            if (state == Node.STATE_UNKNOWN)
                result = Node.STATE_UNKNOWN;
        }
        return result;
    }

    /**
     * An EPC can be simulated only if every link has a source and a target.
     */
    public boolean isReadyForSimulation() {
        // An EPC without links counts as ready.
        Enumeration num = m_links.elements();
        while (num.hasMoreElements()) {
            Link link = (Link) num.nextElement();
            if ((link.getSource() == null) || (link.getTarget() == null))
                return false;
        }
        return true;
    }

    public void resetHighlighting() {
        Enumeration num = m_nodes.elements();
        while (num.hasMoreElements())
            ((Node) num.nextElement()).setHighlighted(Node.STATE_FALSE);
    }

    public void resetFolders() {
        Enumeration num = m_links.elements();
        while (num.hasMoreElements())
            ((Link) num.nextElement()).setFolders(0);
    }

    /**
     * Deep copy with the same node types, ids, names, geometry, process interface flags, folders
     * and bend points, its own listeners and its own start sets. Changes to the copy do not reach
     * the original.
     */
    public MappingCopy getExactCopy() {
        MappingCopy mc = new MappingCopy();
        // The new EPC's constructor gives the copy its own id manager, listener list and fresh
        // start sets.
        EPC copy = new EPC();
        mc.m_copy = copy;
        copy.m_allow_multiple_folders = m_allow_multiple_folders;
        copy.m_modelname = m_modelname;
        copy.m_author = m_author;
        copy.m_published = m_published;
        copy.m_date = m_date;

        // The copied links must connect copied nodes, so original nodes are mapped to their
        // copies.
        HashMap node_map_reverse = new HashMap(); // original Node -> Node of the copy
        Enumeration num = m_nodes.elements();
        while (num.hasMoreElements()) {
            Node n = (Node) num.nextElement();
            // createNode by type keeps the node class, e.g. a connector stays a connector of the
            // same kind.
            Node c = Node.createNode(copy, n.getType());
            if (n instanceof FunctionItem)
                ((FunctionItem) c).setProcessInterface(((FunctionItem) n).isProcessInterface());
            c.setId(n.getId());
            c.setName(n.getName());
            c.setDescription(n.getDescription());
            c.setConstraint(n.getPosX(), n.getPosY(), n.getWidth(), n.getHeight());
            copy.getNodes().add(c);
            mc.m_node_map.put(c, n);
            node_map_reverse.put(n, c);
        }

        // Links are copied after all nodes so every end can be looked up in node_map_reverse.
        num = m_links.elements();
        while (num.hasMoreElements()) {
            Link l = (Link) num.nextElement();
            // A link without a source or target maps to null, since the lookup of null finds
            // nothing. Such a link stays unconnected in the copy.
            Link c = new Link(copy, (Node) node_map_reverse.get(l.getSource()),
                    (Node) node_map_reverse.get(l.getTarget()), l.getSourceAnchorId(), l.getTargetAnchorId());
            c.setId(l.getId());
            c.setFolders(l.getFolders());
            Enumeration points = l.getBendPoints().elements();
            while (points.hasMoreElements())
                c.getBendPoints().add(new Point((Point) points.nextElement()));
            copy.getLinks().add(c);
            mc.m_link_map.put(c, l);
            mc.m_link_map_reverse.put(l, c);
        }
        return mc;
    }

    public String getModelname() {
        return m_modelname;
    }

    public void setModelname(String modelname) {
        m_modelname = modelname;
    }

    public String getAuthor() {
        return m_author;
    }

    public void setAuthor(String author) {
        m_author = author;
    }

    public String getPublished() {
        return m_published;
    }

    public void setPublished(String published) {
        m_published = published;
    }

    public String getDate() {
        return m_date;
    }

    public void setDate(String date) {
        m_date = date;
    }
}
