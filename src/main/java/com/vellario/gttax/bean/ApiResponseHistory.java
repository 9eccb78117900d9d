/*
 * Parses a server response into the JSONArray held in datas. The array comes from one of three
 * places: the "data" array of a JSON object, the whole response read as an array, or a new empty
 * array when the response is an empty string. Both constructors go through init, which never
 * replaces datas with null.
 */
package com.vellario.gttax.bean;

import com.vellario.gttax.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * api消息封装
 */
public class ApiResponseHistory {
    private JSONArray datas;

    /**
     * If parsing throws JSONException, init is never reached and datas keeps its default of null.
     */
    public ApiResponseHistory(String response, boolean isDataArray) {


        try {
            LogUtils.logMessage("response=========>" + response);

            JSONArray datas = null;
            if (isDataArray) {
                JSONObject object = new JSONObject(response);
                // optJSONArray returns null when "data" is missing or is not an array, and init
                // then leaves datas null.
                datas = object.optJSONArray("data");
            } else if (!response.isEmpty()) {
                datas = new JSONArray(response);
            } else {
                datas = new JSONArray();
            }


            init(datas);
        } catch (JSONException e) {

        }
    }

    public ApiResponseHistory(JSONArray datas) {
        init(datas);
    }

    private void init(JSONArray datas) {
        if (datas != null) {
            this.datas = datas;
        }
    }

    public JSONArray getDatas() {
        return datas;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
    }
}
