package com.lanvebex.SNResourceServices;

import java.util.Locale;

import matrix.db.Context;
import standin.PlatformData;

/** Stand-in for the platform's translated names, answered from the stand-in's data. */
public class SNResourceServices {

  public enum SNResourceType { TYPE }

  /** The name in that locale's language, else the name itself. */
  public static String getNLSValue(Context context, SNResourceType resourceType, String name, Locale locale) {
    String value = PlatformData.typeName(locale.getLanguage(), name);
    return value == null ? name : value;
  }
}
