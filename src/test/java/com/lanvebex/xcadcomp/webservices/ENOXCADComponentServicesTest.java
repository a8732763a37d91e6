/*
 * Starts an embedded Jetty server on a loopback port, with Jersey serving ENOXCADComponentConfig,
 * then posts JSON to each endpoint through one shared HttpClient and checks status codes and
 * bodies. Request bodies are written with single quotes, which body() turns into double quotes,
 * and expected values go through the same conversion in parse(). The endpoints read and change
 * static state in the stubs, such as created jobs and installed applications, and that state lasts
 * for the whole run. So each id that creates a job is used by one test only, and the order of
 * steps within a test matters.
 */
package com.lanvebex.xcadcomp.webservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;

import standin.PlatformData;

/** The five endpoints as the container serves them, over the stand-in's shipped data. */
class ENOXCADComponentServicesTest {

  private static final HttpClient CLIENT = HttpClient.newHttpClient();
  private static Server server;
  private static String base;

  @BeforeAll
  static void start() throws Exception {
    server = new Server();
    // No port is set, so the connector binds a free one, and getLocalPort reads it back only after
    // server.start().
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    server.addConnector(connector);
    ServletContextHandler context = new ServletContextHandler();
    // Jersey builds the endpoints from the application class named in this init parameter, and
    // this servlet mapping plus /services/ form base.
    context.addServlet(ServletContainer.class, "/resources/xcadcomp/*")
        .setInitParameter("jakarta.ws.rs.Application", ENOXCADComponentConfig.class.getName());
    server.setHandler(context);
    server.start();
    base = "http://127.0.0.1:" + connector.getLocalPort() + "/resources/xcadcomp/services/";
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  /**
   * Every call goes through here, and the Accept-Language header is what the stub's getLocale
   * reads, so it decides the language getnls answers in.
   */
  private static HttpResponse<String> post(String endpoint, String body, String language) throws Exception {
    HttpRequest request = HttpRequest.newBuilder(URI.create(base + endpoint))
        .header("Content-Type", "application/json").header("Accept-Language", language)
        .POST(HttpRequest.BodyPublishers.ofString(body)).build();
    return CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
  }

  private static JsonValue json(HttpResponse<String> response) {
    return Json.createReader(new StringReader(response.body())).readValue();
  }

  /**
   * Every single quote is swapped, so a value that holds an apostrophe can't be written in this
   * form.
   */
  private static String body(String json) {
    return json.replace('\'', '"');
  }

  private static JsonValue ok(String endpoint, String json) throws Exception {
    HttpResponse<String> response = post(endpoint, body(json), "en-US");
    // The response body is the failure message, so an unexpected status shows what the server sent
    // back.
    assertEquals(200, response.statusCode(), response.body());
    return json(response);
  }

  /**
   * Every handled failure is expected as a 500 whose JSON body has code 1 and a message starting
   * with the same fixed prefix.
   */
  private static void assertServerError(String endpoint, String json) throws Exception {
    HttpResponse<String> response = post(endpoint, body(json), "en-US");
    assertEquals(500, response.statusCode());
    JsonObject error = json(response).asJsonObject();
    assertEquals(1, error.getInt("code"));
    assertTrue(error.getString("message").startsWith("XCAD: Error during "), error.toString());
  }

  private static Map<String, String> statuses(String enable, String ids) throws Exception {
    Map<String, String> statuses = new HashMap<>();
    // A HashMap keeps one entry per id, so an id sent twice shows once whether or not the response
    // repeats it, and an id the response leaves out is simply absent.
    for (JsonValue entry : ok("getsynchrostatus", "{'enableXCADSyncJob':'" + enable + "','ids':[" + ids + "]}").asJsonArray()) {
      statuses.put(entry.asJsonObject().getString("id"), entry.asJsonObject().getString("status"));
    }
    return statuses;
  }

  private static String requestSync(String data) throws Exception {
    JsonObject answer = ok("requestxcadsync", "{'data':[" + data + "]}").asJsonObject();
    assertEquals("success", answer.getString("status"));
    return answer.getString("message");
  }

  private static Set<JsonValue> properties(String nodes) throws Exception {
    return new HashSet<>(ok("getxcadproperties", "[" + nodes + "]").asJsonArray());
  }

  private static JsonValue parse(String json) {
    return Json.createReader(new StringReader(body(json))).readValue();
  }

  @Test
  void getSynchroStatusReportsEachComponent() throws Exception {
    // PH-V5-SYNC is sent twice but expected once, which holds either way because of how statuses
    // builds its map.
    assertEquals(Map.of("PH-V5-SYNC", "Sync", "PH-V5-UNSYNC", "Unsync"),
        statuses("false", "'PH-V5-SYNC','PH-V5-UNSYNC','PH-V5-SYNC'"));
  }

  @Test
  void getSynchroStatusRules() throws Exception {
    // NO-SUCH-ID, PH-SPEC-1 and PH-PRODUCT are sent but not expected, so the endpoint must leave
    // them out of its answer.
    String all = "'PH-NOMASTER','PH-3DEXP','PH-SHAPE','PH-DOC','PH-V5-RELEASED','PH-V5-SYNC','PH-V5-UNSYNC',"
        + "'PH-NEUTRAL','PH-V5-JOBRUN','PH-V5-JOBFAIL','PH-V5-JOBSUB','PH-SPEC-1','PH-PRODUCT','NO-SUCH-ID'";
    // Map.of takes at most ten pairs, so the last two go in with put; copying into a HashMap is
    // also what lets them be changed between the two checks.
    Map<String, String> expected = new HashMap<>(Map.of("PH-NOMASTER", "NA", "PH-3DEXP", "NA", "PH-SHAPE", "NA",
        "PH-DOC", "NA", "PH-V5-RELEASED", "Sync", "PH-V5-SYNC", "Sync", "PH-V5-UNSYNC", "Unsync",
        "PH-NEUTRAL", "Unsync", "PH-V5-JOBSUB", "Unsync"));
    expected.put("PH-V5-JOBRUN", "Unsync");
    expected.put("PH-V5-JOBFAIL", "Unsync");
    assertEquals(expected, statuses("false", all));
    // With the flag on (uppercase TRUE is accepted), the running and failed jobs report their job
    // state instead of Unsync.
    expected.put("PH-V5-JOBRUN", "JobRunning");
    expected.put("PH-V5-JOBFAIL", "JobFail");
    assertEquals(expected, statuses("TRUE", all));
    // Leaving out enableXCADSyncJob must give a 500.
    assertServerError("getsynchrostatus", "{'ids':['PH-V5-SYNC']}");
  }

  @Test
  void requestXCADSyncCreatesAJob() throws Exception {
    assertEquals("MSG_JOB_CREATED_FOR_SOME_NODES",
        requestSync("{'id':'REQ-NEW','title':'New part','hasSync':'Unsync','cadorigin':'CATIAV5'}"));
  }

  @Test
  void requestXCADSyncRules() throws Exception {
    // None of these five gets a job: two nodes are Sync or JobRunning, one is NeutralCAD with an
    // empty status, and two have 'Unsync' or 'unsync' but already have jobs.
    assertEquals("MSG_JOB_EXISTS_FOR_ALL_NODES", requestSync(
        "{'id':'REQ-SYNC','title':'a','hasSync':'Sync','cadorigin':'CATIAV5'},"
        + "{'id':'REQ-RUNNING','title':'b','hasSync':'JobRunning','cadorigin':'CATIAV5'},"
        + "{'id':'REQ-NEUTRAL-EMPTY','title':'c','hasSync':'','cadorigin':'NeutralCAD'},"
        + "{'id':'PH-V5-JOBSUB','title':'d','hasSync':'Unsync','cadorigin':'CATIAV5'},"
        + "{'id':'PH-V5-JOBRUN','title':'e','hasSync':'unsync','cadorigin':'CATIAV5'}"));
    for (String node : new String[] {"{'id':'REQ-V5-EMPTY','title':'f','hasSync':'','cadorigin':'CATIAV5'}",
        "{'id':'REQ-NEUTRAL-NA','title':'g','hasSync':'na','cadorigin':'NeutralCAD'}",
        "{'id':'REQ-JOBFAIL','title':'h','hasSync':'JOBFAIL','cadorigin':'NeutralCAD'}"}) {
      // The first call adds the job to the stub's in-memory queue and the second finds it there,
      // so the two calls must stay in this order and these ids can't be reused in another test.
      assertEquals("MSG_JOB_CREATED_FOR_SOME_NODES", requestSync(node), node);
      assertEquals("MSG_JOB_EXISTS_FOR_ALL_NODES", requestSync(node), node);
    }
    // A node without a title fails the whole request with a 500.
    assertServerError("requestxcadsync", "{'data':[{'id':'REQ-NO-TITLE','hasSync':'Unsync','cadorigin':'CATIAV5'}]}");
  }

  @Test
  void getXCADSyncAuthNeedsTheApplication() throws Exception {
    assertEquals(parse("{'status':''}"), ok("getxcadsyncauth", ""));
    // The install stays in PlatformData's static map for the rest of the run, so the empty-status
    // check has to come before it.
    PlatformData.installApplication(ENOXCADComponentServices.UCAD_APP_NAME, "1.0");
    assertEquals(parse("{'status':'success'}"), ok("getxcadsyncauth", ""));
  }

  @Test
  void getXCADPropertiesReportsAComponent() throws Exception {
    assertEquals(Set.of(parse("{'id':'PH-V5-SYNC','cadmaster':'CATIAV5','title':'Bracket','type':'CAD Part'}")),
        properties("{'id':'PH-V5-SYNC','isnoncad':'false'}"));
    // Each ENOX session the endpoint opened must be closed by the time the response arrives; the
    // stub counts the sessions that are still open.
    assertEquals(0, ENOXServicesProvider.openContexts());
  }

  @Test
  void getXCADPropertiesRules() throws Exception {
    // PH-SHAPE has no isnoncad and still answers; PH-SPEC-1 with isnoncad 'true' comes back under
    // another id, with phid holding the id sent; NO-SUCH-ID gives no entry.
    assertEquals(Set.of(parse("{'id':'PH-SHAPE','type':'3DShape','cadmaster':'CATIAV5','title':'Gearbox'}"),
        parse("{'id':'20.2.2.1','phid':'PH-SPEC-1','type':'Specification','cadmaster':'NA','title':'Material specification'}")),
        properties("{'id':'PH-SHAPE'},{'id':'PH-SPEC-1','isnoncad':'true'},{'id':'NO-SUCH-ID'}"));
    // isnoncad sent as a JSON boolean rather than a string gives a 500.
    assertServerError("getxcadproperties", "[{'id':'PH-SPEC-1','isnoncad':true}]");
  }

  @Test
  void getNLSTranslatesTypes() throws Exception {
    assertEquals(parse("{'type':[{'k':'3DShape','v':'3D Shape'}]}"), ok("getnls", "{'type':['3DShape']}"));
  }

  @Test
  void getNLSRules() throws Exception {
    // post is called directly, rather than ok, so that fr-FR can be sent; the status code is
    // therefore not checked here.
    HttpResponse<String> french = post("getnls", body("{'type':['CAD Part','','Unknown']}"), "fr-FR");
    // The empty type is dropped, and Unknown, which has no translation, comes back as itself.
    assertEquals(parse("{'type':[{'k':'CAD Part','v':'Pièce CAO'},{'k':'Unknown','v':'Unknown'}]}"), json(french));
    // An empty type list gives an object with no type key at all.
    assertEquals(parse("{}"), ok("getnls", "{'type':[]}"));
    // The misspelled key types gives a 500.
    assertServerError("getnls", "{'types':['CAD Part']}");
  }
}
