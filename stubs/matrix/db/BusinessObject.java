package matrix.db;

import jakarta.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;
import standin.PlatformData;

/** Stand-in for the platform's business object queries, answered from the stand-in's data. */
public class BusinessObject {

  public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids, StringList selects)
      throws MatrixException {
    BusinessObjectWithSelectList result = new BusinessObjectWithSelectList();
    for (String id : ids) {
      JsonObject object = PlatformData.object(id);
      if (object == null) {
        throw new MatrixException("No business object with id " + id);
      }
      Map<String, StringList> selectData = new HashMap<>();
      for (String select : selects) {
        selectData.put(select, PlatformData.select(object, select));
      }
      result.add(new BusinessObjectWithSelect(selectData));
    }
    return result;
  }
}
