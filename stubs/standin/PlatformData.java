package standin;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import matrix.util.StringList;

/**
 * Stand-in for the platform's database, shared by the stand-in classes in stubs/. It reads
 * platform-data.json from the class path once and evaluates selects on its objects.
 */
public final class PlatformData {

  private static final JsonObject DATA = read();
  private static final Map<String, String> APPLICATIONS = new ConcurrentHashMap<>();

  static {
    DATA.getJsonObject("applications").forEach((name, version) -> APPLICATIONS.put(name, ((JsonString) version).getString()));
  }

  private PlatformData() {
  }

  private static JsonObject read() {
    try (InputStream in = PlatformData.class.getResourceAsStream("/platform-data.json");
         JsonReader reader = Json.createReader(in)) {
      return reader.readObject();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static JsonObject person() {
    return DATA.getJsonObject("person");
  }

  public static JsonArray jobs() {
    return DATA.getJsonArray("jobs");
  }

  /** The type's name in that language, or null where the data has none. */
  public static String typeName(String language, String type) {
    JsonObject names = DATA.getJsonObject("nls").getJsonObject(language);
    return names == null ? null : names.getString(type, null);
  }

  public static String applicationVersion(String name) {
    return APPLICATIONS.get(name);
  }

  /** Installs an application; the shipped data installs none, so only a caller of its own does. */
  public static void installApplication(String name, String version) {
    APPLICATIONS.put(name, version);
  }

  /** The object whose physical id or object id this is, or null. */
  public static JsonObject object(String id) {
    for (JsonValue value : DATA.getJsonArray("objects")) {
      JsonObject object = value.asJsonObject();
      if (id.equals(object.getString("physicalid")) || id.equals(object.getString("id"))) {
        return object;
      }
    }
    return null;
  }

  /**
   * Evaluates a select on an object: a field such as type or current, attribute[NAME], or
   * to[REL].from.SELECT over the objects on the from side of REL. Null where nothing answers.
   */
  public static StringList select(JsonObject object, String select) {
    StringList values = new StringList();
    if (select.startsWith("to[")) {
      int end = select.indexOf("].from.");
      JsonArray froms = object.containsKey("to") ? object.getJsonObject("to").getJsonArray(select.substring(3, end)) : null;
      if (froms == null) {
        return null;
      }
      for (JsonString from : froms.getValuesAs(JsonString.class)) {
        StringList fromValues = select(object(from.getString()), select.substring(end + 7));
        if (fromValues != null) {
          values.addAll(fromValues);
        }
      }
      return values;
    }
    JsonObject fields = object;
    String name = select;
    if (select.startsWith("attribute[") && select.endsWith("]")) {
      fields = object.getJsonObject("attributes");
      name = select.substring(10, select.length() - 1);
    }
    if (!(fields.get(name) instanceof JsonString value)) {
      return null;
    }
    values.add(value.getString());
    return values;
  }
}
