// Stand-in for the in-house com.common.json.GsonHelper (no published library), written from the app's caller; hands on to Gson.
package com.common.json;

import com.google.gson.Gson;

public class GsonHelper {

    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
