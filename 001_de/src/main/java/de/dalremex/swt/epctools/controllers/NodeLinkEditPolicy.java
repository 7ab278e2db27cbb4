/*
 * Supplies GEF commands for drawing new links between nodes and for moving either end of an
 * existing link. Creating a link takes two steps. getConnectionCreateCommand builds a
 * LinkCreateCommand that holds only the source anchor and stores it as the request's start
 * command. getConnectionCompleteCommand then fetches that same command and sets its target anchor
 * before it is executed. Reconnecting yields a LinkReconnectCommand in which only the moved end's
 * anchor is set and the other is null. Both command types reject a link whose two ends would be
 * the same node, and both send a ModelListener message after changing the model.
 */
package de.dalremex.swt.epctools.controllers;

import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.model.Link;
import de.dalremex.swt.epctools.model.Node;
import de.dalremex.swt.epctools.model.tools.ModelListener;
import de.dalremex.swt.epctools.tools.Output;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/**
 * This edit policy is responsible for create/reconnect operations involving
 * edge connections.
 */
public class NodeLinkEditPolicy extends GraphicalNodeEditPolicy
{
	/**
	 * This class executes a command that involves the creation of an edge.
	 */
	public class LinkCreateCommand extends Command
	{
		/**
		 * The target anchor stays null until setTargetAnchor is called, and execute does nothing
		 * while either anchor is null.
		 */
		private NodeAnchor m_source_anchor = null;
		private NodeAnchor m_target_anchor = null;

		/**
		 * This remains null unless execute actually built a link, so undo and redo do nothing
		 * after a rejected create.
		 */
		private Link m_link;

		private EPC m_parent_epc;

		/**
		 * The EPC comes from the root's contents model. If that model is not an EPC, a new EPC is
		 * installed on the root and used instead.
		 */
		public LinkCreateCommand(NodeAnchor source_anchor, EditPart parent_part)
		{
			try
			{
				m_parent_epc = (EPC) parent_part.getRoot()
						.getContents().getModel();
			} catch (ClassCastException e)
			{
				Output.printError("[controllers] Error in LinkCreateCommand(...)");
				m_parent_epc = new EPC();
				parent_part.getRoot().setModel(m_parent_epc);
			}

			m_source_anchor = source_anchor;
		}

		public void setTargetAnchor(NodeAnchor target_anchor)
		{
			m_target_anchor = target_anchor;
		}

		public void execute()
		{
			// Check parameters
			if ((m_source_anchor == null) || (m_target_anchor == null)
					|| (m_source_anchor.getNode() == m_target_anchor.getNode()))
			{
				// An example: dragging from a node's left anchor to its own right anchor gives the
				// same node at both ends, so no link is created.
				return;
			}

			m_link = new Link(m_parent_epc, m_source_anchor.getNode(),
					m_target_anchor.getNode(), m_source_anchor.getAnchorId(),
					m_target_anchor.getAnchorId());

			// Add to model
			m_parent_epc.getLinks().add(m_link);
			m_link.forwardMessage(ModelListener.MSG_LINK_ADDED);
		}

		public void redo()
		{
			if (m_link == null)
			{
				return;
			}

			// redo reuses the link built by the first execute and attaches it again to the nodes
			// that undo detached it from.
			m_link.addToNodes();

			// Add to model
			m_parent_epc.getLinks().add(m_link);
			m_link.forwardMessage(ModelListener.MSG_LINK_ADDED);
		}

		public void undo()
		{
			if (m_link == null)
			{
				return;
			}

			// This mirrors redo in reverse: the link is detached from its nodes before it leaves
			// the EPC's list.
			m_link.removeFromNodes();

			// Remove from model
			m_parent_epc.getLinks().remove(m_link);
			m_link.forwardMessage(ModelListener.MSG_LINK_REMOVED);
		}
	}

	/**
	 * This class executes a command that involves the replacement of one or both
	 * edge end nodes of an edge.
	 */
	public class LinkReconnectCommand extends Command
	{
		private NodeAnchor m_source_anchor = null;
		private NodeAnchor m_target_anchor = null;
		private Link m_link;
		/**
		 * These are placeholders until execute records the link's real anchor ids.
		 */
		private int m_old_source_anchor_id = Link.ANCHOR_BOTTOM;
		private int m_old_target_anchor_id = Link.ANCHOR_BOTTOM;
		private Node m_old_source_node;
		private Node m_old_target_node;

		public LinkReconnectCommand(Link link, NodeAnchor source_anchor,
				NodeAnchor target_anchor)
		{
			m_source_anchor = source_anchor;
			m_target_anchor = target_anchor;
			m_link = link;
		}

		public void execute()
		{
			// Set old data
			m_old_source_anchor_id = m_link.getSourceAnchorId();
			m_old_source_node = m_link.getSource();
			m_old_target_anchor_id = m_link.getTargetAnchorId();
			m_old_target_node = m_link.getTarget();

			// Check parameters
			if ((m_link == null) || (m_target_anchor == m_source_anchor))
			{
				return;
			}

			// Connection at source node is re-anchored
			if (m_source_anchor != null)
			{
				// An example: for a link A→B whose source is dropped onto B, the link would join B
				// to itself, so it is left unchanged.
				if (m_link.getTarget() == m_source_anchor.getNode())
				{
					// Cannot create loops
					return;
				}

				m_link.setSourceAnchorId(m_source_anchor.getAnchorId());
				m_link.setSource(m_source_anchor.getNode());
			}
			// Connection at target node is re-anchored
			if (m_target_anchor != null)
			{
				// The check uses the source as it stands now, which may already have been replaced
				// just above.
				if (m_link.getSource() == m_target_anchor.getNode())
				{
					// Cannot create loops
					return;
				}

				m_link.setTargetAnchorId(m_target_anchor.getAnchorId());
				m_link.setTarget(m_target_anchor.getNode());
			}
			// One message covers a move of either end.
			m_link.forwardMessage(ModelListener.MSG_LINK_RECONNECTED);
		}

		public void redo()
		{
			execute();
		}

		public void undo()
		{
			// All four values are restored, whichever end was moved.
			m_link.setSourceAnchorId(m_old_source_anchor_id);
			m_link.setSource(m_old_source_node);
			m_link.setTargetAnchorId(m_old_target_anchor_id);
			m_link.setTarget(m_old_target_node);

			m_link.forwardMessage(ModelListener.MSG_LINK_RECONNECTED);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getConnectionCompleteCommand(org.eclipse.gef.requests.CreateConnectionRequest)
	 */
	protected Command getConnectionCompleteCommand(CreateConnectionRequest request)
	{
		NodePart node_part = (NodePart) getHost();

		// The anchor is found from the pointer location, and it is null when the location lies in
		// no anchor's area, so no command is offered.
		NodeAnchor target_anchor = (NodeAnchor) node_part
				.getTargetConnectionAnchor(request);
		if (target_anchor == null)
		{
			return null;
		}

		try
		{
			// The start command is the one that getConnectionCreateCommand stored on the source
			// node. A start command of any other kind fails the cast and yields no command.
			LinkCreateCommand create_cmd = (LinkCreateCommand) request.getStartCommand();

			create_cmd.setTargetAnchor(target_anchor);
			// The same object serves both steps, so the source anchor set at the start is kept.
			return create_cmd;
		} catch (ClassCastException e)
		{
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getConnectionCreateCommand(org.eclipse.gef.requests.CreateConnectionRequest)
	 */
	protected Command getConnectionCreateCommand(CreateConnectionRequest request)
	{
		try
		{
			NodePart node_part = (NodePart) getHost();

			NodeAnchor source_anchor = (NodeAnchor) node_part
					.getSourceConnectionAnchor(request);
			if (source_anchor == null)
			{
				return null;
			}

			// The host is passed as the parent part, and the constructor uses only its root to
			// find the EPC.
			LinkCreateCommand create_cmd = new LinkCreateCommand(source_anchor,
					getHost());
			// This is stored so that the completing step on the target node can retrieve it.
			request.setStartCommand(create_cmd);
			return create_cmd;
		} catch (Exception e)
		{
			Output.printError("Could not create LinkCreateCommand");
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getReconnectTargetCommand(org.eclipse
	 * .gef.requests.ReconnectRequest)
	 */
	protected Command getReconnectTargetCommand(ReconnectRequest request)
	{
		try
		{
			NodePart node_part = (NodePart) request.getTarget();

			Link link = (Link) request.getConnectionEditPart().getModel();

			// With the source left null, the command moves only the target end.
			NodeAnchor source_anchor = null;
			NodeAnchor target_anchor = (NodeAnchor) node_part
					.getTargetConnectionAnchor(request);
			if (target_anchor == null)
			{
				return null;
			}

			return new LinkReconnectCommand(link,
					source_anchor, target_anchor);
		} catch (Exception e)
		{
			Output.printError("Could not create LinkReconnectCommand");
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getReconnectSourceCommand(org.eclipse
	 * .gef.requests.ReconnectRequest)
	 */
	protected Command getReconnectSourceCommand(ReconnectRequest request)
	{
		try
		{
			NodePart node_part = (NodePart) request.getTarget();

			Link link = (Link) request.getConnectionEditPart().getModel();

			NodeAnchor source_anchor = (NodeAnchor) node_part
					.getSourceConnectionAnchor(request);
			// With the target left null, the command moves only the source end.
			NodeAnchor target_anchor = null;
			if (source_anchor == null)
			{
				return null;
			}

			return new LinkReconnectCommand(link,
					source_anchor, target_anchor);
		} catch (Exception e)
		{
			Output.printError("Could not create LinkReconnectCommand");
			return null;
		}
	}
}
