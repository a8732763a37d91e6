package com.lanvebex.xcad.util;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;

/** Stand-in for the platform's XCAD helpers. */
public class ENOXCADUtil {

  /** The request's own locale, from its Accept-Language. */
  public Locale getLocale(HttpServletRequest request) {
    return request.getLocale();
  }

  public JsonObject createErrorJson(int code, String message) {
    return Json.createObjectBuilder().add("code", code).add("message", message).build();
  }
}
