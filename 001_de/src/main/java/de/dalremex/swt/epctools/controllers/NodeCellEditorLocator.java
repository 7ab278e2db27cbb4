package de.dalremex.swt.epctools.controllers;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

/**
 * Places the text cell editor for direct editing over the label of a node
 * figure.
 */
public class NodeCellEditorLocator implements CellEditorLocator
{
  /**
   * Label of the node figure.
   */
  private Label m_label;

  /**
   * Constructor.
   * @param label Label of the node figure.
   */
  public NodeCellEditorLocator(Label label)
  {
    m_label = label;
  }

  /**
   * Covers the label area of the figure, in canvas coordinates, with the text control.
   * @see org.eclipse.gef.tools.CellEditorLocator#relocate(org.eclipse.jface.viewers.CellEditor)
   */
  public void relocate(CellEditor cell_editor)
  {
    Text text = (Text) cell_editor.getControl();
    // getCopy leaves the label's own client area untouched when the rectangle is translated below.
    Rectangle r = m_label.getClientArea().getCopy();
    // Converts from figure coordinates to canvas coordinates, because the SWT text control is
    // placed on the canvas.
    m_label.translateToAbsolute(r);
    // The preferred size of the text for its current content.
    org.eclipse.swt.graphics.Point size = text.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    // The text control is vertically centred on the label and never narrower than its content.
    text.setBounds(r.x, r.y + (r.height - size.y) / 2, Math.max(r.width, size.x), size.y);
  }
}
