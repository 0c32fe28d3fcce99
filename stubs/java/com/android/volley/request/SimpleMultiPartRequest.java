// Stand-in for VolleyPlus's com.android.volley.request.SimpleMultiPartRequest: a served Volley
// request whose body is encoded as multipart/form-data from the added parameters and files;
// the reply is read as a string.
package com.android.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleMultiPartRequest extends StringRequest {

    private static final String CRLF = "\r\n";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String boundary = "volley-" + System.currentTimeMillis();
    private final ArrayList<String[]> params = new ArrayList<String[]>();
    private final Map<String, String> files = new LinkedHashMap<String, String>();

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void addMultipartParam(String name, String contentType, String value) {
        params.add(new String[]{name, contentType, value});
    }

    public void addFile(String name, String filePath) {
        files.put(name, filePath);
    }

    /**
     * The served HurlStack writes the whole body at once with its length, which is the fixed
     * streaming this asks for.
     */
    public void setFixedStreamingMode(boolean fixedStreamingMode) {
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (String[] param : params) {
                write(body, "--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + param[0] + "\"" + CRLF
                        + "Content-Type: " + param[1] + "; charset=UTF-8" + CRLF + CRLF
                        + param[2] + CRLF);
            }
            for (Map.Entry<String, String> entry : files.entrySet()) {
                File file = new File(entry.getValue());
                write(body, "--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + file.getName() + "\"" + CRLF
                        + "Content-Type: application/octet-stream" + CRLF + CRLF);
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        body.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                write(body, CRLF);
            }
            write(body, "--" + boundary + "--" + CRLF);
        } catch (IOException e) {
            // getBody may only throw this; the served dispatcher hands it to the error listener.
            throw new AuthFailureError("cannot build the multipart body", e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
