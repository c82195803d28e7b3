/*
 * Builds the body of an upload request from a file on disk, in one of two shapes chosen by whether
 * a part name is set: the raw file bytes, or a multipart/form-data body whose text parts come from
 * the content string and whose last part is the file. Headers are copied once, at construction,
 * into the object's own string map, and getHeaders hands out that same map. The file is read from
 * disk again on each call to getBody.
 */
package cn.valririo.www.http;

import com.android.volley.AuthFailureError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import cn.valririo.www.http.api.ApiCallback;

/**
 * Uploads one file. With setFileInfo the body is multipart/form-data: the fields of the content
 * text ("a=1&b=2") as text parts, then the file part. With setFilePath the body is the file's
 * bytes as they are. The map given is sent as request headers; getHeaders returns the live map,
 * so callers can add headers before queueing. The answer is handled as for ApiRequest.
 */
public class FileUploadRequest<T> extends ApiRequest<T> {
    /**
     * Fixed separator between parts; getBodyContentType announces the same value so the server can
     * split the body.
     */
    private static final String BOUNDARY = "----FileUploadBoundary7MA4YWxkTrZu0gW";

    private final Map<String, String> headers = new HashMap<>();
    private final String content;
    private String partName;
    private String fileName;
    private String filePath;
    private String mimeType;

    /**
     * Only this constructor keeps content; the callback constructor leaves it null, so its
     * multipart bodies carry the file part alone.
     */
    public FileUploadRequest(String url, Map headers, Class<T> responseClass, String tag, String content) {
        super(url, null, responseClass, tag);
        this.content = content;
        putHeaders(headers);
    }

    public FileUploadRequest(String url, Map headers, Class<T> responseClass, String tag, ApiCallback callback) {
        super(url, null, responseClass, tag, callback);
        this.content = null;
        putHeaders(headers);
    }

    /**
     * Keys and values become strings through String.valueOf, and a null value becomes an empty
     * header; keys whose strings are equal, such as 1 and "1", collapse to one header, the one
     * read later winning.
     */
    private void putHeaders(Map map) {
        if (map != null) {
            for (Object key : map.keySet()) {
                Object value = map.get(key);
                headers.put(String.valueOf(key), value == null ? "" : String.valueOf(value));
            }
        }
    }

    public void setFileInfo(String partName, String fileName, String filePath, String mimeType) {
        this.partName = partName;
        this.fileName = fileName;
        this.filePath = filePath;
        this.mimeType = mimeType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The answer names the uploaded file by its path.
     */
    @Override
    protected String requestText() {
        return filePath;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        // No part name means raw mode: setFilePath alone leaves the type null, giving
        // application/octet-stream, while setFileInfo with a null part name keeps its type.
        if (partName == null) {
            return mimeType == null ? "application/octet-stream" : mimeType;
        }
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // The file is read before any part is written; with no path set, the File constructor
            // throws NullPointerException, which is not turned into AuthFailureError.
            byte[] file = readFile();
            if (partName == null) {
                return file;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (content != null) {
                // Example: "a=1&&b" gives part a with value 1, skips the empty piece between the
                // ampersands, and gives part b with an empty value; values are written as they
                // stand, without URL decoding.
                for (String pair : content.split("&")) {
                    if (pair.length() == 0) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    write(out, "--" + BOUNDARY + "\r\n");
                    write(out, "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
                    write(out, value + "\r\n");
                }
            }
            write(out, "--" + BOUNDARY + "\r\n");
            write(out, "Content-Disposition: form-data; name=\"" + partName + "\"; filename=\"" + fileName + "\"\r\n");
            write(out, "Content-Type: " + (mimeType == null ? "application/octet-stream" : mimeType) + "\r\n\r\n");
            out.write(file);
            // The leading CRLF ends the file's bytes, and the two dashes after the boundary mark
            // the closing delimiter.
            write(out, "\r\n--" + BOUNDARY + "--\r\n");
            return out.toByteArray();
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so a read failure is passed on as one,
            // carrying the path and the cause.
            throw new AuthFailureError("cannot read " + filePath, e);
        }
    }

    private byte[] readFile() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(new File(filePath));
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
