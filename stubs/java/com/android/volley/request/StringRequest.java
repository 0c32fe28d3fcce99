// Stand-in for VolleyPlus's com.android.volley.request.StringRequest: the served Volley's
// StringRequest under the package name that VolleyPlus uses.
package com.android.volley.request;

import com.android.volley.Response;

public class StringRequest extends com.android.volley.toolbox.StringRequest {

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
