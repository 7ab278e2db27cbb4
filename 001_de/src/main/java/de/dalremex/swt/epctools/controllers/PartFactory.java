/*
 * Maps each model object to a new edit part. Each of the five node model classes gets a NodePart
 * tagged with the matching Node type constant, an EPC gets a MainPart and a Link gets a LinkPart.
 * The checks run in order and the first match wins, after which the model is attached to the part.
 * Any other model yields null.
 */
package de.dalremex.swt.epctools.controllers;

import de.dalremex.swt.epctools.model.AndConnector;
import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.model.EventItem;
import de.dalremex.swt.epctools.model.FunctionItem;
import de.dalremex.swt.epctools.model.Link;
import de.dalremex.swt.epctools.model.Node;
import de.dalremex.swt.epctools.model.OrConnector;
import de.dalremex.swt.epctools.model.XorConnector;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
* This class implements the <code>org.eclipse.gef.EditPartFactory</code> interface and
* decides which edit part type has to be created for what model.
*/
public class PartFactory implements EditPartFactory
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.gef.EditPartFactory#createEditPart(org.eclipse.gef.EditPart,
	 * java.lang.Object)
	 */
	public EditPart createEditPart(EditPart context, Object model)
	{
		Object o = null;

		if (model instanceof EventItem)
		{
			o = new NodePart(Node.TYPE_EVENT);
		} else if (model instanceof FunctionItem)
		{
			o = new NodePart(Node.TYPE_FUNCTION);
		} else if (model instanceof OrConnector)
		{
			o = new NodePart(Node.TYPE_OR);
		} else if (model instanceof AndConnector)
		{
			o = new NodePart(Node.TYPE_AND);
		} else if (model instanceof XorConnector)
		{
			o = new NodePart(Node.TYPE_XOR);
		} else if (model instanceof EPC)
		{
			o = new MainPart();
		} else if (model instanceof Link)
		{
			o = new LinkPart();
		}

		// The model is set only when a part was created. An unrecognised model leaves o as null,
		// and null is returned.
		if (o != null)
		{
			((EditPart) o).setModel(model);
		}
		return (EditPart) o;
	}

}
