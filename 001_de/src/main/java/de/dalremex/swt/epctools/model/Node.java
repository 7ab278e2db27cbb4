/*
 * Shared state and behaviour for every node of an EPC: id, name, description, geometry, highlight
 * state and the vectors of incoming and outgoing links. Link fills and empties those vectors; Node
 * only reads them. Each node registers its parent EPC as a listener, and every setter reports its
 * change through that list. The simple* helpers give a plain token rule that subclasses can use
 * from computeNextState and the enablement checks: a node takes folders from its incoming links
 * and puts one on each outgoing link. createNode, getTypes and getTypeString map the type
 * constants onto the concrete subclasses.
 */
package de.dalremex.swt.epctools.model;

import de.dalremex.swt.epctools.model.tools.ModelListener;
import de.dalremex.swt.epctools.model.tools.ModelListenerList;
import de.dalremex.swt.epctools.simulator.EPCComputationThread;
import de.dalremex.swt.epctools.tools.Output;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Abstract base class of all Node elements in the EPC.
 */
public abstract class Node {
    /**
     * Taken from the EPC's id manager in the constructor; setId changes it only when addId accepts
     * the new value.
     */
    private int m_id = 0;
    protected String m_name = "";
    protected String m_description = "";
    private int m_pos_x = 0;
    private int m_pos_y = 0;
    /**
     * New nodes start as 64 by 64 at (0,0) until setPosition or setConstraint is called.
     */
    private int m_width = 64;
    private int m_height = 64;
    /**
     * Filled and emptied by Link (setSource, setTarget, addToNodes, removeFromNodes), which also
     * sends the link messages to this node's listeners.
     */
    private Vector m_outgoing_connections = null; // Vector with Link pointers
    private Vector m_incoming_connections = null; // Vector with Link pointers
    private EPC m_epc = null;
    /**
     * Scratch mark for getDistantParent, where 0 means unvisited and 1 means visited. That walk
     * first resets it to 0 on every node of the EPC.
     */
    private int m_color = 0;
    private int m_type = 0;

    private ModelListenerList m_listener;
    /**
     * Holds one of the STATE_* bytes, not a boolean.
     */
    private byte m_highlighted;

    /**
     * Tri-state results. STATE_UNKNOWN is the default from isInContact and isEnabled, and
     * OrConnector also returns it when the outcome depends on which incoming arcs carry folders.
     */
    public static final byte STATE_FALSE = 0;
    public static final byte STATE_TRUE = 1;
    public static final byte STATE_UNKNOWN = 2;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_EVENT = 1;
    public static final int TYPE_FUNCTION = 2;
    public static final int TYPE_OR = 3;
    public static final int TYPE_AND = 4;
    public static final int TYPE_XOR = 5;
    /**
     * No branch of the constructor, createNode or getTypes produces this value; a node only gets
     * it through setType while its type is still TYPE_NONE.
     */
    public static final int TYPE_PROCESS_INTERFACE = 100;

    /**
     * The instanceof checks run inside the base constructor and still see the real subclass. Any
     * subclass other than the five listed keeps TYPE_NONE.
     */
    public Node(EPC parent_epc) {
        if (this instanceof EventItem)
            m_type = TYPE_EVENT;
        else if (this instanceof FunctionItem)
            m_type = TYPE_FUNCTION;
        else if (this instanceof OrConnector)
            m_type = TYPE_OR;
        else if (this instanceof AndConnector)
            m_type = TYPE_AND;
        else if (this instanceof XorConnector)
            m_type = TYPE_XOR;
        m_highlighted = STATE_FALSE;
        m_epc = parent_epc;
        // parent_epc must not be null, since it supplies the id here and is registered as a
        // listener below.
        m_id = m_epc.getIdManager().getNewId();
        m_listener = new ModelListenerList();
        m_outgoing_connections = new Vector();
        m_incoming_connections = new Vector();
        addListener(m_epc);
    }

    public EPC getEPC() {
        return m_epc;
    }

    public ModelListenerList getListeners() {
        return m_listener;
    }

    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        if (m_epc.getIdManager().addId(id))
            m_id = id;
    }

    /**
     * A repeated value does nothing. While EPCComputationThread reports a running thread, the new
     * value is stored with no message. sendRefreshMessage sends the same message without any
     * check, so it can report such changes later.
     */
    public void setHighlighted(byte enabled) {
        if (m_highlighted == enabled) return;
        m_highlighted = enabled;
        if (EPCComputationThread.isThreadRunning()) return;
        m_listener.sendMessage(ModelListener.MSG_HIGHLIGHTING_CHANGED);
    }

    public void sendRefreshMessage() {
        m_listener.sendMessage(ModelListener.MSG_HIGHLIGHTING_CHANGED);
    }

    public byte isHighlighted() {
        return m_highlighted;
    }

    public byte isInContact() {
        return STATE_UNKNOWN;
    }

    public byte isEnabled() {
        return STATE_UNKNOWN;
    }

    public abstract void computeNextState();

    /**
     * While only single folders are allowed, returns TRUE when folders sit both on the incoming
     * side and on the outgoing side. For example, incoming totals of 1 and outgoing totals of 1
     * give TRUE; incoming totals of 0 give FALSE. With multiple folders allowed, always FALSE.
     */
    public byte simpleIsInContact() {
        // Check if multiple folders are allowed on output arcs. If so, no holding conflict can occur:
        if (m_epc.allowsMultipleFolders())
            return STATE_FALSE;

        // Get number of incoming arc folders:
        int in_folders = 0;
        Enumeration sub_num = getIncomingConnections().elements();
        while (sub_num.hasMoreElements())
            in_folders += ((Link) sub_num.nextElement()).getFolders();

        // Get number of outgoing arc folders:
        int out_folders = 0;
        sub_num = getOutgoingConnections().elements();
        while (sub_num.hasMoreElements())
            out_folders += ((Link) sub_num.nextElement()).getFolders();

        if ((in_folders > 0) && (out_folders > 0))
            return STATE_TRUE;
        else
            return STATE_FALSE;
    }

    /**
     * Does nothing if either side has no links, and does not check simpleIsEnabled first. It takes
     * one folder from each incoming link that has one and adds one to every outgoing link.
     * Incoming {1,0} with outgoing {0,0} becomes {0,0} and {1,1}. Each change goes through
     * setFolders and sends MSG_FOLDERS_CHANGED.
     */
    protected void simpleNextStateComputation() {
        if ((getIncomingConnections().size() < 1) || (getOutgoingConnections().size() < 1)) return;

        Enumeration num;


        // Reduce folder number (implicitly set to one):
        num = getIncomingConnections().elements();
        while (num.hasMoreElements()) {
            Link link = (Link) num.nextElement();
            if (link.getFolders() > 0)
                link.setFolders(link.getFolders() - 1);
        }

        // Increase folder number on outgoing connections:
        num = getOutgoingConnections().elements();
        while (num.hasMoreElements()) {
            Link link = (Link) num.nextElement();
            link.setFolders(link.getFolders() + 1);
        }
    }

    /**
     * Enabled only when both sides have links, every incoming link holds at least one folder and,
     * unless multiple folders are allowed, every outgoing link is empty.
     */
    protected byte simpleIsEnabled() {
        if ((getIncomingConnections().size() < 1) || (getOutgoingConnections().size() < 1)) return STATE_FALSE;

        Enumeration num;

        // check if there are folders on each incoming arc:
        num = getIncomingConnections().elements();
        while (num.hasMoreElements()) {
            Link link = (Link) num.nextElement();
            if (link.getFolders() < 1) return STATE_FALSE;
        }

        // check if there are no folders on any outgoing arc
        if (!m_epc.allowsMultipleFolders()) {
            num = getOutgoingConnections().elements();
            while (num.hasMoreElements()) {
                Link link = (Link) num.nextElement();
                if (link.getFolders() > 0) return STATE_FALSE;
            }
        }

        return STATE_TRUE;
    }

    public String getName() {
        return m_name;
    }

    /**
     * Sends MSG_NAME_CHANGED even when the name is unchanged; setDescription does the same.
     */
    public void setName(String name) {
        m_name = name;
        m_listener.sendMessage(ModelListener.MSG_NAME_CHANGED);
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
        m_listener.sendMessage(ModelListener.MSG_DESCRIPTION_CHANGED);
    }

    public int getPosX() {
        return m_pos_x;
    }

    public int getPosY() {
        return m_pos_y;
    }

    public int getWidth() {
        return m_width;
    }

    public int getHeight() {
        return m_height;
    }

    public void setWidth(int width) {
        m_width = width;
        m_listener.sendMessage(ModelListener.MSG_SIZE_CHANGED);
    }

    public void setHeight(int height) {
        m_height = height;
        m_listener.sendMessage(ModelListener.MSG_SIZE_CHANGED);
    }

    public void setPosition(int x, int y) {
        m_pos_x = x;
        m_pos_y = y;
        m_listener.sendMessage(ModelListener.MSG_LOCATION_CHANGED);
    }

    /**
     * Sets size and position together and sends a single MSG_CONSTRAINT_CHANGED, rather than the
     * separate size and location messages.
     */
    public void setConstraint(int x, int y, int w, int h) {
        m_width = w;
        m_height = h;
        m_pos_x = x;
        m_pos_y = y;
        m_listener.sendMessage(ModelListener.MSG_CONSTRAINT_CHANGED);
    }

    public void addListener(ModelListener obj) {
        m_listener.addListener(obj);
    }

    public void removeListener(ModelListener obj) {
        m_listener.removeListener(obj);
    }

    public void forwardMessage(int message) {
        m_listener.sendMessage(message);
    }

    /**
     * Returns the live Vector that Link changes, not a copy.
     */
    public Vector getOutgoingConnections() {
        return m_outgoing_connections;
    }

    public Vector getIncomingConnections() {
        return m_incoming_connections;
    }

    // Search for a parent node by:
    // (1) Mark all nodes as false.
    // (2) Do random search for a start node (walking upwards using random).
    public Node getDistantParent() {
        // The starting node is never coloured, so a cycle can lead the walk back to it once. The
        // walk also stops as soon as the randomly chosen predecessor is already coloured, even if
        // other predecessors are still unvisited.
        Node result = this;

        // Mark all nodes:
        Enumeration num = m_epc.getNodes().elements();
        while (num.hasMoreElements()) {
            Node n = (Node) num.nextElement();
            n.setColor(0);
        }

        boolean running = true;
        while (running) {
            if (result.getIncomingConnections().size() <= 0) {
                running = false;
            } else {
                // Uses the same Math.round index choice as Link's walks, so the first and last
                // incoming links are half as likely as the middle ones.
                int random = (int) Math.round(Math.random() * (result.getIncomingConnections().size() - 1));
                Node n = ((Link) result.getIncomingConnections().get(random)).getSource();
                if (n.getColor() != 0)
                    running = false;
                else {
                    result = n;
                    result.setColor(1);
                }
            }
        }
        return result;
    }

    public void setColor(int color) {
        m_color = color;
    }

    public int getColor() {
        return m_color;
    }

    public int getType() {
        return m_type;
    }

    /**
     * Only a node whose type is still TYPE_NONE accepts a new type, so the five subclasses typed
     * in the constructor keep their type, and any type, once set, is fixed.
     */
    public void setType(int type) {
        if (m_type == TYPE_NONE)
            m_type = type;
    }

    /**
     * Returns false only for OR and XOR with more than one incoming link; every other case returns
     * true. A node with many inputs and many outputs also prints an error but still gets that
     * result. An XOR with 2 in and 1 out gives false; an AND with 2 in gives true.
     */
    public boolean hasLocalSemantics() {
        int incoming = getIncomingConnections().size();
        int outgoing = getOutgoingConnections().size();
        if ((incoming > 1) && (outgoing > 1))
            Output.printError("[model] Error: Node has multiple incoming and outgoing connections");
        if ((m_type == Node.TYPE_OR) || (m_type == Node.TYPE_XOR)) {
            if (incoming > 1)
                return false;
            else
                return true;
        } else
            return true;
    }

    /**
     * Returns null for TYPE_NONE, TYPE_PROCESS_INTERFACE and any unknown value, so callers must
     * check the result.
     */
    public static Node createNode(EPC parent_epc, int type) {
        if (type == TYPE_EVENT)
            return new EventItem(parent_epc);
        else if (type == TYPE_FUNCTION)
            return new FunctionItem(parent_epc);
        else if (type == TYPE_OR)
            return new OrConnector(parent_epc);
        else if (type == TYPE_AND)
            return new AndConnector(parent_epc);
        else if (type == TYPE_XOR)
            return new XorConnector(parent_epc);
        else
            return null;
    }

    /**
     * Builds a new Vector on each call, with AND listed before OR rather than in numeric order.
     */
    public static Vector getTypes() {
        Vector types = new Vector();
        types.add(new Integer(Node.TYPE_EVENT));
        types.add(new Integer(Node.TYPE_FUNCTION));
        types.add(new Integer(Node.TYPE_AND));
        types.add(new Integer(Node.TYPE_OR));
        types.add(new Integer(Node.TYPE_XOR));
        return types;
    }

    /**
     * Returns an empty string for types without a subclass, including TYPE_PROCESS_INTERFACE.
     */
    public static String getTypeString(int type) {
        if (type == TYPE_EVENT)
            return "Event";
        else if (type == TYPE_FUNCTION)
            return "Function";
        else if (type == TYPE_OR)
            return "Or";
        else if (type == TYPE_AND)
            return "And";
        else if (type == TYPE_XOR)
            return "Xor";
        else
            return "";
    }
}
