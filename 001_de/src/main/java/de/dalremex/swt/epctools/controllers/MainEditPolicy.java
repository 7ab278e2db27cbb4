package de.dalremex.swt.epctools.controllers;

import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.model.FunctionItem;
import de.dalremex.swt.epctools.model.Node;
import de.dalremex.swt.epctools.model.tools.ModelListener;
import de.dalremex.swt.epctools.tools.Output;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ResizableEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Defines the behavior of the EPC object.
 */
public class MainEditPolicy extends XYLayoutEditPolicy
{
  /**
   * Command to create a node.
   */
  public class NodeCreateCommand extends Command
  {
    /**
     * Parent EditPart.
     */
    private EditPart m_parent_part;
    /**
     * Parent EPC.
     */
    private EPC m_parent_epc;
    /**
     * Node to create.
     */
    private Node m_node = null;
    /**
     * Type of node.
     */
    private int m_type;
    /**
     * Position to place Node.
     */
    private Point m_position;
    
    /**
     * Constructor.
     * @param type Type of node.
     * @param location Position for node.
     * @param parent_part Parent EditPart.
     */
    public NodeCreateCommand(
        int type,
        Point location,
        EditPart parent_part)
    {
      super();
      m_type = type;
      m_parent_part = parent_part;
      // The location is snapped once here, so execute, undo and redo all use the same grid
      // position.
      m_position = SnapToGrid.snap(location);
      try
      {
        m_parent_epc = (EPC) m_parent_part.getRoot().getContents().getModel();
      }
      catch(ClassCastException e)
      {
        Output.printError("[controllers] Error in NodeCreateCommand(...)");
        m_parent_epc = new EPC();
        m_parent_part.getRoot().setModel(m_parent_epc);
      }
    }
    
    /**
     * Executes creation of node.
     */
    public void execute()
    {
      // special case: interface node
      if (m_type == Node.TYPE_PROCESS_INTERFACE)
      {
        FunctionItem fi = (FunctionItem)Node.createNode(m_parent_epc, Node.TYPE_FUNCTION);
        fi.setProcessInterface(true);
        m_node = fi;
      }
      else 
      {
        m_node = Node.createNode(m_parent_epc, m_type);
      }
      m_node.setPosition(m_position.x, m_position.y);
      m_parent_epc.getNodes().add(m_node);
      m_parent_part.refresh();
      m_node.forwardMessage(ModelListener.MSG_NODE_ADDED);
    }
    
    /**
     * Undos creation of node.
     */
    public void undo()
    {
      // Null when execute never ran, so undo and redo do nothing then.
      if (m_node == null)
        return;
      m_parent_epc.getNodes().remove(m_node);
      m_parent_part.refresh();
      m_node.forwardMessage(ModelListener.MSG_NODE_REMOVED);
    }
    
    /**
     * Redos creation of node.
     */
    public void redo()
    {
      if (m_node == null)
        return;
      // Redo reuses the same node instead of creating a new one, so links or listeners tied to it
      // stay valid.
      m_parent_epc.getNodes().add(m_node);
      m_parent_part.refresh();
      m_node.forwardMessage(ModelListener.MSG_NODE_ADDED);
    }
  }
  
  /**
   * Command to set position and size of node.
   */
  public class NodeConstraintCommand extends Command
  {
    /**
     * New position and size.
     */
    private Rectangle m_new_constraint;
    /**
     * Old position and size.
     */
    private Rectangle m_old_constraint;
    /**
     * Corresponding node.
     */
    private Node m_node;
    
    /**
     * Constructor.
     * 
     * @param destination New position and size.
     * @param node Node to change.
     * @param parent_part Parent EditPart.
     */
    public NodeConstraintCommand(
        Rectangle destination,
        Node node,
        EditPart parent_part)
    {
      m_node = node;
      // snap position and size to the grid, keeping width and height odd
      m_new_constraint =
        new Rectangle(
            SnapToGrid.snap(destination.x),
            SnapToGrid.snap(destination.y),
            SnapToGrid.snap(destination.width/2)*2+1,
            SnapToGrid.snap(destination.height/2)*2+1);
      // The old bounds are captured at construction, before execute changes the node, so undo
      // restores them.
      m_old_constraint =
        new Rectangle(m_node.getPosX(),
            m_node.getPosY(),
            m_node.getWidth(),
            m_node.getHeight());
    }
    
    /**
     * Executes size and position operation.
     */
    public void execute()
    {
      m_node.setConstraint(
          m_new_constraint.x,
          m_new_constraint.y,
          m_new_constraint.width,
          m_new_constraint.height);
    }
    
    /**
     * Redos size and position operation.
     */
    public void redo()
    {
      execute();
    }
    
    /**
     * Undos size and position operation.
     */
    public void undo()
    {
      m_node.setConstraint(
          m_old_constraint.x,
          m_old_constraint.y,
          m_old_constraint.width,
          m_old_constraint.height);
    }
  }
  
  /**
   * @see org.eclipse.gef.editpolicies.LayoutEditPolicy#
   * createAddCommand(org.eclipse.gef.EditPart, java.lang.Object)
   */
  protected Command createAddCommand(EditPart child, Object constraint)
  {
    // Returns null so moving existing parts into this container is not supported.
    return null;
  }

  /**
   * @see org.eclipse.gef.editpolicies.ConstrainedLayoutEditPolicy#createChangeConstraintCommand(org.eclipse.gef.EditPart, java.lang.Object)
   */
  protected Command createChangeConstraintCommand(
      EditPart child,
      Object constraint)
  {
    try
    {
      return
        new NodeConstraintCommand(
            (Rectangle) constraint,
            (Node) child.getModel(),
            getHost());
    }
    catch(Exception e)
    {
      Output.printError("Could not create NodeCreateCommand");
    }
    return null;
  }

  /**
   * @see org.eclipse.gef.editpolicies.LayoutEditPolicy#
   * getCreateCommand(org.eclipse.gef.requests.CreateRequest)
   */
  protected Command getCreateCommand(CreateRequest request) {
    try
    {
      int type = ((Integer) request.getNewObject()).intValue();
      Point p = request.getLocation().getCopy();
      // The request location is in absolute coordinates; it is made relative to the drawing area
      // before snapping and storing.
      getHostFigure().translateToRelative(p);
      return
        new NodeCreateCommand(type, p, getHost());
    }
    catch(Exception e)
    {
      Output.printError("Could not create NodeCreateCommand");
    }
    return null;
  }

  /**
   * Visual feedback during dragging.
   */
  protected EditPolicy createChildEditPolicy(EditPart child)
  {
    return new ResizableEditPolicy();
  }
  
  /*
   * (non-Javadoc)
   * @see org.eclipse.gef.editpolicies.LayoutEditPolicy#getDeleteDependantCommand(org.eclipse.gef.Request)
   */
  protected Command getDeleteDependantCommand(Request request)
  {
    // Null means deleting a child needs no extra command from this container.
    return null;
  }
}
