// Stand-in for the app's servers (test side only): the in-memory store, seeded from seed.json.
// Every collection of the seed is a JSON array of records; the API classes read and change them.
// The seed's "objects" (key -> base64 bytes) start the picture object store (pictures the seed links to).
package com.lanlatra.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class Store {

    private static final SecureRandom RANDOM = new SecureRandom();

    final JSONObject db;
    final String base;
    /** session token (legacy sessionToken and facade token alike) -> user id */
    final Map<String, Long> sessions = new HashMap<>();
    /** mobile -> {code, sessionCode} handed out by getPhoneCode */
    final Map<String, String[]> phoneCodes = new HashMap<>();
    /** mobile -> the last code /pay/sendMsgCode sent, kept after the SMS login uses it */
    final Map<String, String> sentCodes = new HashMap<>();
    final Map<String, byte[]> objects = new HashMap<>();
    final Map<String, String> objectTypes = new HashMap<>();

    /** base is the server's own URL; the seed writes it as {base} in picture addresses. */
    Store(String base, String seedText) throws JSONException {
        this.base = base;
        this.db = new JSONObject(seedText.replace("{base}", base));
        JSONObject seeded = db.optJSONObject("objects");
        for (Iterator<String> keys = seeded == null ? null : seeded.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            objects.put(key, Base64.getDecoder().decode(seeded.getString(key)));
            objectTypes.put(key, "image/png");
        }
    }

    /** The seed from a file path, else seed.json on the class path (the test resources). */
    static String readSeed(String path) throws IOException {
        if (path != null) {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        }
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in == null) {
            File file = new File("stubs/server/seed.json");
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        try {
            return new String(StubRequest.readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    JSONArray all(String kind) {
        JSONArray array = db.optJSONArray(kind);
        if (array == null) {
            array = new JSONArray();
            putQuietly(db, kind, array);
        }
        return array;
    }

    List<JSONObject> where(String kind, String key, Object value) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray array = all(kind);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && (key == null || String.valueOf(value).equals(item.optString(key)))) {
                found.add(item);
            }
        }
        return found;
    }

    JSONObject find(String kind, String key, Object value) {
        List<JSONObject> found = where(kind, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    JSONObject add(String kind, JSONObject item) {
        all(kind).put(item);
        return item;
    }

    void remove(String kind, JSONObject item) {
        JSONArray array = all(kind);
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) == item) {
                array.remove(i);
                return;
            }
        }
    }

    long nextId(String kind, String key) {
        long max = 0;
        for (JSONObject item : where(kind, null, null)) {
            max = Math.max(max, item.optLong(key));
        }
        return max + 1;
    }

    /** Keeps the multipart part "file" of r as the object folder + a new name + ".jpg"; its address, or null without one. */
    String keepUpload(StubRequest r, String folder) {
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) {
            return null;
        }
        String key = folder + randomHex(8) + ".jpg";
        objects.put(key, file);
        objectTypes.put(key, r.fileTypes.get("file"));
        return base + "/" + key;
    }

    JSONObject user(String token) {
        Long uid = token == null ? null : sessions.get(token);
        return uid == null ? null : find("users", "id", uid);
    }

    String openSession(JSONObject user) {
        String token = randomHex(16);
        sessions.put(token, user.optLong("id"));
        return token;
    }

    /** Adds or removes uid in the record's list under key; true when it is now in. */
    static boolean toggle(JSONObject record, String key, long uid, Boolean wanted) {
        JSONArray list = record.optJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            putQuietly(record, key, list);
        }
        int at = -1;
        for (int i = 0; i < list.length(); i++) {
            if (list.optLong(i) == uid) {
                at = i;
            }
        }
        boolean in = wanted != null ? wanted : at < 0;
        if (in && at < 0) {
            list.put(uid);
        } else if (!in && at >= 0) {
            list.remove(at);
        }
        return in;
    }

    static boolean contains(JSONArray list, Object value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (String.valueOf(value).equals(list.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** Items of one page (1-based) of size items. */
    static <T> List<T> page(List<T> items, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= items.size() || size <= 0 ? new ArrayList<T>()
                : new ArrayList<>(items.subList(from, Math.min(items.size(), from + size)));
    }

    static JSONArray array(List<?> items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item);
        }
        return array;
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            putQuietly(object, String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return object;
    }

    static void putQuietly(JSONObject object, String key, Object value) {
        try {
            object.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** A post's time (epoch seconds) as the forum shows it. */
    static String dateline(JSONObject post) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(post.optLong("dateline") * 1000));
    }

    static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        return hex(data);
    }

    static String randomDigits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(RANDOM.nextInt(10));
        }
        return digits.toString();
    }

    static String digest(String algorithm, byte[] data) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's ImageUtils.sha512Hex: lower-case hex of SHA-512 over the UTF-8 text. */
    static String sha512(String text) {
        return digest("SHA-512", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (byte b : data) {
            out.append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }
}
