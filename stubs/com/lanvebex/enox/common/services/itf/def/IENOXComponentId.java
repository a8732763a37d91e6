package com.lanvebex.enox.common.services.itf.def;

/** Stand-in for the platform's ENOX id of a CAD component. */
public interface IENOXComponentId extends IENOXObjectId {
}
