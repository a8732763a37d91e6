package com.lanvebex.enox.navigation.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;

import jakarta.json.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.util.StringList;
import standin.PlatformData;

/** Stand-in for the platform's navigation services, answered from the stand-in's data. */
public class ENOXNavigationServicesProvider {

  record Property(String name, String value) implements IENOXProperty {
    public String getPropertyName() {
      return name;
    }

    public String getPropertyValue() {
      return value;
    }
  }

  static final class XCADNavigationServices implements IENOXXCADNavigationServices {

    /**
     * Keyed by the component that ends each path; under "InternalAttributes", one property per
     * name in the params' "InternalComponentAttributes" that the component's data answers.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<List<IENOXObjectId>, Map<String, Map<String, IENOXProperty>>> getENOXProperties(IENOXContext context,
        List<List<IENOXObjectId>> paths, Map<String, Object> params, Map<String, String> propertiesToDisplayPerInputType,
        Map extraInfo) {
      Map result = new HashMap();
      List<String> names = (List<String>) params.get("InternalComponentAttributes");
      for (List<IENOXObjectId> path : paths) {
        IENOXObjectId component = path.get(path.size() - 1);
        JsonObject object = PlatformData.object(component.getPublicId());
        Map<String, IENOXProperty> properties = new HashMap<>();
        for (String name : names) {
          StringList values = PlatformData.select(object, name);
          if (values != null) {
            properties.put(name, new Property(name, values.get(0)));
          }
        }
        result.put(component, Map.of("InternalAttributes", properties));
      }
      return result;
    }

    public Map<IENOXComponentId, Boolean> isXCADComponentsSynchronizedWithStructure(IENOXContext context,
        Set<IENOXComponentId> components, String cadOrigin) {
      Map<IENOXComponentId, Boolean> result = new HashMap<>();
      for (IENOXComponentId component : components) {
        result.put(component, PlatformData.object(component.getPublicId()).getBoolean("synchronized", false));
      }
      return result;
    }
  }

  public static IENOXXCADNavigationServices getENOXXCADNavigationServices(String version, String model) {
    return new XCADNavigationServices();
  }
}
