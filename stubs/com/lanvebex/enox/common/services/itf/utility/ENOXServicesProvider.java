package com.lanvebex.enox.common.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;

import jakarta.json.JsonObject;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import matrix.db.Context;
import standin.PlatformData;

/** Stand-in for the platform's ENOX services: ids and sessions over the stand-in's data. */
public class ENOXServicesProvider {

  record ObjectId(String physicalId) implements IENOXObjectId {
    public String getPublicId() {
      return physicalId;
    }
  }

  record ComponentId(String physicalId) implements IENOXComponentId {
    public String getPublicId() {
      return physicalId;
    }
  }

  /** Sessions opened and not yet closed. */
  private static final AtomicInteger OPEN_CONTEXTS = new AtomicInteger();

  /** A session only counts as open until closed: its data is read once and jobs live in memory. */
  static final class StandInContext implements IENOXContext {
    private boolean open;

    public void init(Context context, Map params) {
    }

    public void open(boolean readOnly) {
      open = true;
      OPEN_CONTEXTS.incrementAndGet();
    }

    public void startTransaction(boolean update, String name) {
    }

    public void endTransaction() {
    }

    public void close() {
      if (open) {
        open = false;
        OPEN_CONTEXTS.decrementAndGet();
      }
    }
  }

  public static int openContexts() {
    return OPEN_CONTEXTS.get();
  }

  public static IENOXContext getENOXContext(String model) {
    return new StandInContext();
  }

  /** A component id for each id the data holds as a CAD component, a plain object id for any other. */
  public static IENOXObjectId[] createObjectId(String model, IENOXContext context, String[] ids) {
    IENOXObjectId[] result = new IENOXObjectId[ids.length];
    for (int i = 0; i < ids.length; i++) {
      JsonObject object = PlatformData.object(ids[i]);
      if (object != null && object.getBoolean("component", false)) {
        result[i] = new ComponentId(object.getString("physicalid"));
      } else {
        result[i] = new ObjectId(ids[i]);
      }
    }
    return result;
  }

  public static IENOXComponentId createComponentId(String model, String physicalId) {
    return new ComponentId(physicalId);
  }
}
