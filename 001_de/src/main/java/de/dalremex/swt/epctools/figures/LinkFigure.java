package de.dalremex.swt.epctools.figures;

import de.dalremex.swt.epctools.model.Link;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Figure of a link: a polyline with an arrow head at the target and, in the
 * middle, the simulation folders (tokens) that lie on the link.
 */
public class LinkFigure extends PolylineConnection
{
  /**
   * Diameter of the folder token.
   */
  private static final int TOKEN_SIZE = 14;

  /**
   * Link shown by this figure.
   */
  private Link m_link;

  /**
   * Figure in the middle of the link that paints the folders of the link. It always has its size,
   * so the bounds of the connection cover it, and it paints only while the link carries folders.
   */
  class FolderFigure extends Figure
  {
    public FolderFigure()
    {
      // The size is fixed whether or not folders lie on the link.
      setSize(TOKEN_SIZE, TOKEN_SIZE);
    }

    /**
     * The locator uses the preferred size to centre the token on the middle of the link, so it
     * must match the fixed size.
     */
    public Dimension getPreferredSize(int w_hint, int h_hint)
    {
      return new Dimension(TOKEN_SIZE, TOKEN_SIZE);
    }

    protected void paintFigure(Graphics graphics)
    {
      int folders = m_link.getFolders();
      // Without folders nothing is painted, but the figure keeps its size.
      if (folders < 1)
        return;
      Rectangle r = getBounds().getCopy();
      r.width--;
      r.height--;
      graphics.setBackgroundColor(ColorConstants.red);
      graphics.fillOval(r);
      graphics.setForegroundColor(ColorConstants.black);
      graphics.drawOval(r);
      // More than one folder (multiple folders allowed) shows the number in the token.
      if (folders > 1)
      {
        graphics.setForegroundColor(ColorConstants.white);
        // White text starts 3 pixels in from the left edge of the red token.
        graphics.drawText(Integer.toString(folders), r.x + 3, r.y);
      }
    }
  }

  /**
   * Constructor.
   * @param link Link shown by this figure.
   * @param diagram Figure of the drawing area the link belongs to; not needed for drawing, since
   *        the link lies on the connection layer.
   */
  public LinkFigure(Link link, IFigure diagram)
  {
    m_link = link;
    // The decoration draws the arrow head at the target end.
    setTargetDecoration(new PolygonDecoration());
    // ConnectionLocator.MIDDLE keeps the token at the midpoint of the polyline when the route
    // changes.
    add(new FolderFigure(), new ConnectionLocator(this, ConnectionLocator.MIDDLE));
  }
}
