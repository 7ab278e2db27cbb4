package de.dalremex.swt.epctools.controllers;

import org.eclipse.draw2d.geometry.Point;

/**
 * Grid of the drawing area. Positions, sizes and bend points are rounded to
 * the nearest grid line.
 */
public class SnapToGrid
{
  /**
   * Distance of two grid lines in pixels.
   */
  public static final int GRID_SIZE = 10;

  /**
   * Rounds a coordinate to the nearest grid line, e.g. 54 to 50 and 55 to 60.
   * @param value Coordinate.
   * @return Snapped coordinate.
   */
  public static int snap(int value)
  {
    // Float division with Math.round rounds halves upward, so -55 gives -50 and -56 gives -60.
    // Integer division would truncate instead.
    return Math.round((float) value / GRID_SIZE) * GRID_SIZE;
  }

  /**
   * Rounds both coordinates of a point to the grid.
   * @param point Point, which is not changed.
   * @return New snapped point.
   */
  public static Point snap(Point point)
  {
    return new Point(snap(point.x), snap(point.y));
  }
}
