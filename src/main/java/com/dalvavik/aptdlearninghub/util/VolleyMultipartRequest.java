/*
 * Builds a multipart/form-data request body: one part per getParams() entry, then one per
 * getByteData() entry, then the closing boundary. Either map may be null and is then skipped. The
 * response is passed unparsed to the listener.
 */
package com.dalvavik.aptdlearninghub.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/** A Volley request sending getParams() fields and getByteData() files as multipart/form-data. */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private final Response.Listener<NetworkResponse> listener;
    /**
     * Fixed per request: "apt" followed by the UUID's 32 hex digits with the dashes removed, so
     * the content type and every delimiter in the body share one value.
     */
    private final String boundary = "apt" + UUID.randomUUID().toString().replace("-", "");

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        // This boundary must match the one that getBody writes between the parts.
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Plain fields get no filename and no Content-Type line, and their values are
                // encoded as UTF-8.
                writePart(out, e.getKey(), null, null, e.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        Map<String, DataPart> data = getByteData();
        if (data != null) {
            for (Map.Entry<String, DataPart> e : data.entrySet()) {
                DataPart part = e.getValue();
                writePart(out, e.getKey(), part.fileName, part.type, part.content);
            }
        }
        // The boundary followed by two dashes ends the body; with no fields and no files, the body
        // is only this line.
        byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        out.write(end, 0, end.length);
        return out.toByteArray();
    }

    private void writePart(ByteArrayOutputStream out, String name, String fileName, String type, byte[] content) {
        // Each part is "--boundary", a Content-Disposition line, an optional Content-Type line, a
        // blank line, the raw bytes and a CRLF. Example: field "id" with value "7" gives the
        // delimiter, the line form-data; name="id", an empty line, then 7.
        StringBuilder head = new StringBuilder("--").append(boundary)
                .append("\r\nContent-Disposition: form-data; name=\"").append(name).append('"');
        if (fileName != null) head.append("; filename=\"").append(fileName).append('"');
        head.append("\r\n");
        if (type != null) head.append("Content-Type: ").append(type).append("\r\n");
        byte[] headBytes = head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8);
        out.write(headBytes, 0, headBytes.length);
        out.write(content, 0, content.length);
        out.write('\r');
        out.write('\n');
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole NetworkResponse becomes the result, with a cache entry taken from its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file part with its name, bytes and MIME type; the outer class reads these private fields
     * directly.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
