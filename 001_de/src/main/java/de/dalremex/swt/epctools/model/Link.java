/*
 * Models one directed arc of an EPC graph. It holds the arc's id, its folder count (the simulation
 * tokens on the arc), its anchor choices for each end and its list of bend points. Link keeps the
 * nodes' connection lists in step: setSource and setTarget move the link between the nodes'
 * outgoing and incoming vectors and send the matching message to each node's listeners. Drawing
 * code asks for end points through the anchor methods, which derive coordinates from the node
 * rectangles. The getDistant* methods use the parent EPC's link list to take a random walk through
 * the graph.
 */
package de.dalremex.swt.epctools.model;

import de.dalremex.swt.epctools.model.tools.ModelListener;
import de.dalremex.swt.epctools.model.tools.ModelListenerList;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * An object of this class stores the Links (arcs) used in the graph model of the EPC.
 * It also contains a list of bend points, used for coordinates of bent arcs.
 * Registered listeners are informed about changes of the object.
 */
public class Link {
    /**
     * Taken from the EPC's id manager at construction; setId replaces it only when the id
     * manager's addId accepts the new value.
     */
    private int m_id = 0;
    /**
     * Starts at 0, and setFolders rejects negative values, so the count is never below zero.
     */
    private int m_folder_number = 0;
    private Node m_source = null;
    private Node m_target = null;
    /**
     * Dereferenced in the constructor, so a Link cannot be built without a parent EPC; also the
     * source of the link list used by the getDistant* walks.
     */
    private EPC m_epc = null;
    /**
     * Holds java.awt.Point objects, which the anchor methods cast to Point. getBendPoints returns
     * this same Vector, so callers change the bend points in place.
     */
    private Vector m_bend_points;

    /**
     * One of the ANCHOR_* constants. ANCHOR_NONE means the end point is worked out from a
     * reference point; a value outside 0..4 places the end at (0,0).
     */
    private int m_source_anchor_id = 0;
    private int m_target_anchor_id = 0;

    private ModelListenerList m_listener;

    /**
     * Fixed anchors sit at the middle of a node rectangle's edge; ANCHOR_NONE lets
     * getAnchorPosition choose a side or corner facing the reference point.
     */
    public final static int ANCHOR_NONE = 0;
    public final static int ANCHOR_LEFT = 1;
    public final static int ANCHOR_RIGHT = 2;
    public final static int ANCHOR_BOTTOM = 3;
    public final static int ANCHOR_TOP = 4;

    /**
     * The listener list, bend point Vector and anchor ids are set before setSource/setTarget run,
     * so the link is complete when the nodes' listeners hear MSG_OUT_LINK_ADDED and
     * MSG_IN_LINK_ADDED. The EPC is registered as this link's listener, so forwardMessage calls
     * such as folder changes reach it.
     */
    public Link(EPC parent_epc, Node source, Node target, int source_anchor_id, int target_anchor_id) {
        m_epc = parent_epc;
        m_id = m_epc.getIdManager().getNewId();
        m_listener = new ModelListenerList();
        m_bend_points = new Vector();
        addListener(m_epc);
        m_source_anchor_id = source_anchor_id;
        m_target_anchor_id = target_anchor_id;
        // m_source is still null here, so setSource skips the removal step and only attaches the
        // link to the node.
        setSource(source);
        setTarget(target);
    }

    public EPC getEPC() {
        return m_epc;
    }

    public int getId() {
        return m_id;
    }

    /**
     * If addId returns false, the id stays as it was and the call fails with no message.
     */
    public void setId(int id) {
        if (m_epc.getIdManager().addId(id)) {
            m_id = id;
        }
    }

    /**
     * Detaches the link from both nodes but keeps m_source and m_target, so addToNodes can attach
     * it again later. A removal message is sent only when the link was actually in that node's
     * vector.
     */
    public void removeFromNodes() {
        if (m_source != null)
            if (m_source.getOutgoingConnections().remove(this))
                m_source.getListeners().sendMessage(ModelListener.MSG_OUT_LINK_REMOVED);
        if (m_target != null)
            if (m_target.getIncomingConnections().remove(this))
                m_target.getListeners().sendMessage(ModelListener.MSG_IN_LINK_REMOVED);
    }

    /**
     * Unlike setSource/setTarget, this checks contains first, so repeated calls never put the link
     * into a node's vector twice, and no message is sent when nothing changes.
     */
    public void addToNodes() {
        if (m_source != null)
            if (!m_source.getOutgoingConnections().contains(this)) {
                m_source.getOutgoingConnections().add(this);
                m_source.getListeners().sendMessage(ModelListener.MSG_OUT_LINK_ADDED);
            }
        if (m_target != null)
            if (!m_target.getIncomingConnections().contains(this)) {
                m_target.getIncomingConnections().add(this);
                m_target.getListeners().sendMessage(ModelListener.MSG_IN_LINK_ADDED);
            }
    }

    /**
     * Returns the bend points
     * @return  The bend points
     */
    public Vector getBendPoints() {
        return m_bend_points;
    }

    /**
     * Returns the pointer to source node
     * @return  The source node to which the Link points to
     */
    public Node getSource() {
        return m_source;
    }

    /**
     * Sets the source of the link and reports changes to listeners of the source object
     * @param   node   The new source object
     */
    public void setSource(Node node) {
        // The link leaves the old source first; the removal message goes out only if the link was
        // really listed there.
        if (m_source != null) {
            if (m_source.getOutgoingConnections().remove(this))
                m_source.getListeners().sendMessage(ModelListener.MSG_OUT_LINK_REMOVED);
        }
        m_source = node;
        // Passing null leaves the link with no source and sends no add message.
        if (m_source == null)
            return;
        // Adds with no contains check. Calling setSource with the current source removes the link
        // and adds it back, so one entry remains, and REMOVED then ADDED is sent.
        m_source.getOutgoingConnections().add(this);
        m_source.getListeners().sendMessage(ModelListener.MSG_OUT_LINK_ADDED);
    }

    /**
     * Sets the target of the link and reports changes to listeners of the target object
     * @param   node   The new target object
     */
    public void setTarget(Node node) {
        if (m_target != null) {
            if (m_target.getIncomingConnections().remove(this))
                m_target.getListeners().sendMessage(ModelListener.MSG_IN_LINK_REMOVED);
        }
        m_target = node;
        if (m_target == null)
            return;
        m_target.getIncomingConnections().add(this);
        m_target.getListeners().sendMessage(ModelListener.MSG_IN_LINK_ADDED);
    }

    public void addListener(ModelListener obj) {
        m_listener.addListener(obj);
    }

    /**
     * Sends the message to this link's own listeners, which include the parent EPC, and not to the
     * nodes' listeners.
     */
    public void forwardMessage(int message) {
        m_listener.sendMessage(message);
    }

    public void removeListener(ModelListener obj) {
        m_listener.removeListener(obj);
    }

    /**
     * Returns the pointer to target node
     * @return  The target node to which the Link points to
     */
    public Node getTarget() {
        return m_target;
    }

    /**
     *  Returns the number of simulation folders on this arc
     */
    public int getFolders() {
        return m_folder_number;
    }

    /**
     *  Sets the number of simulation folders on this arc
     */
    public void setFolders(int i) {
        // Negative values are ignored, and an unchanged value sends nothing. For example,
        // setFolders(2) on a count of 2 sends no message, while setFolders(3) stores 3 and sends
        // MSG_FOLDERS_CHANGED.
        if (i >= 0) {
            if (m_folder_number != i) {
                m_folder_number = i;
                forwardMessage(ModelListener.MSG_FOLDERS_CHANGED);
            }
        }
    }

    public int getSourceAnchorId() {
        return m_source_anchor_id;
    }

    public void setSourceAnchorId(int id) {
        m_source_anchor_id = id;
    }

    public void setTargetAnchorId(int id) {
        m_target_anchor_id = id;
    }

    public int getTargetAnchorId() {
        return m_target_anchor_id;
    }

    /**
     * Returns null unless both ends are set. The reference point is chosen in this order: none for
     * a fixed anchor, then the first bend point, then the target's centre.
     */
    public Point getSourceAnchorPosition() {
        if ((m_source != null) && (m_target != null)) {
            Rectangle r = new Rectangle(m_source.getPosX(), m_source.getPosY(), m_source.getWidth(), m_source.getHeight());
            Point reference;
            // A fixed anchor ignores the reference, so it is left null. getAnchorPosition reads it
            // only for ANCHOR_NONE, and the later branches always give a non-null point.
            if (m_source_anchor_id != Link.ANCHOR_NONE)
                reference = null;
            else if (getBendPoints().size() > 0)
                reference = new Point(((Point) getBendPoints().get(0)).x, ((Point) getBendPoints().get(0)).y);
            else
                reference = new Point(m_target.getPosX() + m_target.getWidth() / 2, m_target.getPosY() + m_target.getHeight() / 2);
            return getAnchorPosition(r, reference, m_source_anchor_id);
        } else
            return null;
    }

    public Point getTargetAnchorPosition() {
        if ((m_source != null) && (m_target != null)) {
            Rectangle r = new Rectangle(m_target.getPosX(), m_target.getPosY(), m_target.getWidth(), m_target.getHeight());
            Point reference;
            // Mirrors the source case, but uses the last bend point, or the source's centre when
            // the link has no bend points.
            if (m_target_anchor_id != Link.ANCHOR_NONE)
                reference = null;
            else if (getBendPoints().size() > 0)
                reference = new Point(((Point) getBendPoints().get(getBendPoints().size() - 1)).x, ((Point) getBendPoints().get(getBendPoints().size() - 1)).y);
            else
                reference = new Point(m_source.getPosX() + m_source.getWidth() / 2, m_source.getPosY() + m_source.getHeight() / 2);
            return getAnchorPosition(r, reference, m_target_anchor_id);
        } else
            return null;
    }

    /**
     * Walks backwards at random. Each step looks at the incoming links of the current link's
     * source node, keeps those not yet visited, and moves to one of them. The walk stops when none
     * are left and returns the link it reached, which may be this link. Every link met must appear
     * in the EPC's getLinks(), because its colour is unboxed from the map.
     */
    public Link getDistantParent() {
        HashMap coloring = new HashMap();
        Link result = this;

        // Color all links:
        Enumeration num = m_epc.getLinks().elements();
        while (num.hasMoreElements())
            coloring.put(num.nextElement(), new Integer(0));

        boolean running = true;
        while (running) {
            // Every step marks a new link as visited, so the walk cannot return to a link and ends
            // after at most as many steps as the EPC has links.
            coloring.put(result, new Integer(1)); // Mark this as visited link
            Vector incoming = new Vector();
            if (result.getSource() != null) {
                num = result.getSource().getIncomingConnections().elements();

                while (num.hasMoreElements()) {
                    Link link = (Link) num.nextElement();
                    if (((Integer) coloring.get(link)).intValue() == 0)
                        incoming.add(link);
                }
            }
            if (incoming.size() > 0) {
                // Math.round on [0, n-1) makes the end indexes half as likely as the middle ones.
                // For n=3, index 0 has chance 0.25, index 1 has 0.5 and index 2 has 0.25. For n=1
                // the index is always 0.
                int random = (int) Math.round(Math.random() * (incoming.size() - 1));
                result = (Link) incoming.get(random);
            } else
                running = false;
        }
        return result;
    }

    /**
     * Same walk as getDistantParent, but it moves forward through the outgoing links of each
     * target node.
     */
    public Link getDistantChild() {
        HashMap coloring = new HashMap();
        Link result = this;

        // Color all links:
        Enumeration num = m_epc.getLinks().elements();
        while (num.hasMoreElements())
            coloring.put(num.nextElement(), new Integer(0));

        boolean running = true;
        while (running) {
            coloring.put(result, new Integer(1)); // Mark this as visited link
            Vector outgoing = new Vector();
            if (result.getTarget() != null) {
                num = result.getTarget().getOutgoingConnections().elements();
                while (num.hasMoreElements()) {
                    Link link = (Link) num.nextElement();
                    if (((Integer) coloring.get(link)).intValue() == 0) {
                        outgoing.add(link);
                    }
                }
            }
            if (outgoing.size() > 0) {
                int random = (int) Math.round(Math.random() * (outgoing.size() - 1));
                result = (Link) outgoing.get(random);
            } else
                running = false;
        }
        return result;
    }

    /**
     * Combines both walks: each step picks among the unvisited incoming links of the source and
     * the unvisited outgoing links of the target, so the path may switch direction from step to
     * step.
     */
    public Link getDistantLink() {
        HashMap coloring = new HashMap();
        Link result = this;

        // Color all links:
        Enumeration num = m_epc.getLinks().elements();
        while (num.hasMoreElements())
            coloring.put(num.nextElement(), new Integer(0));

        boolean running = true;
        while (running) {
            coloring.put(result, new Integer(1)); // Mark this as visited link
            Vector in_and_out = new Vector();
            if (result.getSource() != null) {
                num = result.getSource().getIncomingConnections().elements();

                while (num.hasMoreElements()) {
                    Link link = (Link) num.nextElement();
                    if (((Integer) coloring.get(link)).intValue() == 0)
                        in_and_out.add(link);
                }
            }
            if (result.getTarget() != null) {
                num = result.getTarget().getOutgoingConnections().elements();
                while (num.hasMoreElements()) {
                    Link link = (Link) num.nextElement();
                    if (((Integer) coloring.get(link)).intValue() == 0)
                        in_and_out.add(link);
                }
            }
            if (in_and_out.size() > 0) {
                int random = (int) Math.round(Math.random() * (in_and_out.size() - 1));
                result = (Link) in_and_out.get(random);
            } else
                running = false;
        }
        return result;
    }

    /**
     * For ANCHOR_NONE, reference must not be null; the callers above ensure this.
     */
    private static Point getAnchorPosition(Rectangle r, Point reference, int id) {
        if (id == Link.ANCHOR_LEFT)
            return new Point(r.x, r.y + r.height / 2);
        else if (id == Link.ANCHOR_BOTTOM)
            return new Point(r.x + r.width / 2, r.y + r.height);
        else if (id == Link.ANCHOR_RIGHT)
            return new Point(r.x + r.width, r.y + r.height / 2);
        else if (id == Link.ANCHOR_TOP)
            return new Point(r.x + r.width / 2, r.y);
        else if (id == Link.ANCHOR_NONE) {
            // Starts at the centre and moves each coordinate to the edge facing the reference.
            // With r=(0,0,64,64) and reference (200,32), x becomes 64 and y stays 32 because it
            // equals the centre, giving (64,32); reference (-10,-10) gives the corner (0,0).
            Point p = new Point(r.x + r.width / 2, r.y + r.height / 2);
            if (reference.x < r.x + r.width / 2) p.x = r.x;
            if (reference.y < r.y + r.height / 2) p.y = r.y;
            if (reference.x > r.x + r.width / 2) p.x = r.x + r.width;
            if (reference.y > r.y + r.height / 2) p.y = r.y + r.height;
            return p;
        } else
            return new Point(0, 0);
    }

    /**
     * Finds the ANCHOR_* constant whose mid-edge point is closest to p by Euclidean distance. With
     * r=(0,0,64,64) and p=(70,30), the right anchor (64,32) is about 6.3 away and wins.
     */
    public static int getNearestAnchor(Rectangle r, Point p) {
        Point anchor_left = new Point(r.x, r.y + r.height / 2);
        Point anchor_bottom = new Point(r.x + r.width / 2, r.y + r.height);
        Point anchor_right = new Point(r.x + r.width, r.y + r.height / 2);
        Point anchor_top = new Point(r.x + r.width / 2, r.y);
        double distance_left = Math.sqrt((anchor_left.x - p.x) * (anchor_left.x - p.x) + (anchor_left.y - p.y) * (anchor_left.y - p.y));
        double distance_bottom = Math.sqrt((anchor_bottom.x - p.x) * (anchor_bottom.x - p.x) + (anchor_bottom.y - p.y) * (anchor_bottom.y - p.y));
        double distance_right = Math.sqrt((anchor_right.x - p.x) * (anchor_right.x - p.x) + (anchor_right.y - p.y) * (anchor_right.y - p.y));
        double distance_top = Math.sqrt((anchor_top.x - p.x) * (anchor_top.x - p.x) + (anchor_top.y - p.y) * (anchor_top.y - p.y));
        // Bottom is the starting candidate, and the later checks replace it only on a strictly
        // smaller distance, so ties go to bottom, then left, right, top. At the centre (32,32) all
        // four distances are 32, so the result is ANCHOR_BOTTOM.
        int id = ANCHOR_BOTTOM;
        double min = distance_bottom;
        if (distance_left < min) {
            id = ANCHOR_LEFT;
            min = distance_left;
        }
        if (distance_right < min) {
            id = ANCHOR_RIGHT;
            min = distance_right;
        }
        if (distance_top < min) {
            id = ANCHOR_TOP;
            min = distance_top;
        }
        return id;
    }
}
