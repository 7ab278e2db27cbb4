package de.dalremex.swt.epctools.figures;

import de.dalremex.swt.epctools.model.FunctionItem;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * Figure of a function: a rounded rectangle with the function name. A process
 * interface is drawn as a stack of two rectangles in another colour.
 */
public class FunctionFigure extends LabeledFigure
{
  private static final Color FILL_COLOR = new Color(null, 190, 240, 190);
  private static final Color INTERFACE_COLOR = new Color(null, 200, 220, 250);

  /**
   * Offset of the back rectangle of a process interface.
   */
  private static final int OFFSET = 4;

  /**
   * Constructor.
   * @param function Function shown by this figure.
   */
  public FunctionFigure(FunctionItem function)
  {
    super(function);
  }

  /**
   * @see org.eclipse.draw2d.Figure#paintFigure(org.eclipse.draw2d.Graphics)
   */
  protected void paintFigure(Graphics graphics)
  {
    Rectangle r = getBounds().getCopy();
    r.width--;
    r.height--;
    Color fill = FILL_COLOR;
    // m_item is a FunctionItem, since the constructor only accepts one.
    if (((FunctionItem) m_item).isProcessInterface())
    {
      fill = INTERFACE_COLOR;
      // back rectangle at the lower right, front rectangle at the upper left
      Rectangle back = new Rectangle(r.x + OFFSET, r.y + OFFSET, r.width - OFFSET, r.height - OFFSET);
      graphics.setBackgroundColor(getFillColor(fill));
      // Corner arcs are 12 pixels for both rectangles.
      graphics.fillRoundRectangle(back, 12, 12);
      graphics.setForegroundColor(ColorConstants.black);
      graphics.drawRoundRectangle(back, 12, 12);
      // With bounds 100x50, both rectangles are 95x45, the back one 4 pixels right and down.
      r.width -= OFFSET;
      r.height -= OFFSET;
    }
    // getFillColor lets a highlighted interface fill both rectangles with the highlight colour.
    graphics.setBackgroundColor(getFillColor(fill));
    graphics.fillRoundRectangle(r, 12, 12);
    graphics.setForegroundColor(ColorConstants.black);
    graphics.drawRoundRectangle(r, 12, 12);
  }
}
