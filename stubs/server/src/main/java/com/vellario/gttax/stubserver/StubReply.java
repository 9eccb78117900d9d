// Stand-in server replacing the app's back-ends (and, as plain stand-ins, the SMS and OCR services):
// one HTTP reply, built while the server's state is locked and written after.
package com.vellario.gttax.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

class StubReply {

    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    StubReply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static StubReply json(Object value) {
        return new StubReply(200, "application/json; charset=utf-8",
                JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
    }

    static StubReply text(int status, String contentType, String text) {
        return new StubReply(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The MyResponse envelope: result, resultCode, msg and attributes, always all four. */
    static StubReply envelope(String result, String resultCode, String msg, JSONObject attributes) {
        JSONObject reply = new JSONObject(true);
        reply.put("result", result);
        reply.put("resultCode", resultCode);
        reply.put("msg", msg);
        reply.put("attributes", attributes == null ? new JSONObject() : attributes);
        return json(reply);
    }

    static StubReply success(JSONObject attributes) {
        return envelope("1", "000", "success", attributes);
    }

    static StubReply failure(String resultCode, String msg) {
        return envelope("0", resultCode, msg, null);
    }

    /** The envelope of the news and account back-end: status, code and data. */
    static StubReply statusCode(String status, String code, Object data) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", status);
        reply.put("code", code);
        reply.put("data", data == null ? new JSONObject() : data);
        return json(reply);
    }

    StubReply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
