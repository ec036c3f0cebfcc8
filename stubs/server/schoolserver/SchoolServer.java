package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

/**
 * A small working replacement of the school's web API at admin.campus-tracker.example, which can't be
 * reached here. It answers the app's GET calls from school-data.json beside it, by the query's values,
 * and serves the pictures of this folder. start() points the JVM's HTTP at it (http.proxyHost and
 * http.proxyPort), so the URLs in the app stay as they are.
 */
public class SchoolServer {
    static final Path DIR = Paths.get("stubs", "server");
    private static HttpServer server;

    public static synchronized void start() throws IOException, JSONException {
        if (server != null) return;
        final JSONObject data = new JSONObject(new String(Files.readAllBytes(DIR.resolve("school-data.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> answer(data, exchange));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static void answer(JSONObject data, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        HashMap<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        byte[] body;
        int status = 200;
        try {
            JSONArray answer;
            switch (path) {
                case "/api/admission_api_by_id.php": answer = admission(data, q.get("id")); break;
                case "/api/schoolinfo_api.php": answer = where(data, "schools", "SchoolID", q.get("schid")); break;
                case "/api/Notification.php": answer = notifications(data, q.get("skulid"), q.get("srno")); break;
                case "/api/chkactiveroute.php": answer = activeRoute(data, q.get("skulid"), q.get("routeid"), q.get("routeid2")); break;
                case "/webapi/getgpsdata.php": answer = latestFix(data, q.get("rid")); break;
                case "/api/studentstops.php": answer = where(data, "stops", "studentid", q.get("studentid"), "routeid", q.get("routeid")); break;
                default: answer = null;
            }
            if (answer != null) {
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } else {
                Path file = DIR.resolve(Paths.get(path).getFileName().toString());
                if (Files.isRegularFile(file)) {
                    body = Files.readAllBytes(file);
                } else {
                    body = new byte[0];
                    status = 404;
                }
            }
        } catch (JSONException e) {
            body = e.toString().getBytes(StandardCharsets.UTF_8);
            status = 500;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The rows of a table whose fields hold the given values: field, value, field, value... */
    static JSONArray where(JSONObject data, String table, String... fieldValues) throws JSONException {
        JSONArray rows = data.getJSONArray(table), found = new JSONArray();
        next:
        for (int i = 0; i < rows.length(); i++) {
            for (int f = 0; f < fieldValues.length; f += 2) {
                if (!rows.getJSONObject(i).optString(fieldValues[f]).equals(fieldValues[f + 1])) continue next;
            }
            found.put(rows.getJSONObject(i));
        }
        return found;
    }

    /** The student, with the school's name, then SrNo and SName of each other student with the same parent's number. */
    static JSONArray admission(JSONObject data, String id) throws JSONException {
        JSONArray found = where(data, "students", "SrNo", id), answer = new JSONArray();
        if (found.length() == 0) return answer;
        JSONObject student = new JSONObject(found.getJSONObject(0).toString());
        JSONArray school = where(data, "schools", "SchoolID", student.getString("SchoolID"));
        student.put("SchoolName", school.length() > 0 ? school.getJSONObject(0).getString("SchoolName") : "");
        answer.put(student);
        JSONArray family = where(data, "students", "ContactNo2", student.getString("ContactNo2"));
        for (int i = 0; i < family.length(); i++) {
            JSONObject other = family.getJSONObject(i);
            if (!other.getString("SrNo").equals(id)) {
                answer.put(new JSONObject().put("SrNo", other.getString("SrNo")).put("SName", other.getString("SName")));
            }
        }
        return answer;
    }

    /** The school's notifications meant for every student (SrNo "") or for this one. */
    static JSONArray notifications(JSONObject data, String schoolId, String srNo) throws JSONException {
        JSONArray all = where(data, "notifications", "SchoolID", schoolId), answer = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            String to = all.getJSONObject(i).getString("SrNo");
            if (to.isEmpty() || to.equals(srNo)) answer.put(all.getJSONObject(i));
        }
        return answer;
    }

    /** Status "1" with the first of the two routes that is running now, else status "0". */
    static JSONArray activeRoute(JSONObject data, String schoolId, String... routeIds) throws JSONException {
        for (String routeId : routeIds) {
            JSONArray running = where(data, "routes", "SchoolID", schoolId, "routeid", routeId, "running", "1");
            if (running.length() > 0) {
                JSONObject route = running.getJSONObject(0);
                return new JSONArray().put(new JSONObject().put("status", "1").put("routeid", routeId)
                        .put("route_name", route.getString("route_name")).put("Pick_Drop", route.getString("Pick_Drop")));
            }
        }
        return new JSONArray().put(new JSONObject().put("status", "0"));
    }

    /** The newest fix (by its time, addon) of the route's bus. */
    static JSONArray latestFix(JSONObject data, String routeId) throws JSONException {
        JSONArray fixes = where(data, "fixes", "rid", routeId);
        JSONObject latest = null;
        for (int i = 0; i < fixes.length(); i++) {
            if (latest == null || fixes.getJSONObject(i).getString("addon").compareTo(latest.getString("addon")) > 0) latest = fixes.getJSONObject(i);
        }
        return latest == null ? new JSONArray() : new JSONArray().put(latest);
    }
}
