package de.dalremex.swt.epctools.controllers;

import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.model.Link;
import de.dalremex.swt.epctools.model.tools.ModelListener;
import de.dalremex.swt.epctools.tools.Output;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Defines the behavior of a LinkPart object. Deletion of links is
 * handled here.
 */
public class LinkEditPolicy extends ConnectionEditPolicy
{
  /**
   * Command to delete a link.
   */
  public class LinkDeleteCommand extends Command
  {
    /**
     * Link to delete.
     */
    Link m_link;
    /**
     * Parent EPC.
     */
    EPC m_parent_epc;
    
    /**
     * Constructor.
     * @param link Link to delete.
     * @param parent_epc Parent EPC.
     */
    public LinkDeleteCommand(Link link, EPC parent_epc)
    {
      super();
      m_link = link;
      m_parent_epc = parent_epc;
    }
    
    /**
     * Executes the deletion.
     */
    public void execute()
    {
      // Detach from both end nodes before removing from the EPC list; undo restores in the reverse
      // order.
      m_link.removeFromNodes();
      m_parent_epc.getLinks().remove(m_link);
      // 43 announces a removal and 42 in undo announces a re-addition, so listeners can update
      // after the model is consistent.
      m_link.forwardMessage(ModelListener.MSG_LINK_REMOVED);
    }
    
    /**
     * Redos a deletion.
     */
    public void redo()
    {
      execute();
    }
    
    /**
     * Undos a deletion.
     */
    public void undo()
    {
      m_link.addToNodes();
      m_parent_epc.getLinks().add(m_link);
      m_link.forwardMessage(ModelListener.MSG_LINK_ADDED);
    }
  }
  
  /**
   * Creates the command to delete the link.
   * @see org.eclipse.gef.editpolicies.ConnectionEditPolicy#getDeleteCommand(GroupRequest)
   */
  protected Command getDeleteCommand(GroupRequest request)
  {
    LinkDeleteCommand delete_cmd = null;
    try
    {
      // Any failure, such as a host model that is not a Link, gives a null command, which GEF
      // treats as not executable.
      delete_cmd = 
        new LinkDeleteCommand(
          (Link)getHost().getModel(),
          (EPC)getHost().getRoot().getContents().getModel());
    }
    catch (Exception e)
    {
      Output.printError(
          "Could not create LinkDeleteCommand");
      Output.printDebug("Exception: " + e);
    }
    return delete_cmd;
  }
}
