package de.dalremex.swt.epctools.figures;

import de.dalremex.swt.epctools.model.Item;
import de.dalremex.swt.epctools.model.Node;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * Figure of a named node (event or function): a shape painted by the
 * subclass with the node name in a centred label on top.
 */
public abstract class LabeledFigure extends Figure
{
  /**
   * Fill colour of a node that is enabled in the simulation.
   */
  protected static final Color HIGHLIGHT_COLOR = new Color(null, 255, 230, 80);

  /**
   * Node shown by this figure.
   */
  protected Item m_item;

  /**
   * Label with the node name, also used to place the direct edit cell editor.
   */
  private Label m_label;

  /**
   * Constructor.
   * @param item Node shown by this figure.
   */
  public LabeledFigure(Item item)
  {
    m_item = item;
    // StackLayout gives the label the whole client area, so the name is centred on the shape.
    setLayoutManager(new StackLayout());
    m_label = new Label(item.getName());
    m_label.setForegroundColor(ColorConstants.black);
    add(m_label);
  }

  /**
   * Returns the label with the node name.
   * @return Label.
   */
  public Label getLabel()
  {
    return m_label;
  }

  /**
   * Takes over the current name of the node. NodePart answers a rename (message 11) by setting
   * the layout constraint again, and the layout of the drawing area then calls setBounds on every
   * node figure.
   * @see org.eclipse.draw2d.Figure#setBounds(org.eclipse.draw2d.geometry.Rectangle)
   */
  public void setBounds(Rectangle rect)
  {
    // The text is updated before super.setBounds so the label is laid out in the new bounds with
    // the new name.
    m_label.setText(m_item.getName());
    super.setBounds(rect);
  }

  /**
   * Returns the fill colour: the highlight colour while the node is enabled, else the normal one.
   * @param normal Normal fill colour of the shape.
   * @return Fill colour.
   */
  protected Color getFillColor(Color normal)
  {
    // Only STATE_TRUE highlights; false and unknown keep the normal colour.
    if (m_item.isHighlighted() == Node.STATE_TRUE)
      return HIGHLIGHT_COLOR;
    return normal;
  }
}
