package de.dalremex.swt.epctools.figures;

import de.dalremex.swt.epctools.model.EventItem;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * Figure of an event: a hexagon with the event name.
 */
public class EventFigure extends LabeledFigure
{
  private static final Color FILL_COLOR = new Color(null, 240, 190, 230);

  /**
   * Constructor.
   * @param event Event shown by this figure.
   */
  public EventFigure(EventItem event)
  {
    super(event);
  }

  /**
   * Paints the hexagon; its pointed sides are half the height deep.
   * @see org.eclipse.draw2d.Figure#paintFigure(org.eclipse.draw2d.Graphics)
   */
  protected void paintFigure(Graphics graphics)
  {
    Rectangle r = getBounds().getCopy();
    r.width--;
    r.height--;
    // The depth of the points is capped at a quarter of the width, so both points together take at
    // most half of it. E.g. bounds 100x40 give r 99x39 and d = min(19, 24) = 19.
    int d = Math.min(r.height / 2, r.width / 4);
    PointList hexagon = new PointList();
    // The corners go clockwise from the left tip.
    hexagon.addPoint(r.x, r.y + r.height / 2);
    hexagon.addPoint(r.x + d, r.y);
    hexagon.addPoint(r.right() - d, r.y);
    hexagon.addPoint(r.right(), r.y + r.height / 2);
    hexagon.addPoint(r.right() - d, r.bottom());
    hexagon.addPoint(r.x + d, r.bottom());
    graphics.setBackgroundColor(getFillColor(FILL_COLOR));
    graphics.fillPolygon(hexagon);
    graphics.setForegroundColor(ColorConstants.black);
    graphics.drawPolygon(hexagon);
  }
}
