// Stand-in for the VolleyPlus HTTP library (not served here): a multipart/form-data request of text
// fields and files; subclasses parse the reply.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public abstract class MultiPartRequest<T> extends Request<T> {

    private final Response.Listener<T> listener;
    private final String boundary = "----VolleyBoundary" + UUID.randomUUID().toString().replace("-", "");
    /** name -> {content type, value} */
    private final Map<String, String[]> multipartParams = new LinkedHashMap<>();
    /** name -> file path */
    private final Map<String, String> files = new LinkedHashMap<>();

    /** Both listeners may be null. */
    public MultiPartRequest(int method, String url, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public void addMultipartParam(String name, String contentType, String value) {
        multipartParams.put(name, new String[] {contentType, value});
    }

    public void addFile(String name, String filePath) {
        files.put(name, filePath);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /** Reads the files; an unreadable file fails the request. */
    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String[]> param : multipartParams.entrySet()) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\nContent-Type: " + param.getValue()[0] + "\r\n\r\n" + param.getValue()[1] + "\r\n");
            }
            for (Map.Entry<String, String> file : files.entrySet()) {
                File source = new File(file.getValue());
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + source.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                out.write(Files.readAllBytes(source.toPath()));
                write(out, "\r\n");
            }
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
