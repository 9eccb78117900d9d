// Stand-in for the app's own missing helper com.json.utils.JsonUtils (no published library): JSON to
// beans, delegating to fastjson.
package com.json.utils;

import com.alibaba.fastjson.JSON;

public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
