package com.lanvebex.enox.navigation.services.itf.def.v1;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in for the platform's XCAD navigation services. */
public interface IENOXXCADNavigationServices {

  Map<List<IENOXObjectId>, Map<String, Map<String, IENOXProperty>>> getENOXProperties(IENOXContext context,
      List<List<IENOXObjectId>> paths, Map<String, Object> params, Map<String, String> propertiesToDisplayPerInputType,
      Map extraInfo);

  Map<IENOXComponentId, Boolean> isXCADComponentsSynchronizedWithStructure(IENOXContext context,
      Set<IENOXComponentId> components, String cadOrigin);
}
