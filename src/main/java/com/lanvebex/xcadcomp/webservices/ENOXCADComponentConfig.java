package com.lanvebex.xcadcomp.webservices;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

/**
 * Resource Annotation to declare a set of Rest Services as part of a JAX-RS Application
 */
@ApplicationPath("/resources/xcadcomp")
public class ENOXCADComponentConfig extends ModelerBase {

  @Override
  public Class<?>[] getServices() {
    // Resource classes for the /resources/xcadcomp path; add any new service class here.
    return new Class<?>[]{ENOXCADComponentServices.class};
  }
}
