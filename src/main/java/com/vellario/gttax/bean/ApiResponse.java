package com.vellario.gttax.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the account and news servers: {status, code, data}. status "success" means OK.
 */
public class ApiResponse {
    private String status;
    private String code;
    private Object data;

    /**
     * Invalid JSON is only printed, so every field stays null. data becomes a JSONObject or
     * JSONArray as sent, anything else its text; a missing, null or "" data becomes an empty
     * JSONObject.
     */
    public ApiResponse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            status = object.optString("status");
            code = object.optString("code");
            Object value = object.opt("data");
            if (value == null || JSONObject.NULL.equals(value) || "".equals(value)) {
                data = new JSONObject();
            } else if (value instanceof JSONObject || value instanceof JSONArray) {
                data = value;
            } else {
                data = String.valueOf(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ApiResponse{" +
                "status='" + status + '\'' +
                ", code='" + code + '\'' +
                ", data=" + data +
                '}';
    }
}
