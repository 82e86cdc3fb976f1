/*
 * Fetches a URL with an HTTP GET and turns the body into JSON, either a JSONObject or an object of
 * a given class built by Gson. Both getJson methods read the body through get. get sets the
 * caller's headers and the timeouts and reads the whole body as UTF-8. A status outside 200 to 299
 * becomes a NetworkException that carries that status. Connection failures and parse failures
 * carry NO_STATUS instead.
 */
package com.dreamit.engine.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Fetches JSON with an HTTP GET. A failed connection, an answer other than 2xx or a body that is
 * not the JSON asked for raise NetworkException, with the HTTP status where there is one.
 */
public class JSonConnection {
    /**
     * This value is applied separately to connecting and to each wait for data while reading, so a
     * slow body can take longer than this in all.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final Gson mGson = new Gson();

    /**
     * A plain GET needs nothing of the context.
     */
    public JSonConnection(Context pContext) {
    }

    public JSONObject getJson(String url, Map<String, String> headers) throws NetworkException {
        // headers must not be null, because get iterates over its entries; pass an empty map when
        // no headers are needed.
        String body = get(url, headers);
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new NetworkException("Unreadable JSON from " + url + ": " + e.getMessage(), NetworkException.NO_STATUS);
        }
    }

    public <T> T getJson(String url, Map<String, String> headers, Class<T> type) throws NetworkException {
        String body = get(url, headers);
        T result;
        try {
            result = mGson.fromJson(body, type);
        } catch (JsonParseException e) {
            throw new NetworkException("Unreadable JSON from " + url + ": " + e.getMessage(), NetworkException.NO_STATUS);
        }
        // Gson returns null rather than throwing for an empty body, so that case needs its own
        // check here.
        if (result == null) {
            throw new NetworkException("No JSON from " + url, NetworkException.NO_STATUS);
        }
        return result;
    }

    private String get(String url, Map<String, String> headers) throws NetworkException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int status = connection.getResponseCode();
            // For example, a 304 or a 404 fails here before the body is read, and the exception
            // keeps that status.
            if (status < 200 || status > 299) {
                throw new NetworkException("HTTP " + status + " from " + url, status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            throw new NetworkException("Connection to " + url + " failed: " + e, NetworkException.NO_STATUS);
        } finally {
            if (connection != null) {
                // disconnect runs on success and on every failure, after the body has already been
                // copied into the string.
                connection.disconnect();
            }
        }
    }
}
