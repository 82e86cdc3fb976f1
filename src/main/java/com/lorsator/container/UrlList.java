package com.lorsator.container;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The back button settings fetched from list_server_url, such as
 * {"whitelist": ["/part"], "actionOverride": {"/part": "/path"}}: the URL parts on which the back
 * button stays hidden, and the path that back loads on a URL that holds a part.
 */
public class UrlList {
    private ArrayList<String> whitelist;
    private HashMap<String, Object> actionOverride;

    public UrlList(JSONObject json) throws JSONException {
        JSONArray list = json.optJSONArray("whitelist");
        if (list != null) {
            whitelist = new ArrayList<String>();
            for (int i = 0; i < list.length(); i++) {
                whitelist.add(list.getString(i));
            }
        }
        JSONObject overrides = json.optJSONObject("actionOverride");
        if (overrides != null) {
            actionOverride = new HashMap<String, Object>();
            Iterator<String> parts = overrides.keys();
            while (parts.hasNext()) {
                String part = parts.next();
                actionOverride.put(part, overrides.getString(part));
            }
        }
    }

    /**
     * null when the settings have none.
     */
    public ArrayList<String> getWhitelist() {
        return whitelist;
    }

    /**
     * null when the settings have none.
     */
    public HashMap<String, Object> getActionOverride() {
        return actionOverride;
    }
}
