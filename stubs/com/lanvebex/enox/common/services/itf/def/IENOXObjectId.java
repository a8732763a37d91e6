package com.lanvebex.enox.common.services.itf.def;

/** Stand-in for the platform's ENOX object id. */
public interface IENOXObjectId {

  /** The object's physical id. */
  String getPublicId();
}
