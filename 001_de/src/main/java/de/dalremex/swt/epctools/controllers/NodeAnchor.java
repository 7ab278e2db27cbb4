package de.dalremex.swt.epctools.controllers;

import de.dalremex.swt.epctools.model.Link;
import de.dalremex.swt.epctools.model.Node;

import org.eclipse.draw2d.EllipseAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * ConnectionAnchor class for the graphical representation of Node objects.
 */
public class NodeAnchor extends EllipseAnchor
{
  /**
   * Anchor ID.
   */
  private int m_anchor_id;
  /**
   * Corresponding Node.
   */
  private Node m_node;
  
  /**
   * Width of the ConnectionAnchor to the left and right.
   */
  public static final int DELTA_WIDTH = 16;
  /**
   * Height of the ConnectionAnchor to the top and bottom.
   */
  public static final int DELTA_HEIGHT = 16;
  
  /**
   * Constructor.
   * @param owner Owner IFigure.
   * @param anchor_id Anchor ID.
   * @param node Corresponding Node.
   */
  public NodeAnchor(IFigure owner, int anchor_id, Node node)
  {
    super(owner);
    m_anchor_id = anchor_id;
    m_node = node;
  }
  
  /**
   * Returns position of the anchor.
   * @see org.eclipse.draw2d.EllipseAnchor#getLocation(
   * org.eclipse.draw2d.geometry.Point)
   * @param point Reference point.
   * @return Position of anchor.
   */
  public org.eclipse.draw2d.geometry.Point getLocation(
      org.eclipse.draw2d.geometry.Point point)
  {
    // super.getLocation(point) gives a point which is located 
    // on an ellipse around the node's bounding rectangle
    // For any other anchor ID than 0, call getLocation()
    if (m_anchor_id == Link.ANCHOR_NONE)
    {
      Point p = super.getLocation(point);
      return new Point(p.x, p.y);
    }
    return getLocation();
  }
  
  /**
   * Returns position of the anchor.
   * @return Position as org.eclipse.draw2d.geometry.Point.
   */
  protected org.eclipse.draw2d.geometry.Point getLocation()
  {
    // A copy of the bounds is used so the owner's own rectangle is never changed.
    Rectangle r =
      new Rectangle(
          getOwner().getBounds().x,
          getOwner().getBounds().y,
          getOwner().getBounds().width,
          getOwner().getBounds().height);
    org.eclipse.draw2d.geometry.Point p = null;
    if (m_anchor_id == Link.ANCHOR_LEFT)
      p =
        new org.eclipse.draw2d.geometry.Point(r.x, r.y + r.height/2);
    else if(m_anchor_id == Link.ANCHOR_BOTTOM)
      p =
        new org.eclipse.draw2d.geometry.Point(
            r.x + r.width/2,
            r.y + r.height);
    else if(m_anchor_id == Link.ANCHOR_RIGHT)
      p =
        new org.eclipse.draw2d.geometry.Point(
            r.x+r.width,
            r.y + r.height/2);
    else if(m_anchor_id == Link.ANCHOR_TOP)
      p =
        new org.eclipse.draw2d.geometry.Point(r.x + r.width/2, r.y);
    else
      p =
        new org.eclipse.draw2d.geometry.Point(
            0,
            0);
    getOwner().translateToAbsolute(p);
    return p;
  }
  
  /**
   * Returns rectangle, i.e. position and size of the anchor.
   * @return Rectangle.
   */
  public Rectangle getRectangle()
  {
    if (m_anchor_id == Link.ANCHOR_NONE)
    {
      org.eclipse.draw2d.geometry.Point pos =
        new org.eclipse.draw2d.geometry.Point(
            getOwner().getBounds().x,
            getOwner().getBounds().y);
      getOwner().translateToAbsolute(pos);
      org.eclipse.draw2d.geometry.Point size =
        new org.eclipse.draw2d.geometry.Point(
            getOwner().getBounds().width,
            getOwner().getBounds().height);
      return
        new Rectangle(
            pos.x,
            pos.y,
            size.x,
            size.y);
    }
    // For fixed anchors the rectangle is centred on the anchor point, 32 by 32 pixels with both
    // deltas at 16.
    org.eclipse.draw2d.geometry.Point l = getLocation();
    return
      new Rectangle(
          l.x-NodeAnchor.DELTA_WIDTH,
          l.y-NodeAnchor.DELTA_HEIGHT,
          2*NodeAnchor.DELTA_WIDTH,
          2*NodeAnchor.DELTA_HEIGHT);
  }
  
  
  /**
   * Returns the anchor ID.
   * @return Anchor ID.
   */
  public int getAnchorId()
  {
    return m_anchor_id;
  }
  
  /**
   * Returns the corresponding Node.
   * @return Corresponding Node.
   */
  public Node getNode()
  {
    return m_node;
  }
}
