/*
 * Edit part for the whole drawing area, backed by the EPC model. Its children are the EPC's nodes,
 * laid out freely on an opaque freeform layer, and a MainEditPolicy in the layout role creates,
 * moves and resizes them. Every request gets the same marquee drag tracker, and a visual refresh
 * installs a bendpoint router on the connection layer when none is set. Activation and
 * deactivation are logged and guarded against repeated calls.
 */
package de.dalremex.swt.epctools.controllers;

import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.tools.Output;

import java.util.List;

import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.tools.MarqueeDragTracker;

/**
 * GEF GraphicalEditPart class for the whole drawing area.<BR>
 * Contains EditPolicy installation, LayoutManager and DragManager.
 */
public class MainPart extends AbstractGraphicalEditPart {
  /**
   * MarqueeDragTracker.
   */
  static DragTracker m_drag_tracker = null;
  
  /**
   * Constructor.
   */
  public MainPart() {
    // The tracker is static, so each new MainPart replaces the one shared by all instances.
    m_drag_tracker = new MarqueeDragTracker();
  }
  
  /**
   * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
   */
  protected IFigure createFigure() {
    Figure f = new FreeformLayer();
    f.setLayoutManager(new FreeformLayout());
    f.setOpaque(true);
    return f;
  }
  
  /**
   * @see org.eclipse.gef.editparts.AbstractEditPart#getModelChildren()
   */
  protected List getModelChildren() {
    // Each node in the EPC's node list becomes one child edit part, in list order.
    return ((EPC) getModel()).getNodes();
  }
  
  /**
   * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
   */
  protected void createEditPolicies()
  {
    installEditPolicy(EditPolicy.LAYOUT_ROLE, new MainEditPolicy());
  }
  
  /**
   * @see org.eclipse.gef.EditPart#getDragTracker(org.eclipse.gef.Request)
   */
  public DragTracker getDragTracker(Request req) {
    // The request is not inspected; every drag on the canvas uses the marquee tracker.
    return m_drag_tracker;
  }
  
  /**
   * Sets default ConnectionRouter.
   */
  public void refreshVisuals() {
    ConnectionLayer layer = (ConnectionLayer) getLayer(LayerConstants.CONNECTION_LAYER);
    // The router is set only when absent, so one already installed is kept on later refreshes.
    if (layer.getConnectionRouter() == null)    
      layer.setConnectionRouter(new BendpointConnectionRouter());
  }
  
  public void activate() {
    Output.printDebug("[controllers] MainPart is activated");
    // The superclass activate also activates children and edit policies; this guard keeps a second
    // call from repeating that.
    if(isActive())
      return;
    super.activate();
  }
  
  public void deactivate() {
    Output.printDebug("[controllers] MainPart is deactivated");
    // Mirrors the activate guard, so a part that is already inactive is not deactivated again.
    if(!isActive())
      return;
    super.deactivate();
  }
}
