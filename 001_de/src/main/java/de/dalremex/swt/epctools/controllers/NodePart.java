package de.dalremex.swt.epctools.controllers;

import de.dalremex.swt.epctools.figures.ConnectorFigure;
import de.dalremex.swt.epctools.figures.EventFigure;
import de.dalremex.swt.epctools.figures.FunctionFigure;
import de.dalremex.swt.epctools.figures.LabeledFigure;
import de.dalremex.swt.epctools.icons.IconFactory;
import de.dalremex.swt.epctools.model.AndConnector;
import de.dalremex.swt.epctools.model.EventItem;
import de.dalremex.swt.epctools.model.FunctionItem;
import de.dalremex.swt.epctools.model.Link;
import de.dalremex.swt.epctools.model.Node;
import de.dalremex.swt.epctools.model.OrConnector;
import de.dalremex.swt.epctools.model.XorConnector;
import de.dalremex.swt.epctools.model.tools.ModelListener;
import de.dalremex.swt.epctools.tools.Output;

import java.util.List;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.LocationRequest;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This class encapsulates an EPC node (any valid event, function, or connector)
 * within a figure that consists of a consistent border and an appropriate
 * number of anchors.
 */
public class NodePart extends AbstractGraphicalEditPart implements
		NodeEditPart, ModelListener
{
	// Type value of this NodePart
	private int m_type = 0;

	// Direct edit manager
	private DirectEditManager manager;

	// Anchors
	private NodeAnchor m_main_anchor = null;
	/**
	 * For types 1 and 2 these are four separate anchors, and m_main_anchor is the left one. For
	 * all other types all five fields point to one anchor with id 0. A null m_left_anchor means
	 * the anchors are not built yet.
	 */
	private NodeAnchor m_left_anchor = null;
	private NodeAnchor m_right_anchor = null;
	private NodeAnchor m_top_anchor = null;
	private NodeAnchor m_bottom_anchor = null;

	/**
	 * Stays null if createFigure fails its cast. Anchor lookups then warn and return null.
	 */
	private Figure m_figure;

	/**
	 * Creates a node part for the given node type.
	 */
	public NodePart(int type)
	{
		super();

		m_type = type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
	 */
	protected IFigure createFigure()
	{
		try
		{
			// The type codes match PartFactory: 1 EventItem, 2 FunctionItem, 3 OrConnector, 4
			// AndConnector, 5 XorConnector. Any other code gets a plain Label. A model of the
			// wrong class is logged and leaves m_figure unset.
			switch (m_type)
			{
			case Node.TYPE_EVENT:
				m_figure = new EventFigure((EventItem) getModel());
				break;
			case Node.TYPE_FUNCTION:
				m_figure = new FunctionFigure((FunctionItem) getModel());
				break;
			case Node.TYPE_OR:
				m_figure = new ConnectorFigure((OrConnector) getModel());
				break;
			case Node.TYPE_AND:
				m_figure = new ConnectorFigure((AndConnector) getModel());
				break;
			case Node.TYPE_XOR:
				m_figure = new ConnectorFigure((XorConnector) getModel());
				break;
			default:
				m_figure = new Label();
				break;
			}

		} catch (ClassCastException e)
		{
			Output
					.printDebug("[controllers] NodePart.createFigure(): Check epc node type (Cast error)");
		}

		return m_figure;
	}

	public int getType()
	{
		return m_type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
	 */
	protected void createEditPolicies()
	{
		// Only types 1 and 2 get direct edit, which matches the type check in performRequest.
		if ((m_type == Node.TYPE_EVENT) || (m_type == Node.TYPE_FUNCTION))
		{
			installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new NodeDirectEditPolicy());
		}
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new NodeEditPolicy());
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new NodeLinkEditPolicy());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#refreshVisuals()
	 */
	protected void refreshVisuals()
	{
		// Position and size come only from the model. For example, position (10, 20) with width 80
		// and height 40 becomes the layout constraint Rectangle(10, 20, 80, 40).
		Point loc = new Point(((Node) getModel()).getPosX(),
				((Node) getModel()).getPosY());

		Dimension size = new Dimension(((Node) getModel()).getWidth(),
				((Node) getModel()).getHeight());

		Rectangle r = new Rectangle(loc, size);
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(),
				r);
	}

	/**
	 * Reacts to change messages sent by the node model.
	 */
	public void getMessage(int msg_id)
	{
		// Message 30 only repaints. Ids 1, 9, 10, 11 and 12 redo the layout, 2 and 4 refresh the
		// source connections, 3 and 5 refresh the target connections. Any other id is ignored.
		if (msg_id == MSG_HIGHLIGHTING_CHANGED)
		{
			getFigure().repaint();
			return;
		} else if ((msg_id == MSG_LOCATION_CHANGED)
				|| (msg_id == MSG_SIZE_CHANGED)
				|| (msg_id == MSG_NAME_CHANGED)
				|| (msg_id == MSG_DESCRIPTION_CHANGED)
				|| (msg_id == MSG_CONSTRAINT_CHANGED))
		{
			refreshVisuals();
		} else if ((msg_id == MSG_OUT_LINK_ADDED)
				|| (msg_id == MSG_OUT_LINK_REMOVED))
		{
			refreshSourceConnections();
		} else if ((msg_id == MSG_IN_LINK_ADDED)
				|| (msg_id == MSG_IN_LINK_REMOVED))
		{
			refreshTargetConnections();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#activate()
	 */
	public void activate()
	{
		// The isActive guard keeps the listener from being registered twice. Deactivate removes
		// the listener before calling super.deactivate.
		if (!isActive())
		{
			super.activate();
			((Node) getModel()).addListener(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#deactivate()
	 */
	public void deactivate()
	{
		if (isActive())
		{
			((Node) getModel()).removeListener(this);
			super.deactivate();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#getModelSourceConnections()
	 */
	protected List getModelSourceConnections()
	{
		// Outgoing links become source connections and incoming links become target connections.
		// GEF builds the connection parts from these lists.
		return ((Node) getModel()).getOutgoingConnections();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#getModelTargetConnections()
	 */
	protected List getModelTargetConnections()
	{
		return ((Node) getModel()).getIncomingConnections();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
	 */
	public ConnectionAnchor getSourceConnectionAnchor(
			ConnectionEditPart connection_editpart)
	{
		try
		{
			// The link stores only an anchor id, which is resolved against this part's own
			// anchors. The same id therefore gives a different anchor object on each node.
			return getNodeAnchorFromAnchorId(((Link) connection_editpart
					.getModel()).getSourceAnchorId());
		} catch (ClassCastException e)
		{
			Output
					.printDebug("[controllers] ClassCastException in getSourceConnectionAnchor(...)");
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
	 */
	public ConnectionAnchor getTargetConnectionAnchor(
			ConnectionEditPart connection_editpart)
	{
		try
		{
			return getNodeAnchorFromAnchorId(((Link) connection_editpart
					.getModel()).getTargetAnchorId());
		} catch (ClassCastException e)
		{
			Output
					.printDebug("[controllers] ClassCastException in getSourceConnectionAnchor(...)");
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.Request)
	 */
	public ConnectionAnchor getSourceConnectionAnchor(Request request)
	{
		// Only requests that carry a location produce an anchor. Any other request gets null, and
		// the callers in NodeLinkEditPolicy then return no command.
		if (request instanceof CreateRequest)
		{
			Point location = ((CreateRequest) request).getLocation();
			return getConnectionAnchorAt(location);

		} else if (request instanceof LocationRequest)
		{
			Point location = ((LocationRequest) request).getLocation();
			return getConnectionAnchorAt(location);
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.Request)
	 */
	public ConnectionAnchor getTargetConnectionAnchor(Request request)
	{
		// Source and target use the same hit test, so any anchor can serve as either end.
		return getSourceConnectionAnchor(request);
	}

	/**
	 * Returns the anchor whose area contains the given location, or null if
	 * there is none.
	 */
	public ConnectionAnchor getConnectionAnchorAt(Point location)
	{
		// Anchors are built on the first lookup, since they need m_figure, which exists only after
		// createFigure.
		if (m_left_anchor == null)
		{
			if (m_figure == null)
			{
				Output.printWarning("Anchor initialization not successful");
				return null;
			}
			initAnchors();
		}

		// The order of the tests decides which anchor wins where rectangles overlap: left, right,
		// bottom, top, then main. Main is skipped when it is the left anchor, since that was
		// already tested.
		if (m_left_anchor.getRectangle().contains(location))
		{
			return m_left_anchor;
		}
		if (m_right_anchor.getRectangle().contains(location))
		{
			return m_right_anchor;
		}
		if (m_bottom_anchor.getRectangle().contains(location))
		{
			return m_bottom_anchor;
		}
		if (m_top_anchor.getRectangle().contains(location))
		{
			return m_top_anchor;
		}
		if ((m_main_anchor != m_left_anchor)
				&& m_main_anchor.getRectangle().contains(location))
		{
			return m_main_anchor;
		}

		return null;
	}

	/**
	 * Return a specific anchor as specified by its anchor id.
	 * @param id anchorId of the searched anchor
	 * @return NodeAnchor which was found
	 */
	public NodeAnchor getNodeAnchorFromAnchorId(int id)
	{
		if (m_left_anchor == null)
		{
			if (m_figure == null)
			{
				Output.printWarning("Anchor initialization not successful");
				return null;
			}
			initAnchors();
		}

		// Ids are 0 main, 1 left, 2 right, 3 bottom, 4 top, and any other id gives null. For
		// single-anchor types, every id from 0 to 4 returns the same anchor.
		if (id == Link.ANCHOR_NONE)
		{
			return m_main_anchor;
		} else if (id == Link.ANCHOR_LEFT)
		{
			return m_left_anchor;
		} else if (id == Link.ANCHOR_RIGHT)
		{
			return m_right_anchor;
		} else if (id == Link.ANCHOR_BOTTOM)
		{
			return m_bottom_anchor;
		} else if (id == Link.ANCHOR_TOP)
		{
			return m_top_anchor;
		}

		return null;
	}

	/**
	 * Initialize the anchors of a node figure
	 */
	protected void initAnchors()
	{
		// The ids passed to NodeAnchor here must match the lookup in getNodeAnchorFromAnchorId.
		if ((m_type == Node.TYPE_EVENT) || (m_type == Node.TYPE_FUNCTION))
		{
			// Four anchors which lie in the four cardinal directions
			m_left_anchor = new NodeAnchor(m_figure,
					Link.ANCHOR_LEFT, (Node) getModel());
			m_right_anchor = new NodeAnchor(m_figure,
					Link.ANCHOR_RIGHT, (Node) getModel());
			m_bottom_anchor = new NodeAnchor(m_figure,
					Link.ANCHOR_BOTTOM, (Node) getModel());
			m_top_anchor = new NodeAnchor(m_figure,
					Link.ANCHOR_TOP, (Node) getModel());

			// Main anchor that is located on the left border
			m_main_anchor = m_left_anchor;
		} else
		{
			// Only one anchor which serves all directions
			m_main_anchor = new NodeAnchor(m_figure,
					Link.ANCHOR_NONE, (Node) getModel());
			m_top_anchor = m_main_anchor;
			m_bottom_anchor = m_main_anchor;
			m_right_anchor = m_main_anchor;
			m_left_anchor = m_main_anchor;
		}
	}

	// Cached cell editor class used for direct editing
	private static Class text_cell_editor_class;

	/**
	 * Performs direct editing of the node label using a text cell editor
	 */
	private void performDirectEdit()
	{
		// The manager is created once per part and then reused. The editor class is cached in a
		// static field shared by all parts. A missing class is rethrown as NoClassDefFoundError.
		if (manager == null)
		{
			Class cell_editor_class = text_cell_editor_class;
			if (cell_editor_class == null)
			{
				try
				{
					cell_editor_class = Class.forName("org.eclipse.jface.viewers.TextCellEditor"); //$NON-NLS-1$
				} catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				text_cell_editor_class = cell_editor_class;
			}

			// The cast requires the figure to be a LabeledFigure. Only types 1 and 2 reach this
			// point.
			manager = new NodeLabelEditManager(this, cell_editor_class,
					new NodeCellEditorLocator(((LabeledFigure) getFigure())
							.getLabel()));
		}
		manager.show();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.EditPart#performRequest(org.eclipse.gef.Request)
	 */
	public void performRequest(Request request)
	{
		// Initiate direct edit, if request is processed
		if (request.getType() == RequestConstants.REQ_DIRECT_EDIT)
		{
			if ((m_type == Node.TYPE_EVENT) || (m_type == Node.TYPE_FUNCTION))
			{
				performDirectEdit();
			}
		}
	}

	/**
	 * Returns the 16 pixel icon for the given node type.
	 * @param type node type
	 * @return image descriptor of the icon, or null if there is none
	 */
	public static ImageDescriptor getImageDescriptor16(int type)
	{
		// Any failure while loading the icon returns null instead of throwing.
		try
		{
			if (type == Node.TYPE_EVENT)
			{
				return IconFactory.getImageDescriptor("event_16.gif");
			} else if (type == Node.TYPE_FUNCTION)
			{
				return IconFactory.getImageDescriptor("function_16.gif");
			} else if (type == Node.TYPE_OR)
			{
				return IconFactory.getImageDescriptor("or_16.gif");
			} else if (type == Node.TYPE_AND)
			{
				return IconFactory.getImageDescriptor("and_16.gif");
			} else if (type == Node.TYPE_XOR)
			{
				return IconFactory.getImageDescriptor("xor_16.gif");
			} else if (type == Node.TYPE_PROCESS_INTERFACE)
			{
				return IconFactory.getImageDescriptor("processinterface_16.gif");
			} else
			{
				return null;
			}
		} catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Returns the 24 pixel icon for the given node type.
	 * @param type node type
	 * @return image descriptor of the icon, or null if there is none
	 */
	public static ImageDescriptor getImageDescriptor24(int type)
	{
		try
		{
			if (type == Node.TYPE_EVENT)
			{
				return IconFactory.getImageDescriptor("event_24.gif");
			} else if (type == Node.TYPE_FUNCTION)
			{
				return IconFactory.getImageDescriptor("function_24.gif");
			} else if (type == Node.TYPE_OR)
			{
				return IconFactory.getImageDescriptor("or_24.gif");
			} else if (type == Node.TYPE_AND)
			{
				return IconFactory.getImageDescriptor("and_24.gif");
			} else if (type == Node.TYPE_XOR)
			{
				return IconFactory.getImageDescriptor("xor_24.gif");
			} else if (type == Node.TYPE_PROCESS_INTERFACE)
			{
				return IconFactory.getImageDescriptor("processinterface_24.gif");
			} else
			{
				return null;
			}
		} catch (Exception e)
		{
			return null;
		}
	}

}
