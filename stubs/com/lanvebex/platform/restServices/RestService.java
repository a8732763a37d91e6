package com.lanvebex.platform.restServices;

import jakarta.servlet.http.HttpServletRequest;

import matrix.db.Context;
import standin.PlatformData;

/**
 * Stand-in for the platform's base of REST services. Sign-in is not rebuilt: every request is
 * taken as the person of the stand-in's data.
 */
public class RestService {

  protected Context getAuthenticatedContext(HttpServletRequest request, boolean required) {
    return new Context(PlatformData.person().getString("name"));
  }
}
