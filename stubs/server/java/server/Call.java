// Stand-in for the app's API server: one request as the controllers see it - path, parameters of the
// query and of a form-urlencoded body (decoded; the query's first, as Spring reads them), body (JSON,
// form or multipart parts) and the user of its Token, if any.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Call {

    // thrown by the readers below; TravelServer answers it with code 400 and the message
    public static class Failure extends RuntimeException {
        public Failure(String message) {
            super(message);
        }
    }

    public static class Part {
        public String name;
        public String fileName;
        public String contentType;
        public byte[] bytes;
    }

    public final TravelServer server;
    public final Store store;
    public final String path;
    public final Store.User user;
    public final String token;
    private final Map<String, String> query = new HashMap<>();
    private final Map<String, String> form = new HashMap<>();
    private final byte[] body;
    private final String contentType;

    Call(TravelServer server, String path, String rawQuery, byte[] body, String contentType, Store.User user, String token) {
        this.server = server;
        this.store = server.store();
        this.path = path;
        this.body = body;
        this.contentType = contentType;
        this.user = user;
        this.token = token;
        if (rawQuery != null) {
            readPairs(rawQuery, query);
        }
        if (contentType != null && contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            readPairs(body(), form);
            form.forEach(query::putIfAbsent);
        }
    }

    // decodes "name=value&..." pairs into the map
    private static void readPairs(String pairs, Map<String, String> into) {
        for (String pair : pairs.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    // the query (or form body) value, or null when absent
    public String param(String name) {
        return query.get(name);
    }

    // the query (or form body) value trimmed, or "" when absent
    public String trimmed(String name) {
        String value = query.get(name);
        return value == null ? "" : value.trim();
    }

    // the query (or form body) value; absent or empty fails with "<message>"
    public String required(String name, String message) {
        String value = query.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Failure(message);
        }
        return value.trim();
    }

    // the form body value only, never the query's (a password is not taken from a URL); absent or
    // empty fails with "<message>"
    public String requiredForm(String name, String message) {
        String value = form.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Failure(message);
        }
        return value.trim();
    }

    // a number from the query (or form body), or null when absent or empty
    public Long longParam(String name) {
        String value = query.get(name);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new Failure("参数错误: " + name);
        }
    }

    public long requiredLong(String name) {
        Long value = longParam(name);
        if (value == null) {
            throw new Failure("参数错误: " + name);
        }
        return value;
    }

    // a text field of a JSON body, trimmed; null when absent or empty
    public static String text(JsonObject json, String name) {
        if (!json.has(name) || json.get(name).isJsonNull()) {
            return null;
        }
        String value = json.get(name).getAsString().trim();
        return value.isEmpty() ? null : value;
    }

    // a number field of a JSON body, or null when absent; not a number fails
    public static Long number(JsonObject json, String name) {
        if (!json.has(name) || json.get(name).isJsonNull()) {
            return null;
        }
        try {
            return json.get(name).getAsLong();
        } catch (RuntimeException e) {
            throw new Failure("参数错误: " + name);
        }
    }

    public String body() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public JsonObject jsonObject() {
        try {
            JsonElement element = new JsonParser().parse(body());
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // answered below
        }
        throw new Failure("参数错误");
    }

    // the multipart/form-data parts of the given name
    public List<Part> parts(String name) {
        List<Part> parts = new ArrayList<>();
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            return parts;
        }
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("boundary=")) {
                boundary = piece.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length;
            if (headerStart + 1 < body.length && body[headerStart] == '-' && body[headerStart + 1] == '-') {
                break;
            }
            headerStart += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            Part part = new Part();
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring("content-type:".length()).trim();
                }
            }
            part.bytes = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            if (name.equals(part.name)) {
                parts.add(part);
            }
            start = next;
        }
        return parts;
    }

    private static String attribute(String line, String name) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(name + "=")) {
                return piece.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
