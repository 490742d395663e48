package com.fenvafen.instaapi.mapper;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvertJSON {

    /**
     * The JSON object the text holds, or null when it holds none.
     */
    public static JSONObject convertStringToJson(String str) {
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            return null;
        }
    }
}
