// Stand-in for the aggregation host's KJSONObject (outside code, not served by any registry): the channel parameters as JSON.
package com.soul.sdk.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

public class KJSONObject extends JSONObject {
    public KJSONObject() {
        super();
    }

    public KJSONObject(String json) throws JSONException {
        super(json);
    }
}
