// Stand-in for the app's own missing helper com.json.serialize.JSONHelper (no published library): JSON text
// of an object for logging, delegating to fastjson; an object fastjson cannot write gives its toString.
package com.json.serialize;

import com.alibaba.fastjson.JSON;

public class JSONHelper {

    public static String toJson(Object object) {
        try {
            return JSON.toJSONString(object);
        } catch (RuntimeException e) {
            return String.valueOf(object);
        }
    }
}
