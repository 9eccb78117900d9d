// Stand-in for the app's own missing helper com.json.parser.JsonUtils (no published library): JSON to and
// from beans, delegating to fastjson.
package com.json.parser;

import com.alibaba.fastjson.JSON;

public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
