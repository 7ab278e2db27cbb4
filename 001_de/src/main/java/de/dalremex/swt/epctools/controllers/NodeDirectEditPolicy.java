package de.dalremex.swt.epctools.controllers;

import de.dalremex.swt.epctools.model.Item;
import de.dalremex.swt.epctools.tools.Output;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;

/**
 * This edit policy is responsible for direct editing of nodes, for instance by
 * changing the name of an event.
 */
public class NodeDirectEditPolicy extends DirectEditPolicy
{
	/**
	 * This class executes a command that involves the change of the name of an
	 * epc node.
	 */
	public class NodeRenameCommand extends Command
	{
		private String m_new_name;
		private String m_old_name;
		private Item m_node;

		public NodeRenameCommand(String new_name, Item node)
		{
			m_node = node;
			m_new_name = new_name;
			// The old name is read when the command is built, so undo restores the name the node
			// had at that moment, not the name it had when execute ran.
			m_old_name = m_node.getName();
		}

		public void execute()
		{
			m_node.setName(m_new_name);
		}

		public void redo()
		{
			execute();
		}

		public void undo()
		{
			m_node.setName(m_old_name);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.gef.editpolicies.DirectEditPolicy#getDirectEditCommand(org.eclipse
	 * .gef.requests.DirectEditRequest)
	 */
	protected Command getDirectEditCommand(DirectEditRequest request)
	{
		try
		{
			// If the editor value is not a String or the host model is not an Item, the exception
			// is logged and null is returned, so no rename command is produced.
			return new NodeRenameCommand((String) request
					.getCellEditor().getValue(), (Item) getHost().getModel());
		} catch (Exception e)
		{
			Output.printError("Could not create NodeRenameCommand");
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.gef.editpolicies.DirectEditPolicy#showCurrentEditValue(org.eclipse
	 * .gef.requests.DirectEditRequest)
	 */
	protected void showCurrentEditValue(DirectEditRequest request)
	{
		// Paints any pending figure updates right away while the edit is in progress.
		getHostFigure().getUpdateManager().performUpdate();
	}

}
