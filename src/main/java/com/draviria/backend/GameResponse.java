/*
 * Turns one server answer into a GameResponse: the status is checked first, then the optional item
 * id, the per-source resource credits and the json-io object are copied in. BatchServerTask parses
 * each entry of a batch answer through the JSONObject form, and ServerTask a whole body through
 * the String form.
 */
package com.draviria.backend;

import com.cedarsoftware.util.io.android.JsonReader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The server's answer to one call. The body is a JSON object:
 * {"status":"success", "itemId":"...", "sourceResources":{"<source>":{"gold":10}},
 * "jsonObject":{"@type":"<class>", ...}}; every key but status is optional. jsonObject is json-io
 * text and is turned into the object it names (a UserDataWrapper for a diff).
 */
public class GameResponse {

    public ServerAction action;
    public String itemId;
    public Object jsonObject;
    /**
     * Never null; stays empty when the answer carries no sourceResources.
     */
    private Map<String, Map<String, Integer>> sourceResources = new HashMap<String, Map<String, Integer>>();

    public GameResponse(ServerAction action) {
        this.action = action;
    }

    /**
     * Throws JSONException when the body is not a JSON object or says anything but success.
     */
    public static GameResponse parse(ServerAction action, JSONObject json) throws JSONException {
        GameResponse response = new GameResponse(action);
        // A missing status counts as success; any other value fails the whole answer before
        // anything else is read.
        String status = json.optString("status", "success");
        if (!"success".equals(status)) {
            throw new JSONException("server answered " + status);
        }
        // A JSON null itemId leaves itemId null rather than the text "null".
        if (json.has("itemId") && !json.isNull("itemId")) {
            response.itemId = json.getString("itemId");
        }
        JSONObject sources = json.optJSONObject("sourceResources");
        if (sources != null) {
            // E.g. {"s":{"gold":10,"wood":3}} becomes s mapped to gold 10 and wood 3; a source
            // that isn't an object or a non-numeric amount throws JSONException.
            for (Iterator<?> it = sources.keys(); it.hasNext(); ) {
                String source = (String) it.next();
                JSONObject resources = sources.getJSONObject(source);
                Map<String, Integer> resourceMap = new HashMap<String, Integer>();
                for (Iterator<?> rit = resources.keys(); rit.hasNext(); ) {
                    String resource = (String) rit.next();
                    resourceMap.put(resource, resources.getInt(resource));
                }
                response.sourceResources.put(source, resourceMap);
            }
        }
        JSONObject object = json.optJSONObject("jsonObject");
        if (object != null) {
            // The object is written back to text and handed to JsonReader; json-io errors are not
            // caught here and reach the caller.
            response.jsonObject = JsonReader.toJava(object.toString(), false);
        }
        return response;
    }

    public static GameResponse parse(ServerAction action, String body) throws JSONException {
        // A null body becomes a JSONException, so callers handle it like any bad answer; text that
        // isn't a JSON object fails in the JSONObject constructor.
        if (body == null) {
            throw new JSONException("empty response");
        }
        return parse(action, new JSONObject(body));
    }

    /**
     * Resources the server credits from outside the game, by source then resource name.
     */
    public Map<String, Map<String, Integer>> getSourceResources() {
        // Returns the live map, not a copy.
        return sourceResources;
    }

    @Override
    public String toString() {
        // Only the object's class name is printed, not its contents.
        return "GameResponse[" + action + ", itemId=" + itemId + ", sources=" + sourceResources
                + ", object=" + (jsonObject == null ? null : jsonObject.getClass().getSimpleName()) + "]";
    }
}
