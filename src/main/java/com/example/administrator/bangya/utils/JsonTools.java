/*
 * Reads one nested JSON object and turns it into a map from strings to strings.
 */
package com.example.administrator.bangya.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonTools {
    //json 里 key 下的对象, 变成 map
    public static Map<String, String> getPersons(String key, String json) {
        // A LinkedHashMap keeps the order in which keys() returned the keys.
        Map<String, String> map = new LinkedHashMap<>();
        try {
            JSONObject object = new JSONObject(json).getJSONObject(key);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                // getString turns numbers and booleans into text.
                map.put(k, object.getString(k));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
}
