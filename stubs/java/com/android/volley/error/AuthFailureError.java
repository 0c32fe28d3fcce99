// Stand-in for VolleyPlus's com.android.volley.error.AuthFailureError: the served Volley's
// AuthFailureError under the package name that VolleyPlus uses.
package com.android.volley.error;

public class AuthFailureError extends com.android.volley.AuthFailureError {
}
