package com.matrixone.apps.domain.util;

import matrix.db.Context;
import standin.PlatformData;

/** Stand-in for the platform's person queries: the signed-in person of the stand-in's data. */
public class PersonUtil {

  public static String getActiveProject(Context context) {
    return PlatformData.person().getString("project");
  }

  public static String getActiveOrganization(Context context) {
    return PlatformData.person().getString("organization");
  }
}
