/* Stand-in for the Facebook SDK's com.facebook.GraphResponse: the answer of a GraphRequest. */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {

    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return String.valueOf(object);
    }
}
