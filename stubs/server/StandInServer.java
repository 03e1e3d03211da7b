/*
 * Stands in for the app's remote server (ServerDailyExpenses4.ROOT), which is not reachable here.
 * A plain Java HTTP server (the JDK's com.sun.net.httpserver) on this machine that answers the
 * app's JSON requests for real:
 * - "json_login": looks the email up among the users given at its start and answers status,
 *   found, a new token and the user's subscription (data.subscription[0].pk_subscription);
 * - "json_import": stores what it is sent when the "x-token" header holds a token it gave out;
 * - "json_backup": stores what it is sent;
 * - "json_recover": answers whether the email is known.
 * Start: java -cp <classes>:<org.json> server.StandInServer PORT email=subscription ...
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInServer {

    private static final String TAG = "STAND_IN_SERVER";

    private final HttpServer httpServer;
    private final Map<String, Integer> users;
    private final Map<String, String> tokens = new HashMap<>();
    private final List<JSONObject> requests = new ArrayList<>();

    public StandInServer(int port, Map<String, Integer> users) throws IOException {
        this.users = users;
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        Map<String, Integer> users = new HashMap<>();
        for (int n = 1; n < args.length; n++) {
            String[] user = args[n].split("=");
            users.put(user[0], Integer.parseInt(user[1]));
        }
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), users);
        server.start();
        System.out.println(TAG + ": listening on " + server.getRoot());
    } /* main */

    public void start() {
        httpServer.start();
    } /* start */

    public void stop() {
        httpServer.stop(0);
    } /* stop */

    /**
     * The address to give the app's "server_root" setting.
     */
    public String getRoot() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/request.php";
    } /* getRoot */

    /**
     * The stored requests of one type ("json_import" or "json_backup").
     */
    public synchronized List<JSONObject> getStored(String typeRequest) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject request : requests) {
            if (request.optString("type_request").equals(typeRequest)) list.add(request);
        }
        return list;
    } /* getStored */

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            answer = answer(request, exchange.getRequestHeaders().getFirst("x-token")).toString();
        } catch (JSONException error) {
            answer = "{\"status\":0,\"message\":\"bad request\"}";
        }
        System.out.println(TAG + ": " + answer);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    } /* handle */

    private synchronized JSONObject answer(JSONObject request, String token) throws JSONException {
        String type = request.optString("type_request");
        switch (type) {
            case "json_login":
                return login(request.getJSONObject("user").getString("email"));
            case "json_import":
                if (token == null || !tokens.containsKey(token))
                    return new JSONObject().put("status", 0).put("message", "invalid token");
                requests.add(request);
                return new JSONObject().put("status", 1);
            case "json_backup":
                requests.add(request);
                return new JSONObject().put("status", 1);
            case "json_recover":
                return new JSONObject().put("status", 1)
                        .put("found", users.containsKey(request.getString("email")) ? 1 : 0);
            default:
                return new JSONObject().put("status", 0).put("message", "unknown request: " + type);
        }
    } /* answer */

    private JSONObject login(String email) throws JSONException {
        JSONArray subscription = new JSONArray();
        String token = "";
        Integer idSubscription = users.get(email);
        if (idSubscription != null) {
            token = UUID.randomUUID().toString();
            tokens.put(token, email);
            subscription.put(new JSONObject().put("pk_subscription", String.valueOf(idSubscription)));
        }
        return new JSONObject()
                .put("status", 1)
                .put("found", idSubscription != null ? 1 : 0)
                .put("token", token)
                .put("data", new JSONObject().put("subscription", subscription));
    } /* login */

    private String read(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = input.read(buffer)) > 0) output.write(buffer, 0, length);
        return output.toString(StandardCharsets.UTF_8.name());
    } /* read */

} /* Class */
