/*
 * Edit part for a connection between nodes. It installs policies for bendpoint editing, endpoint
 * handles and deletion, and registers itself as a listener on its Link model while active. It
 * turns the link's bend points into the connection figure's routing constraint. That constraint is
 * rebuilt both on a MSG_BEND_POINT_CHANGE message and on every refresh, while MSG_FOLDERS_CHANGED
 * only repaints the figure.
 */
package de.dalremex.swt.epctools.controllers;

import de.dalremex.swt.epctools.figures.LinkFigure;
import de.dalremex.swt.epctools.model.Link;
import de.dalremex.swt.epctools.model.tools.ModelListener;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;

/**
 * View class for the links between graphical nodes.
 */
public class LinkPart extends AbstractConnectionEditPart 
  implements ModelListener
  {
  /**
   * Installes EditPolicies.
   */
  protected void createEditPolicies()
  {
    //bend points, end points and removal of connection
    installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, new PointEditPolicy());
    installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new ConnectionEndpointEditPolicy());
    // LinkEditPolicy supplies the LinkDeleteCommand, which detaches the link from its nodes and
    // removes it from the EPC's link list.
    installEditPolicy(EditPolicy.CONNECTION_ROLE, new LinkEditPolicy());
  }
  
  /**
   * Add as a ModelListener.
   * @see org.eclipse.gef.editparts.AbstractEditPart#activate()
   */
  public void activate()
  {
    // The listener is added after the superclass activation; deactivate removes it again so an
    // inactive part receives no further model messages.
    super.activate();
    ((Link) getModel()).addListener(this);
  }
  
  /**
   * Remove as a ModelListener.
   * @see org.eclipse.gef.editparts.AbstractEditPart#deactivate()
   */
  public void deactivate() {
    super.deactivate();
    ((Link) getModel()).removeListener(this);
  }
  
  /**
   * Handles visual changes in model.
   */
  public void getMessage(int msg_id) {
    // The two checks are independent ifs; any other message id is ignored.
    if (msg_id == MSG_BEND_POINT_CHANGE)
      refreshBendpoints();
    if (msg_id == MSG_FOLDERS_CHANGED)
      getFigure().repaint();
  }
  
  /**
   * @see org.eclipse.gef.EditPart#refresh()
   */
  public void refresh()
  {
    super.refresh();
    // Bendpoints are not covered by the superclass refresh, so they are rebuilt here after it.
    refreshBendpoints();
  }
  
  /**
   * Refreshes constraints of LinkFigure.
   */
  protected void refreshBendpoints()
  {
    try
    {
      // The model stores bend points as java.awt.Point; each one is copied into a draw2d Point and
      // wrapped as an AbsoluteBendpoint, so (120, 40) becomes an absolute bendpoint at (120, 40).
      Vector bend_points = ((Link) getModel()).getBendPoints();
      List constraint = new ArrayList();
      for(int i = 0; i < bend_points.size(); i++)
      {
        Point bend_point_java = (Point) bend_points.get(i);
        org.eclipse.draw2d.geometry.Point bend_point =
          new org.eclipse.draw2d.geometry.Point(
              bend_point_java.x,
              bend_point_java.y);
        AbsoluteBendpoint absolute_bend_point =
          new AbsoluteBendpoint(bend_point);
        // List order is kept, so the connection passes through the bend points in the model's
        // sequence.
        constraint.add(absolute_bend_point);
      }
      //set constraint
      getConnectionFigure().setRoutingConstraint(constraint);
    }
    catch(Exception e)
    {
    }
  }
  
  /**
   * @see org.eclipse.gef.editparts.AbstractConnectionEditPart#createFigure()
   */
  protected IFigure createFigure() {
    LinkFigure f = null;
    try
    {
      // The link model and the figure of the root contents part are both passed to the LinkFigure.
      f = new LinkFigure(
          (Link) getModel(),
          ((AbstractGraphicalEditPart) getRoot().getContents()).getFigure());
    }
    catch(Exception e)
    {
    }
    return f;
  }
}
