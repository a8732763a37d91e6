package com.lanvebex.platform.restServices;

import jakarta.ws.rs.core.Application;

import java.util.Set;

/** Stand-in for the platform's base of REST applications: it serves the classes a subclass names. */
public abstract class ModelerBase extends Application {

  public abstract Class<?>[] getServices();

  @Override
  public Set<Class<?>> getClasses() {
    return Set.of(getServices());
  }
}
