/*
 * Builds the undoable delete command for a node edit part. createDeleteCommand passes the host's
 * parent edit part, the parent's EPC model and the host's node model to a NodeDeleteCommand. Its
 * execute detaches every outgoing and then every incoming link from both end nodes and from the
 * EPC's link list, records those links, removes the node, refreshes the parent part and notifies
 * listeners. undo puts the node back first, then the recorded links in the same order, and empties
 * the records so that a later redo collects them again.
 */
package de.dalremex.swt.epctools.controllers;

import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.model.Link;
import de.dalremex.swt.epctools.model.Node;
import de.dalremex.swt.epctools.model.tools.ModelListener;
import de.dalremex.swt.epctools.tools.Output;

import java.util.Vector;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * This edit policy is responsible for deleting and undoing delete of nodes.
 */
public class NodeEditPolicy extends ComponentEditPolicy
{
	/**
	 * This class executes a command that involves the deletion and
	 * re-construction of an epc node.
	 */
	public class NodeDeleteCommand extends Command
	{
		private EditPart m_parent_part;
		private EPC m_parent_epc;
		private Node m_node;
		/**
		 * Links removed by the latest execute, kept so that undo can restore them; they are
		 * emptied again at the end of undo.
		 */
		private Vector m_incoming_links;
		private Vector m_outgoing_links;

		public NodeDeleteCommand(EditPart parent_part, EPC parent_epc, Node node)
		{
			m_node = node;
			m_parent_part = parent_part;
			m_parent_epc = parent_epc;

			m_incoming_links = new Vector();
			m_outgoing_links = new Vector();
		}

		public void execute()
		{
			try
			{
				// The loop walks a copy, so that detaching links, which may shrink the node's own
				// connection list, does not shift the indices being read.
				Vector v = new Vector(m_node.getOutgoingConnections());
				for (int i = 0; i < v.size(); i++)
				{
					Link link = (Link) v.get(i);
					link.removeFromNodes();
					link.forwardMessage(ModelListener.MSG_LINK_REMOVED);
					m_parent_epc.getLinks().remove(link);
					m_outgoing_links.add(link);
				}

				v = new Vector(m_node.getIncomingConnections());
				for (int i = 0; i < v.size(); i++)
				{
					Link link = (Link) v.get(i);
					link.removeFromNodes();
					link.forwardMessage(ModelListener.MSG_LINK_REMOVED);
					m_parent_epc.getLinks().remove(link);
					m_incoming_links.add(link);
				}

				// The node leaves the EPC only after all its links are gone, so no link left in
				// the EPC still names it as an end.
				m_parent_epc.getNodes().remove(m_node);

				// Refreshing the parent part after the model change lets it drop the child part of
				// the removed node.
				m_parent_part.refresh();

				m_node.forwardMessage(ModelListener.MSG_NODE_REMOVED);
			} catch (Exception e)
			{
				Output.printError("Could not execute NodeDeleteCommand");
			}
		}

		public void redo()
		{
			execute();
		}

		public void undo()
		{
			try
			{
				// The node is added back before its links, so each restored link ends at a node
				// that is already in the model.
				m_parent_epc.getNodes().add(m_node);

				for (int i = 0; i < m_outgoing_links.size(); i++)
				{
					Link link = (Link) m_outgoing_links.get(i);
					m_parent_epc.getLinks().add(link);
					link.addToNodes();
					link.forwardMessage(ModelListener.MSG_LINK_ADDED);
				}
				for (int i = 0; i < m_incoming_links.size(); i++)
				{
					Link link = (Link) m_incoming_links.get(i);
					m_parent_epc.getLinks().add(link);
					link.addToNodes();
					link.forwardMessage(ModelListener.MSG_LINK_ADDED);
				}

				// Clearing stops a following redo, which runs execute again, from adding each link
				// a second time to these lists.
				m_outgoing_links.clear();
				m_incoming_links.clear();

				m_parent_part.refresh();

				m_node.forwardMessage(ModelListener.MSG_NODE_ADDED);
			} catch (Exception e)
			{
				Output.printError("Undo of NodeDeleteCommand failed");
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.gef.editpolicies.ComponentEditPolicy#createDeleteCommand(org.eclipse
	 * .gef.requests.GroupRequest)
	 */
	protected Command createDeleteCommand(GroupRequest request)
	{
		super.createDeleteCommand(request);

		NodeDeleteCommand delete_cmd = null;

		try
		{
			delete_cmd = new NodeDeleteCommand(getHost().getParent(),
					(EPC) getHost().getParent().getModel(), (Node) getHost()
							.getModel());
		} catch (Exception e)
		{
			Output.printError("Could not create NodeDeleteCommand");
		}

		// This is null when the casts in the try block failed, so the delete request then gets no
		// command.
		return delete_cmd;
	}
}
