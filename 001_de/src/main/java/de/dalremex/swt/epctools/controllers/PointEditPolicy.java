package de.dalremex.swt.epctools.controllers;

import de.dalremex.swt.epctools.model.Link;
import de.dalremex.swt.epctools.model.tools.ModelListener;

import java.awt.Point;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.BendpointEditPolicy;
import org.eclipse.gef.requests.BendpointRequest;

/**
 * Defines the editing of the bend points of a link: create, move and delete.
 * The bend points are the java.awt.Point objects of Link.getBendPoints(),
 * in the order of the connection's routing constraint.
 */
public class PointEditPolicy extends BendpointEditPolicy
{
  /**
   * Command to insert, move or remove one bend point.
   */
  public class BendPointCommand extends Command
  {
    /**
     * Link of the bend point.
     */
    private Link m_link;
    /**
     * Index of the bend point in the link's list.
     */
    private int m_index;
    /**
     * New position; null removes the point.
     */
    private Point m_new_point;
    /**
     * Position before execution; null if the point was inserted.
     */
    private Point m_old_point;
    /**
     * True if the point is inserted at m_index.
     */
    private boolean m_insert;

    /**
     * Constructor.
     * @param link Link of the bend point.
     * @param index Index of the bend point.
     * @param new_point New position, or null to remove the point.
     * @param insert True to insert a new point at index.
     */
    public BendPointCommand(Link link, int index, Point new_point, boolean insert)
    {
      // For an insert, index is the position the new point will take. For a move or removal, it is
      // the position of the existing point.
      m_link = link;
      m_index = index;
      m_new_point = new_point;
      m_insert = insert;
    }

    /**
     * Changes the bend points and informs the listeners (message 6).
     */
    public void execute()
    {
      // An insert shifts later points up by one and a removal shifts them down. The replaced or
      // removed object is kept in m_old_point for undo.
      if (m_insert)
        m_link.getBendPoints().add(m_index, m_new_point);
      else if (m_new_point == null)
        m_old_point = (Point) m_link.getBendPoints().remove(m_index);
      else
        m_old_point = (Point) m_link.getBendPoints().set(m_index, m_new_point);
      // Listeners are informed after every change so the connection can be routed again.
      m_link.forwardMessage(ModelListener.MSG_BEND_POINT_CHANGE);
    }

    /**
     * Restores the bend points as they were before execute.
     */
    public void undo()
    {
      // Undo mirrors execute branch by branch. It relies on the list being as execute left it, so
      // commands must be undone in reverse order.
      if (m_insert)
        m_link.getBendPoints().remove(m_index);
      else if (m_new_point == null)
        m_link.getBendPoints().add(m_index, m_old_point);
      else
        m_link.getBendPoints().set(m_index, m_old_point);
      m_link.forwardMessage(ModelListener.MSG_BEND_POINT_CHANGE);
    }
  }

  /**
   * Returns the request location relative to the connection, snapped to the grid.
   * @param request Bend point request.
   * @return Position as java.awt.Point.
   */
  private Point getModelPoint(BendpointRequest request)
  {
    // The copy keeps the request's own location unchanged.
    org.eclipse.draw2d.geometry.Point p = request.getLocation().getCopy();
    // The request location is absolute; bend points are stored relative to the connection.
    getConnection().translateToRelative(p);
    // Snapping happens after the translation, so the stored point lies on the grid in model
    // coordinates, e.g. 47,63 becomes 50,60.
    p = SnapToGrid.snap(p);
    return new Point(p.x, p.y);
  }

  /**
   * @see org.eclipse.gef.editpolicies.BendpointEditPolicy#getCreateBendpointCommand(org.eclipse.gef.requests.BendpointRequest)
   */
  protected Command getCreateBendpointCommand(BendpointRequest request)
  {
    return new BendPointCommand((Link) getHost().getModel(), request.getIndex(),
        getModelPoint(request), true);
  }

  /**
   * @see org.eclipse.gef.editpolicies.BendpointEditPolicy#getMoveBendpointCommand(org.eclipse.gef.requests.BendpointRequest)
   */
  protected Command getMoveBendpointCommand(BendpointRequest request)
  {
    return new BendPointCommand((Link) getHost().getModel(), request.getIndex(),
        getModelPoint(request), false);
  }

  /**
   * @see org.eclipse.gef.editpolicies.BendpointEditPolicy#getDeleteBendpointCommand(org.eclipse.gef.requests.BendpointRequest)
   */
  protected Command getDeleteBendpointCommand(BendpointRequest request)
  {
    // A null point makes the command remove the point at the index.
    return new BendPointCommand((Link) getHost().getModel(), request.getIndex(),
        null, false);
  }
}
