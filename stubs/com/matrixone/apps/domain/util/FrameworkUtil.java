package com.matrixone.apps.domain.util;

import matrix.db.Context;
import standin.PlatformData;

/** Stand-in for the platform's framework queries, answered from the stand-in's data. */
public class FrameworkUtil {

  /** The version of that installed application, or null when it is not installed. */
  public static String getApplicationVersion(Context context, String application) {
    return PlatformData.applicationVersion(application);
  }
}
