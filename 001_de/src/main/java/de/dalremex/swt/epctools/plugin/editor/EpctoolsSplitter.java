package de.dalremex.swt.epctools.plugin.editor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

/** Composite with two panes and a sash between them.
 *
 *  SWT.HORIZONTAL puts the panes side by side, SWT.VERTICAL one above the other. The pane given
 *  to maintainSize keeps its fixed size when the splitter is resized; the other pane gets the
 *  rest. Dragging the sash changes the fixed size and informs the fixed size listeners.
 */
public class EpctoolsSplitter extends Composite
{
  /** Name of the property sent to the fixed size listeners. */
  public static final String FIXED_SIZE_PROPERTY = "fixedSize";

  private static final int SASH_SIZE = 3;

  /** SWT.HORIZONTAL or SWT.VERTICAL. */
  private int m_orientation;
  private Sash m_sash;
  private Control m_maintained = null;
  /**
   * Size of the maintained pane until the sash is dragged or setFixedSize is called.
   */
  private int m_fixed_size = 150;
  private PropertyChangeSupport m_listeners = new PropertyChangeSupport(this);

  /** Constructor.
   *
   * @param parent Parent composite.
   * @param style SWT.HORIZONTAL or SWT.VERTICAL.
   */
  public EpctoolsSplitter(Composite parent, int style)
  {
    super(parent, SWT.NONE);
    // Any style without SWT.VERTICAL gives a horizontal splitter.
    m_orientation = ((style & SWT.VERTICAL) != 0) ? SWT.VERTICAL : SWT.HORIZONTAL;
    // The sash runs across the split direction: side-by-side panes need a vertical sash.
    m_sash = new Sash(this, (m_orientation == SWT.HORIZONTAL) ? SWT.VERTICAL : SWT.HORIZONTAL);
    m_sash.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e)
      {
        // Drag events are skipped; the size is taken only when the sash is released.
        if(e.detail == SWT.DRAG)
          return;
        Rectangle area = getClientArea();
        // The position is measured from the left or top of the client area. E.g. total 500 with
        // the sash released at 300 gives a second pane of 500 - 300 - 3 = 197.
        int pos = (m_orientation == SWT.HORIZONTAL) ? e.x - area.x : e.y - area.y;
        int total = (m_orientation == SWT.HORIZONTAL) ? area.width : area.height;
        // The fixed pane is the first or the second one, so its size is measured from that side.
        setFixedSize(isMaintainedFirst() ? pos : total - pos - SASH_SIZE);
      }
    });
    setLayout(new SplitterLayout());
  }

  /** Sets the pane that keeps the fixed size.
   *
   * @param control One of the two panes.
   */
  public void maintainSize(Control control)
  {
    m_maintained = control;
    layout();
  }

  /** Sets the size of the maintained pane (width for SWT.HORIZONTAL, height for SWT.VERTICAL).
   *
   * @param size Size in pixels.
   */
  public void setFixedSize(int size)
  {
    int old_size = m_fixed_size;
    // Negative sizes become 0. Listeners hear only real changes, but the layout runs every time.
    m_fixed_size = Math.max(0, size);
    if(old_size != m_fixed_size)
      m_listeners.firePropertyChange(FIXED_SIZE_PROPERTY, old_size, m_fixed_size);
    layout();
  }

  /** Adds a listener informed when the fixed size changes.
   *
   * @param listener Listener for the property FIXED_SIZE_PROPERTY.
   */
  public void addFixedSizeChangeListener(PropertyChangeListener listener)
  {
    m_listeners.addPropertyChangeListener(FIXED_SIZE_PROPERTY, listener);
  }

  /** Returns the two panes, i.e. the children except the sash, in creation order. */
  private Control[] getPanes()
  {
    Control[] children = getChildren();
    Control[] panes = new Control[2];
    int n = 0;
    // Children beyond the first two panes are ignored. A missing pane stays null and is skipped by
    // setPaneBounds.
    for(int i = 0; i < children.length && n < 2; i++)
      if(children[i] != m_sash)
        panes[n++] = children[i];
    return panes;
  }

  private boolean isMaintainedFirst()
  {
    // Without a maintained pane, the first pane keeps the fixed size.
    return m_maintained == null || getPanes()[0] == m_maintained;
  }

  /** Places the panes and the sash. */
  class SplitterLayout extends Layout
  {
    protected Point computeSize(Composite composite, int w_hint, int h_hint, boolean flush_cache)
    {
      // Without hints, the splitter asks for 100x100.
      return new Point(w_hint == SWT.DEFAULT ? 100 : w_hint, h_hint == SWT.DEFAULT ? 100 : h_hint);
    }

    protected void layout(Composite composite, boolean flush_cache)
    {
      Rectangle area = getClientArea();
      Control[] panes = getPanes();
      boolean horizontal = (m_orientation == SWT.HORIZONTAL);
      int total = horizontal ? area.width : area.height;
      // The fixed size is clamped so it and the sash fit, e.g. total 100 with fixed 150 gives 97.
      int fixed = Math.min(m_fixed_size, Math.max(0, total - SASH_SIZE));
      // E.g. total 500, fixed 150 and the maintained pane second give a first pane of 347 and a
      // second of 150.
      int first = isMaintainedFirst() ? fixed : Math.max(0, total - SASH_SIZE - fixed);
      int second = Math.max(0, total - SASH_SIZE - first);
      if(horizontal)
      {
        setPaneBounds(panes[0], area.x, area.y, first, area.height);
        m_sash.setBounds(area.x + first, area.y, SASH_SIZE, area.height);
        setPaneBounds(panes[1], area.x + first + SASH_SIZE, area.y, second, area.height);
      }
      else
      {
        setPaneBounds(panes[0], area.x, area.y, area.width, first);
        m_sash.setBounds(area.x, area.y + first, area.width, SASH_SIZE);
        setPaneBounds(panes[1], area.x, area.y + first + SASH_SIZE, area.width, second);
      }
    }

    private void setPaneBounds(Control pane, int x, int y, int w, int h)
    {
      if(pane != null)
        pane.setBounds(x, y, w, h);
    }
  }
}
