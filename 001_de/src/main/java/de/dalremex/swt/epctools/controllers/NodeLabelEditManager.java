package de.dalremex.swt.epctools.controllers;

import de.dalremex.swt.epctools.model.Node;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.swt.widgets.Text;

/**
 * Direct edit manager for the name of a node. The cell editor starts with
 * the current name; NodeDirectEditPolicy reads the edited value back.
 */
public class NodeLabelEditManager extends DirectEditManager
{
  /**
   * Constructor.
   * @param source Edit part of the node.
   * @param editor_type Class of the cell editor.
   * @param locator Locator placing the cell editor.
   */
  public NodeLabelEditManager(GraphicalEditPart source, Class editor_type,
      CellEditorLocator locator)
  {
    super(source, editor_type, locator);
  }

  /**
   * Preloads the cell editor with the node name, selected as a whole.
   * @see org.eclipse.gef.tools.DirectEditManager#initCellEditor()
   */
  protected void initCellEditor()
  {
    // The edit part's model must be a Node, or the cast fails. Selecting the whole name lets the
    // first keystroke replace it.
    getCellEditor().setValue(((Node) getEditPart().getModel()).getName());
    ((Text) getCellEditor().getControl()).selectAll();
  }
}
