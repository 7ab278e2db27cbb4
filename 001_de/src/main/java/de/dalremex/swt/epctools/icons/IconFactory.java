package de.dalremex.swt.epctools.icons;

import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;

/**
 * Gives access to the icons of the plug-in. The GIF files lie beside this
 * class in the bundle, e.g. "event_16.gif".
 */
public class IconFactory
{
  /**
   * Images already created, by file name. They are shared by all labels and
   * disposed with their display.
   */
  private static HashMap m_images = new HashMap();

  /**
   * Returns the descriptor of an icon.
   * @param name File name of the icon, e.g. "link_24.gif".
   * @return Image descriptor.
   */
  public static ImageDescriptor getImageDescriptor(String name)
  {
    // The name is resolved relative to the package of IconFactory.
    return ImageDescriptor.createFromFile(IconFactory.class, name);
  }

  /**
   * Returns the image of an icon for a label.
   * @param label Label that shows the image; its display owns the image.
   * @param name File name of the icon, e.g. "green_16.gif".
   * @return Image, not to be disposed by the caller.
   */
  public static synchronized Image getImage(Label label, String name)
  {
    Image image = (Image) m_images.get(name);
    // A disposed image, e.g. one whose display was disposed, is created again.
    if (image == null || image.isDisposed())
    {
      image = getImageDescriptor(name).createImage(label.getDisplay());
      // The cache is keyed only by name, so the display of the first requesting label creates the
      // image.
      m_images.put(name, image);
      final Image created = image;
      // The image is disposed together with the display that created it.
      label.getDisplay().disposeExec(new Runnable() {
        public void run()
        {
          created.dispose();
        }
      });
    }
    return image;
  }
}
