// Stand-in for the Facebook Android SDK (outside sign-in service) used by this SDK's code.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject graphObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public final FacebookRequestError getError() {
        return error;
    }

    public final JSONObject getJSONObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        JSONObject out = new JSONObject();
        try {
            out.put("graphObject", graphObject != null ? graphObject : JSONObject.NULL);
            out.put("error", error != null ? error.getErrorMessage() : JSONObject.NULL);
        } catch (JSONException e) {
            return "{}";
        }
        return out.toString();
    }
}
