package de.dalremex.swt.epctools.figures;

import de.dalremex.swt.epctools.model.Connector;
import de.dalremex.swt.epctools.model.Node;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * Figure of a connector: a circle with the symbol of its type, a wedge for
 * AND, a V for OR and a cross for XOR.
 */
public class ConnectorFigure extends Figure
{
  private static final Color FILL_COLOR = new Color(null, 235, 235, 235);

  /**
   * Connector shown by this figure.
   */
  private Connector m_connector;

  /**
   * Constructor.
   * @param connector Connector shown by this figure.
   */
  public ConnectorFigure(Connector connector)
  {
    m_connector = connector;
  }

  /**
   * @see org.eclipse.draw2d.Figure#paintFigure(org.eclipse.draw2d.Graphics)
   */
  protected void paintFigure(Graphics graphics)
  {
    Rectangle r = getBounds().getCopy();
    // The bounds are shrunk by one pixel so the outline at the right and bottom edge is not
    // clipped.
    r.width--;
    r.height--;
    // Only STATE_TRUE highlights; false and unknown both get the normal fill.
    if (m_connector.isHighlighted() == Node.STATE_TRUE)
      graphics.setBackgroundColor(LabeledFigure.HIGHLIGHT_COLOR);
    else
      graphics.setBackgroundColor(FILL_COLOR);
    graphics.fillOval(r);
    graphics.setForegroundColor(ColorConstants.black);
    graphics.drawOval(r);

    // The symbol fills the middle half of the circle.
    Rectangle s = r.getCopy().shrink(r.width / 4, r.height / 4);
    // cx is the apex of the AND wedge and the bottom of the OR V.
    int cx = s.x + s.width / 2;
    // Symbols use two-pixel lines. The width is set back to 1 afterwards so later painting with
    // this Graphics is not affected.
    graphics.setLineWidth(2);
    switch (m_connector.getType())
    {
    case Node.TYPE_AND:
      graphics.drawLine(s.x, s.bottom(), cx, s.y);
      graphics.drawLine(cx, s.y, s.right(), s.bottom());
      break;
    case Node.TYPE_OR:
      graphics.drawLine(s.x, s.y, cx, s.bottom());
      graphics.drawLine(cx, s.bottom(), s.right(), s.y);
      break;
    case Node.TYPE_XOR:
      graphics.drawLine(s.x, s.y, s.right(), s.bottom());
      graphics.drawLine(s.x, s.bottom(), s.right(), s.y);
      break;
    // Any other type shows only the circle.
    default:
      break;
    }
    graphics.setLineWidth(1);
  }
}
