/*
 * Extends the loopj RequestParams so that one parameter name can carry several files or streams,
 * and builds the multipart body itself. The put overloads queue parts in multiParts. getEntity
 * writes plain fields, object-valued fields, the parent's single streams, its files and then the
 * queued parts, in that order, into one in-memory byte array. When nothing file-like is present
 * and multipart is not forced, the parent's normal encoding is used.
 */
package cn.com.pelrara.securities.model.http;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支持同一参数名下多个文件/流的 multipart 参数
 */
public class CustomRequestParams extends RequestParams {

    /**
     * Each entry is {key, InputStream, contentType, fileName}; insertion order is body order, and
     * the same key may repeat.
     */
    private final List<Object[]> multiParts = new ArrayList<>();// {key, InputStream, contentType, fileName}

    /**
     * Streams and names are paired by index, so names needs at least as many entries as streams or
     * get throws IndexOutOfBoundsException.
     */
    public void put(String key, ArrayList<InputStream> streams, String contentType, ArrayList<String> names) {
        for (int i = 0; i < streams.size(); i++) {
            multiParts.add(new Object[]{key, streams.get(i), contentType, names.get(i)});
        }
    }

    /**
     * Each file is opened right away; if one is missing, FileNotFoundException is thrown after the
     * earlier files were already opened and queued.
     */
    public void put(String key, File[] files, String contentType, String[] names) throws FileNotFoundException {
        for (int i = 0; i < files.length; i++) {
            multiParts.add(new Object[]{key, new FileInputStream(files[i]), contentType, names[i]});
        }
    }

    @Override
    public HttpEntity getEntity(ResponseHandlerInterface progressHandler) throws IOException {
        // With only text parameters and no forced multipart, the request uses the parent's
        // encoding, not a multipart body.
        if (!forceMultipartEntity && multiParts.isEmpty() && fileParams.isEmpty() && streamParams.isEmpty()) {
            return super.getEntity(progressHandler);
        }
        // The boundary is "----" followed by the current time in milliseconds and must not occur
        // inside any part's content.
        String boundary = "----" + System.currentTimeMillis();
        // The whole body, file contents included, is built in memory before the entity is
        // returned.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            writeText(out, boundary, entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Object> entry : urlParamsWithObjects.entrySet()) {
            // RequestParams.add keeps its values in a Set (or a List): one text part per value.
            Object value = entry.getValue();
            // A Collection value yields one text part per element; any other value becomes one
            // part via String.valueOf, so a null item is sent as "null".
            for (Object item : value instanceof java.util.Collection ? (java.util.Collection<?>) value : java.util.Collections.singletonList(value)) {
                writeText(out, boundary, entry.getKey(), String.valueOf(item));
            }
        }
        for (Map.Entry<String, StreamWrapper> entry : streamParams.entrySet()) {
            StreamWrapper s = entry.getValue();
            writeStream(out, boundary, entry.getKey(), s.inputStream, s.contentType, s.name);
        }
        for (Map.Entry<String, FileWrapper> entry : fileParams.entrySet()) {
            FileWrapper f = entry.getValue();
            // The wrapped file is opened here; a custom file name is used when given, else the
            // file's own name.
            writeStream(out, boundary, entry.getKey(), new FileInputStream(f.file), f.contentType,
                    f.customFileName != null ? f.customFileName : f.file.getName());
        }
        for (Object[] part : multiParts) {
            // The casts rely on the {key, stream, type, name} layout that both put overloads
            // build.
            writeStream(out, boundary, (String) part[0], (InputStream) part[1], (String) part[2], (String) part[3]);
        }
        // The boundary followed by "--" marks the end of the multipart body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
        // The Content-Type header carries the boundary so the receiver can split the parts.
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        return entity;
    }

    private static void writeText(ByteArrayOutputStream out, String boundary, String key, String value) throws IOException {
        // Each text part is a delimiter line, a Content-Disposition with the field name, a UTF-8
        // text Content-Type, a blank line, the value and a closing CRLF.
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key
                + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
    }

    private static void writeStream(ByteArrayOutputStream out, String boundary, String key, InputStream in,
                                    String contentType, String fileName) throws IOException {
        // When no content type was given, the part is labelled with the parent's octet-stream
        // constant.
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"; filename=\""
                + fileName + "\"\r\nContent-Type: " + (contentType != null ? contentType : APPLICATION_OCTET_STREAM)
                + "\r\n\r\n").getBytes("UTF-8"));
        // Copies the stream in 8 KB chunks until read returns -1.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // The stream is closed once copied, so a queued part can be written only once and
        // getEntity is meant to be called once per instance.
        in.close();
        out.write("\r\n".getBytes("UTF-8"));
    }
}
