package com.testin.agent.json;

import org.json.JSONException;
import org.json.JSONObject;

/** One report as it is sent: its type ("submit" or "exception") and its content. */
public class JsonReport {

    private String type;
    private JSONObject content;

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("content", content);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
