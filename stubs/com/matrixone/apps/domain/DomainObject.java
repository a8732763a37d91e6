package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/** Stand-in for the platform's domain object queries, answered from the stand-in's data. */
public class DomainObject {

  /** One map of select to its first value per id; an id the data lacks raises MatrixException. */
  public static MapList getInfo(Context context, String[] ids, StringList selects) throws MatrixException {
    MapList result = new MapList();
    for (BusinessObjectWithSelect object : BusinessObject.getSelectBusinessObjectData(context, ids, selects)) {
      Map<String, String> info = new HashMap<>();
      for (String select : selects) {
        StringList values = object.getSelectDataList(select);
        if (values != null && !values.isEmpty()) {
          info.put(select, values.get(0));
        }
      }
      result.add(info);
    }
    return result;
  }
}
