// Stand-in for VolleyPlus's com.android.volley.request.JsonObjectRequest: the served Volley's
// JsonObjectRequest under the package name that VolleyPlus uses.
package com.android.volley.request;

import com.android.volley.Response;

import org.json.JSONObject;

public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest {

    public JsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }
}
