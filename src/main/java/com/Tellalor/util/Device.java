/*
 * Returns the screen size in portrait orientation, with width below height. It reads the default
 * display once and caches the result in a static field for every later call.
 */
package com.Tellalor.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class Device {
  private static Point portraitDisplaySize;

  public static Point portraitDisplaySize(Context context) {
    // Once the cache is filled, later calls ignore their context.
    if (portraitDisplaySize == null) {
      Display display = getWindowManager(context).getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      if (size.y > size.x) {
        portraitDisplaySize = size;
      } else {
        // A landscape reading has its axes swapped, so 1920x1080 becomes 1080x1920. Equal sides
        // also take this branch, with no change.
        portraitDisplaySize = new Point(size.y, size.x);
      }
    }
    return portraitDisplaySize;
  }

  private static WindowManager getWindowManager(Context context) {
    return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
  }
}
