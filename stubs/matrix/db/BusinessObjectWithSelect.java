package matrix.db;

import java.util.HashMap;
import java.util.Map;

import matrix.util.StringList;

/** Stand-in for the platform's object with its select results. */
public class BusinessObjectWithSelect {

  private final Map<String, StringList> selectData = new HashMap<>();

  BusinessObjectWithSelect(Map<String, StringList> selectData) {
    this.selectData.putAll(selectData);
  }

  /** The values of that select, or null where nothing answered. */
  public StringList getSelectDataList(String select) {
    return selectData.get(select);
  }
}
