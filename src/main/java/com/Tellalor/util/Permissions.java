/*
 * Requests and checks external storage permissions under Android runtime permissions. The static
 * block chooses which storage permissions to ask for by API level, and requestStoragePermission
 * sends them under code 157. The verifyPermission overloads read the permission and result arrays
 * that come back from such a request. checkStoragePermission needs no request and treats a
 * permission as held below Marshmallow.
 */
package com.Tellalor.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Permissions {
  public static final int REQUEST_STORAGE = 157;
  /**
   * Set by the static block below: JELLY_BEAN and later adds READ_EXTERNAL_STORAGE, while earlier
   * versions ask for write only.
   */
  public static String[] PERMISSIONS_STORAGE;


  static {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      PERMISSIONS_STORAGE = new String[]{
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.READ_EXTERNAL_STORAGE};
    } else {
      PERMISSIONS_STORAGE = new String[]{
          Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
  }

  public static void requestStoragePermission(Activity activity) {
    requestPermission(activity, PERMISSIONS_STORAGE, REQUEST_STORAGE);
  }

  /**
   * The request code is returned with the result, which lets the caller match it against
   * REQUEST_STORAGE.
   */
  public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
    ActivityCompat.requestPermissions(activity, permissions, requestCode);
  }

  private static boolean isMarshmallow() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  /**
   * Below API 23 permissions are granted at install time, so this returns true without asking the
   * system.
   */
  private static boolean checkPermission(Context context, @NonNull String perm) {
    return !isMarshmallow() || ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean checkStoragePermission(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      // only need one
      return checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
          checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    } else {
      // Before JELLY_BEAN there is no separate read permission, so write alone decides.
      return checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
  }

  /**
   * Only the first entry matching desiredPermission counts. Returns false when the permission is
   * absent or either array is empty, as after a cancelled request.
   */
  public static boolean verifyPermission(String[] permissions, int[] grantResults, String desiredPermission) {
    boolean toRet = false;
    if (permissions.length < 1 || grantResults.length < 1) {
      return false;
    }
    for(int i = 0; i < permissions.length; i++) {
      if (permissions[i].equals(desiredPermission)) {
        // Index i pairs a name with its result, so grantResults must be at least as long as
        // permissions up to the match.
        toRet = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        break;
      }
      // otherwise loop continues to check
    }
    return toRet;
  }

  /**
   * Returns true only if the array is non-empty and every result is granted. For example,
   * {GRANTED, DENIED} gives false and {} also gives false.
   */
  public static boolean verifyPermission(int[] grantResults) {
    boolean toRet = false;
    if (grantResults.length >= 1) {
      toRet = true;
      for(int result : grantResults) {
        if (result != PackageManager.PERMISSION_GRANTED) {
          toRet = false;
          break;
        }
      }
    }
    return toRet;
  }
}
