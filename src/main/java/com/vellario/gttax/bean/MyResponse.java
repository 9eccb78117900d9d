/*
 * Wraps one response object with three string fields, result, resultCode and msg, plus an
 * attributes value. The type of attributes follows the JSON: a JSONObject, a JSONArray, a plain
 * string, or an empty JSONObject when the key is absent, null or empty. Both constructors feed
 * init. When the String constructor fails to parse, every field stays null.
 */
package com.vellario.gttax.bean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * api响应消息封装
 */
public class MyResponse {
    private String result;
    private String resultCode;
    private String msg;
    private Object attributes;


    public MyResponse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            init(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public MyResponse(JSONObject json) {
        init(json);
    }

    private void init(JSONObject json) {
        if (json != null) {
            try {
                // getString throws when any of these three keys is missing. The catch then ends
                // init early, so fields read before the missing key keep their values and
                // attributes stays null.
                result = json.getString("result");
                resultCode = json.getString("resultCode");
                msg = json.getString("msg");

                // isNull is true for a missing key as well as for JSON null. Both cases get the
                // empty object, which isNullAttributes then reports as empty.
                if (json.isNull("attributes") || "".equals(json.optString("attributes"))) {
                    attributes = new JSONObject(new HashMap());
                } else if (json.optString("attributes").startsWith("{")) {
                    attributes = json.getJSONObject("attributes");
                } else if (json.optString("attributes").startsWith("[")) {
                    attributes = json.getJSONArray("attributes");
                } else {
                    attributes = json.optString("attributes");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getAttributes() {
        return attributes;
    }

    public void setAttributes(Object attributes) {
        this.attributes = attributes;
    }

    public boolean isNullAttributes() {
        // Compares text forms, so only an empty JSONObject counts as empty; an empty JSONArray
        // prints "[]" and does not. attributes must be non-null here, which init ensures once all
        // three string keys have been read.
        return "{}".equals(this.attributes.toString());
    }

    @Override
    public String toString() {
        return "MyResponse{" +
                "result='" + result + '\'' +
                ", resultCode='" + resultCode + '\'' +
                ", msg='" + msg + '\'' +
                ", attributes=" + attributes +
                '}';
    }
}
