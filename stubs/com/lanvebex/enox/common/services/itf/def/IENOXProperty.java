package com.lanvebex.enox.common.services.itf.def;

/** Stand-in for the platform's ENOX property: a name and its value. */
public interface IENOXProperty {

  String getPropertyName();

  String getPropertyValue();
}
