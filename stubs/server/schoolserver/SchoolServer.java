/*
 * Stands in for the school's web API: each answer comes from school-data.json, read once by the
 * first start() call and never reread, so edits to that file after start are not seen. Rows match
 * only on exact string equality of the query values. Paths other than the six API paths are served
 * from files in this folder by file name, or get 404.
 */
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A small working replacement of the school's web API at https://admin.campus-tracker.example, which
 * can't be reached here. It answers the app's GET calls from school-data.json beside it, by the query's
 * values, and serves the pictures of this folder, over HTTPS with a self-signed certificate for that
 * host that keytool makes in target/. start() makes the JVM trust that certificate and points its HTTPS
 * at a proxy (https.proxyHost and https.proxyPort) that tunnels each CONNECT to this server, so the URLs
 * in the app stay as they are.
 */
public class SchoolServer {
    static final Path DIR = Paths.get("stubs", "server");
    static final Path KEYS = Paths.get("target", "school-server.p12");
    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        final JSONObject data = new JSONObject(new String(Files.readAllBytes(DIR.resolve("school-data.json")), StandardCharsets.UTF_8));
        char[] password = "school".toCharArray();
        if (!Files.exists(KEYS)) {
            new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "server",
                    "-keyalg", "RSA", "-dname", "CN=admin.campus-tracker.example", "-ext", "SAN=dns:admin.campus-tracker.example",
                    "-validity", "3650", "-storetype", "PKCS12", "-keystore", KEYS.toString(), "-storepass", new String(password)).inheritIO().start().waitFor();
        }
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(KEYS)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // The JDK's TLS sets up its named curves once, which fails while Robolectric's Conscrypt is the first provider:
        // set them up with the JDK's providers alone, then put Robolectric's back in their places.
        Provider[] providers = Security.getProviders();
        Security.removeProvider("Conscrypt");
        Security.removeProvider("BC");
        tls.createSSLEngine();
        for (int i = 0; i < providers.length; i++) {
            if (Security.getProvider(providers[i].getName()) == null) Security.insertProviderAt(providers[i], i + 1);
        }

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> answer(data, exchange));
        server.start();
        final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket app = proxy.accept();
                    new Thread(() -> tunnel(app)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    /** Reads the app's CONNECT request up to its empty line, answers 200, then carries the bytes both ways to the server. */
    private static void tunnel(Socket app) {
        try (Socket api = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = app.getInputStream();
            for (int b, ends = 0; ends < 2 && (b = in.read()) >= 0; ) {
                if (b == '\n') ends++;
                else if (b != '\r') ends = 0;
            }
            app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> pipe(api, app));
            back.start();
            pipe(app, api);
            back.join();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            try {
                app.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = from.getInputStream().read(buffer)) > 0; ) to.getOutputStream().write(buffer, 0, n);
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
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
