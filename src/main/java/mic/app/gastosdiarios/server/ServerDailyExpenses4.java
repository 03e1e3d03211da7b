/*
 * Talks to a remote JSON endpoint through Volley for two operations: a login lookup and an upload
 * of a database payload. Each public request method builds a JSON body and posts it to the URL
 * stored under "server_root" in the shared preferences, falling back to ROOT. It reports back
 * through one of the two callback interfaces. The login path stores the returned token in
 * preferences, and the upload path reads that token into its x-token header, so a successful login
 * has to come before an upload for the header to carry a token. The response helpers return empty
 * values instead of throwing when a field is missing or malformed.
 */
package mic.app.gastosdiarios.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mic.app.gastosdiarios.AppController;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.utils.Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerDailyExpenses4
{
    /**
     * Default endpoint, used by both request methods only when the preferences hold no
     * "server_root" entry.
     */
    public static final String ROOT = "https://service.example/api_2.0/request.php";

    private static final String TAG = "SERVER_DE4";

    private final Context context;
    private final SharedPreferences preferences;

    /**
     * Here request is false only when Volley reports an error; true means the server answered,
     * whatever its status field says.
     */
    public interface OnResponseServer { void onResponse(boolean request, String result); }
    /**
     * found comes from the response only when status is 1; on a failed status it is always false.
     */
    public interface OnResponseUser { void onResponse(boolean request, boolean found, String result); }

    public ServerDailyExpenses4(Context context)
    {
        this.context = context;
        preferences = new Functions(context).getSharedPreferences();
    }

    /**
     * Only requestSendDatabase sends these headers; the token is the empty string until
     * requestSearchUser has stored one.
     */
    private Map<String,String> getHeaders()
    {
        String token = preferences.getString("token", "");

        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json"); // Para enviar JSON al servidor
        headers.put("x-token", token);

        return headers;
    }

    private JSONObject getJsonUser(String email, String password, int service)
    // Crear JSONObject con la información del usuario que se requiere verificar si existe su correo electrónico.
    {
        JSONObject jsonUser = new JSONObject();

        try
        {
            jsonUser.put("table", "user_accounts");
            jsonUser.put("email", email);
            jsonUser.put("password", password);
            jsonUser.put("service", service);
        }

        catch (JSONException e) { Log.e(TAG, "getJsonUSer(): "  + e.getMessage()); }

        return jsonUser;
    }

    private String getMessage(JSONObject response) // Obtener el mensaje del JSONObject response.
    {
        try
        {
            // A missing key or a JSON null both give "", so callers always get non-null text.
            if (response.has("message") && !response.isNull("message")) return response.getString("message");
        }
        catch (JSONException e) { Log.e(TAG, "getMessage(): " + e.getMessage()); }

        return "";
    }

    private JSONObject getParamsLogin(String email, String password, int service)
    {
        // Parámetros para enviar y verificar si el correo electrónico de un usuario existe en el servidor.
        JSONObject jsonRequest = new JSONObject();

        try
        {
            jsonRequest.put("type_request", "json_login");
            jsonRequest.put("server", "MAIN");
            jsonRequest.put("get", "login");
            jsonRequest.put("user", getJsonUser(email, password, service));

            // The device entry is sent as an empty object.
            JSONObject jsonDevice = new JSONObject();
            jsonRequest.put("device", jsonDevice);
        }
        catch (JSONException e) { Log.e(TAG, "getParamsLogin() " + e.getMessage()); }
        return jsonRequest;
    }

    /**
     * Same guard as getMessage but for any key; getPkSubscription uses it to read pk_subscription.
     */
    private String getString(JSONObject response, String name)
    {
        try
        {
            if (response.has(name) && !response.isNull(name)) return response.getString(name);
        }
        catch (JSONException e) { Log.e(TAG, "getString(): " + e.getMessage()); }

        return "";
    }

    private void sendRequest(JsonObjectRequest jsonObjectRequest) // Enviar petición HTTP.
    {
        // The arguments are an initial timeout of 0 ms, one retry and a backoff multiplier of 1.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private boolean success(JSONObject response) // Verificar si la petición fue exitosa.
    {
        boolean success = false;
        // Se verifica si la petición http fue satisfactoria, donde, 0: false y 1: true.
        try { if (response.getInt("status") == 1) success = true; }
        catch (JSONException e) { Log.e(TAG, "success(): " + e.getMessage()); }
        return success;
    }

    private void writeToFile(String file, byte[] data) // Escribir los datos en la carpeta temporal.
    {
        Log.i(TAG, "writeToFile()");
        try
        {
            FileManager fileManager = new FileManager(context);
            File f = new File(fileManager.getFolderTemporary(), file);

            // Opening without append replaces any existing file of that name in the temporary
            // folder.
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(data);
            fos.close();
        }
        catch (IOException e) { Log.e(TAG, "writeToFile(): " + e.getMessage()); }
    }

    /**
     * Reads the "found" flag the same way success reads "status": only the value 1 gives true, and
     * a missing key gives false.
     */
    public boolean found(JSONObject response)
    {
        boolean found = false;

        try
        {
            if (response.getInt("found") == 1) found = true;
        }
        catch (JSONException e) { Log.e(TAG, "found(): " + e.getMessage()); }
        return found;
    }

    /**
     * Returns a new empty object when "data" is absent or null, so the getter chain in
     * requestSearchUser never receives null; parse errors are swallowed without logging.
     */
    public JSONObject getData(JSONObject response)
    {
        try
        {
            if (response.has("data") && !response.isNull("data")) return response.getJSONObject("data");
        }
        catch (JSONException e) { }

        return new JSONObject();
    }

    /**
     * Only the first element is read; for an empty array getJSONObject(0) throws, the error is
     * logged and "" is returned.
     */
    public String getPkSubscription(JSONArray response)
    {
        try {
            return getString(response.getJSONObject(0), "pk_subscription");
        } catch (JSONException e) { Log.e(TAG, "getFkSubscription(): " + e.getMessage()); }

        return "";
    }

    /**
     * Missing "subscription" gives an empty array. For example, data {} becomes [] here and then
     * "" from getPkSubscription.
     */
    public JSONArray getSubscription(JSONObject response)
    {
        try {
            return response.getJSONArray("subscription");
        } catch (JSONException e) {
            Log.e(TAG, "getSubscription(): " + e.getMessage());
        }
        return new JSONArray();
    }

    /**
     * Behaves like getString(response, "token").
     */
    public String getToken(JSONObject response) // Obtener token.
    {
        try
        {
            if (response.has("token") && !response.isNull("token"))
                return response.getString("token");
        }
        catch (JSONException e) { Log.e(TAG, "getToken(): " + e.getMessage()); }

        return "";
    }

    /**
     * Posts the login parameters without auth headers; on status 1 it saves the token and passes
     * pk_subscription as the result, otherwise it passes the server message.
     */
    public void requestSearchUser(final String email, String password, int service, final OnResponseUser onResponseUser)
    {
        Log.i(TAG, "requestSearchUser()");
        JSONObject params = getParamsLogin(email, password, service);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, preferences.getString("server_root", ROOT), params,

                response ->
                { // Cuando se obtiene una respuesta del servidor.
                    Log.i(TAG, "response: success=" + success(response)); // Respuesta correcta del servidor.

                    if (success(response)) // Verificar si response = {"status": 1}
                    {
                        String token = getToken(response);
                        // Each step falls back to an empty value, so a response without data
                        // yields "" rather than an exception.
                        String pkSubscription = getPkSubscription(getSubscription(getData(response)));

                        // This runs on every successful status, so a response lacking a token
                        // overwrites any stored token with "".
                        preferences.edit().putString("token", token).apply();
                        onResponseUser.onResponse(true, found(response), pkSubscription);
                    }
                    else onResponseUser.onResponse(true, false, getMessage(response));
                },

                error ->
                { // Cuando se recibe un error desde el servidor.
                    Log.i(TAG, "params: email=" + email + ", service=" + service); // Información enviada al servidor.
                    // String.valueOf keeps the log call from failing when the error has no
                    // message.
                    Log.e(TAG, String.valueOf(error.getMessage())); // Error desde el servidor.
                    // The raw error message is passed on and can be null.
                    onResponseUser.onResponse(false, false, error.getMessage());
                });

        sendRequest(jsonObjectRequest);
    }

    public void requestSendDatabase(int idSubscription, String email, OnResponseServer onResponseServer)
    {
        Log.i(TAG, "requestSendDatabase()");

        // The body comes from CreateJsonDatabase for the given subscription id and email.
        JSONObject params = new CreateJsonDatabase(context).getParamsDatabase(idSubscription, email);
        // The headers and their token are captured here, when the request is built, not when
        // Volley sends it.
        Map<String,String> headers = getHeaders();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, preferences.getString("server_root", ROOT), params,

                response ->
                { // Cuando se obtiene una respuesta del servidor.
                    Log.i(TAG, "response: " + response);

                    // On success the result is the subscription id as text, not a server message; on
                    // failure it is the server message or "".
                    if (success(response)) onResponseServer.onResponse(true, idSubscription + "");
                    else onResponseServer.onResponse(true, getMessage(response));
                },

                error ->
                { // Cuando se recibe un error desde el servidor.
                    Log.e(TAG, String.valueOf(error.getMessage())); // Error desde el servidor.
                    onResponseServer.onResponse(false, error.getMessage());
                }
        )
        {
            // Supplies the captured map, so this request carries the Content-Type and x-token
            // headers.
            @Override public Map<String, String> getHeaders() { return headers; }
        };

        // Shares the retry policy and application queue with the login request.
        sendRequest(jsonObjectRequest);
    }
}
