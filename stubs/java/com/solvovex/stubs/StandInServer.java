// Stand-in for every outside server the app calls (backend, media hosts, location services,
// speed test), for tests: one HTTP/HTTPS server on 127.0.0.1 serving a small data set.
package com.solvovex.stubs;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.net.ssl.*;

public final class StandInServer {
    private static final String API = "/api/public/";
    private static final String JSON = "application/json; charset=utf-8";
    private static final Set<String> MEDIA_HOSTS = new HashSet<String>(Arrays.asList(
            "cdn.app.example", "cdn.mediahost.example", "cdn.media-host.example", "cdn-cn.mediahost.example"));
    private static final Pattern PART_NAME =
            Pattern.compile("(?i)content-disposition:[^\\r\\n]*?[;\\s]name=\"([^\"]*)\"");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d{1,9})-(\\d{0,9})");
    private static final Gson GSON = new Gson();
    private static StandInServer instance;

    private final File dataDir = new File(System.getProperty("stubs.data", "stubs/data"));
    private final Map<String, JsonObject> artists = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> artworks = new LinkedHashMap<String, JsonObject>();
    private final List<JsonObject> feed = new ArrayList<JsonObject>(); // newest first
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final List<JsonObject> analytics = new ArrayList<JsonObject>();
    private volatile String country = System.getProperty("stubs.country", "US");
    private int shareCount;

    private StandInServer() {}

    /** Starts the stand-in on the first call; later calls return the same instance. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            StandInServer server = new StandInServer();
            try {
                server.loadData();
                server.listen();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start: " + e, e);
            }
            instance = server;
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in server on 127.0.0.1:80 (and :443 if -Dstubs.keystore is set)");
        Thread.currentThread().join();
    }

    public synchronized List<JsonObject> analyticsEvents() {
        return copies(analytics);
    }

    public synchronized List<JsonObject> feed() {
        return copies(feed);
    }

    public void setCountry(String country) {
        this.country = country;
    }

    private void loadData() throws IOException {
        for (JsonElement artist : readJson("artists.json")) {
            artists.put(str(artist.getAsJsonObject(), "id"), artist.getAsJsonObject());
        }
        for (JsonElement element : readJson("artworks.json")) {
            JsonObject artwork = element.getAsJsonObject();
            artworks.put(str(artwork, "id"), artwork);
            feed.add(0, feedItem(artwork, firstVideo(artwork.getAsJsonObject("metadata"))));
        }
    }

    private JsonArray readJson(String name) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonArray();
        }
    }

    private void listen() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(8);
        String keystore = System.getProperty("stubs.keystore");
        if (keystore != null) {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(keystore)) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            serve(https, pool);
        }
        serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50), pool);
    }

    private void serve(HttpServer server, ExecutorService pool) {
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT);
            host = host.indexOf(':') < 0 ? host : host.substring(0, host.indexOf(':'));
            String path = ex.getRequestURI().getPath();
            boolean get = "GET".equals(ex.getRequestMethod());
            System.out.println("stand-in: " + ex.getRequestMethod() + " " + host + path);
            if ("bridge.app.example".equals(host)) {
                bridge(ex, path, get, "POST".equals(ex.getRequestMethod()));
            } else if (get && MEDIA_HOSTS.contains(host)) {
                media(ex, path.substring(1));
            } else if (get && "ipapi.co".equals(host) && (path.equals("/country/") || path.equals("/country"))) {
                send(ex, 200, "text/plain; charset=utf-8", country.getBytes(StandardCharsets.UTF_8));
            } else if (get && "ipinfo.io".equals(host) && path.equals("/json")) {
                // ipinfo.io also returns fields such as city, region and org for the caller's
                // address; this gives only a loopback ip and the configured country, and any other
                // ipinfo.io path gets 404.
                sendJson(ex, 200, obj("ip", "127.0.0.1", "country", country));
            } else if (get && "freegeoip.net".equals(host) && path.equals("/json")) {
                // freegeoip.net's JSON carried more location fields than these two; here ip is
                // always loopback and country_code is the configured country.
                sendJson(ex, 200, obj("ip", "127.0.0.1", "country_code", country));
            } else if (get && "speedtest.example".equals(host) && path.equals("/bridge/50k.jpg")) {
                // The body is 51200 zero bytes, so only its size and Content-Type match a 50 KB
                // image; it does not decode as a JPEG.
                send(ex, 200, "image/jpeg", new byte[51200]);
            } else {
                sendJson(ex, 404, obj("error", "not found"));
            }
        } catch (RuntimeException e) {
            if (ex.getResponseCode() < 0) sendJson(ex, 500, obj("error", e.toString()));
        } finally {
            ex.close();
        }
    }

    /** The backend: each route answers JSON, null for 404 or an object with "error" for 400. */
    private void bridge(HttpExchange ex, String path, boolean get, boolean post) throws IOException {
        String route = path.startsWith(API) ? path.substring(API.length()).replaceAll("/$", "") : "";
        JsonElement body = null;
        if (get && route.equals("community/shared")) {
            body = page(ex.getRequestURI().getRawQuery());
        } else if (post && route.equals("community/share")) {
            body = share(ex.getRequestHeaders().getFirst("Content-Type"), readBody(ex));
        } else if (get && route.startsWith("artist/")) {
            body = artistPage(route.substring("artist/".length()));
        } else if (get && route.startsWith("prediction/")) {
            body = predictions(route.substring("prediction/".length()));
        } else if (post && route.equals("analytics")) {
            body = addEvent(readBody(ex));
        }
        boolean failed = body != null && body.isJsonObject() && body.getAsJsonObject().has("error");
        sendJson(ex, body == null ? 404 : failed ? 400 : 200, body == null ? obj("error", "not found") : body);
    }

    private synchronized JsonArray page(String query) {
        int offset = intParam(query, "offset", 0);
        int limit = intParam(query, "limit", 20);
        JsonArray items = new JsonArray();
        for (int i = offset; i < feed.size() && i - offset < limit; i++) {
            items.add(feed.get(i).deepCopy());
        }
        return items;
    }

    private synchronized JsonObject share(String contentType, byte[] body) {
        Map<String, byte[]> parts = multipart(contentType, body);
        byte[] imageId = parts.get("imageId");
        JsonObject artwork = imageId == null ? null : artworks.get(new String(imageId, StandardCharsets.UTF_8).trim());
        if (artwork == null) return obj("error", "unknown or missing imageId");
        if (!parts.containsKey("file")) return obj("error", "missing file part");
        shareCount++;
        String name = "share-" + shareCount + ".mp4";
        uploads.put(name, parts.get("file"));
        feed.add(0, feedItem(artwork, name));
        return obj("id", name);
    }

    private synchronized JsonObject addEvent(byte[] body) {
        try {
            analytics.add(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            return new JsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return obj("error", "body is not a JSON object");
        }
    }

    private synchronized JsonObject artistPage(String artistId) {
        if (!artists.containsKey(artistId)) return null;
        JsonArray data = new JsonArray();
        for (JsonObject item : feed) {
            JsonObject artwork = item.getAsJsonObject("artwork");
            if (artistId.equals(str(item.getAsJsonObject("artist"), "id"))) {
                data.add(obj("id", artwork.get("id"), "name", artwork.get("name"),
                        "compressImageUrl", item.get("compressImageUrl"),
                        "compressVideoUrl", item.get("compressVideoUrl"), "videoMeta", item.get("videoMeta")));
            }
        }
        return obj("artist", artists.get(artistId), "data", data);
    }

    /** Metadata of the artworks likely scanned next: the artist's other works first, then the rest. */
    private JsonArray predictions(String artworkId) {
        JsonObject scanned = artworks.get(artworkId);
        if (scanned == null) return null;
        JsonArray sameArtist = new JsonArray();
        JsonArray rest = new JsonArray();
        for (JsonObject artwork : artworks.values()) {
            if (artwork != scanned) {
                boolean same = str(scanned, "artistId").equals(str(artwork, "artistId"));
                (same ? sameArtist : rest).add(prediction(artwork));
            }
        }
        sameArtist.addAll(rest);
        return sameArtist;
    }

    private static JsonObject prediction(JsonObject artwork) {
        JsonObject meta = artwork.getAsJsonObject("metadata");
        JsonObject languages = new JsonObject();
        if (meta.has("languages")) {
            for (Map.Entry<String, JsonElement> entry : meta.getAsJsonObject("languages").entrySet()) {
                JsonObject language = entry.getValue().getAsJsonObject();
                JsonArray layers = new JsonArray();
                for (JsonElement element : language.getAsJsonArray("layers")) {
                    JsonObject layer = element.getAsJsonObject();
                    String[] xyz = String.valueOf(str(layer, "position")).split(",");
                    int depth = xyz.length < 3 ? 0 : (int) Double.parseDouble(xyz[2].trim());
                    layers.add(layer(str(layer, "filename"), depth, layer));
                }
                languages.add(entry.getKey(), language(entry.getKey(), layers, language));
            }
        } else { // old format: a single video and no languages
            JsonArray layers = new JsonArray();
            layers.add(layer(str(meta, "video"), 0, meta));
            languages.add("default", language("default", layers, meta));
        }
        return obj("useHeadphones", intOf(meta, "useHeadphones"),
                "minContentVersion", intOf(meta, "minContentVersion"),
                "extendedTracking", intOf(meta, "extendedTracking"),
                "width", intOf(artwork, "width"), "height", intOf(artwork, "height"), "languages", languages);
    }

    private static JsonObject layer(String video, int depth, JsonObject source) {
        return obj("video", video, "depth", depth, "isTransparent", intOf(source, "isTransparent") == 1,
                "colorTransparent", str(source, "colorTransparent"),
                "thresholdTransparent", str(source, "thresholdTransparent"));
    }

    private static JsonObject language(String code, JsonArray layers, JsonObject source) {
        return obj("code", code, "layers", layers, "hasInfo", intOf(source, "hasInfo"),
                "info", source.has("info") ? source.get("info") : new JsonObject());
    }

    private JsonObject feedItem(JsonObject artwork, String video) {
        String image = str(artwork, "image");
        return obj("artist", artists.get(str(artwork, "artistId")),
                "artwork", obj("id", artwork.get("id"), "name", artwork.get("name")),
                "imageUrl", image, "compressImageUrl", image, "videoUrl", video, "compressVideoUrl", video,
                "videoMeta", obj("compressedWidth", intOf(artwork, "width"),
                        "compressedHeight", intOf(artwork, "height")));
    }

    /** The first video layer of the default language, or the single video of the old format. */
    private static String firstVideo(JsonObject meta) {
        if (!meta.has("languages")) return str(meta, "video");
        JsonObject language = meta.getAsJsonObject("languages").getAsJsonObject("default");
        for (JsonElement layer : language.getAsJsonArray("layers")) {
            if ("video".equals(str(layer.getAsJsonObject(), "type"))) return str(layer.getAsJsonObject(), "filename");
        }
        return null;
    }

    /** A data set media file or an uploaded clip; a simple "bytes=a-" or "bytes=a-b" range gets 206. */
    private void media(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = uploads.get(name);
        }
        File file = new File(new File(dataDir, "media"), name);
        if (bytes == null && !name.contains("/") && file.isFile()) bytes = Files.readAllBytes(file.toPath());
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".mp4") ? "video/mp4" : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        Matcher range = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")).trim());
        // Only a single absolute range matches RANGE; a suffix range such as bytes=-500 or a list
        // of ranges falls back to a full 200 reply, where a server following RFC 7233 would send
        // the last 500 bytes or the listed parts.
        boolean ranged = range.matches();
        int last = bytes == null ? -1 : bytes.length - 1;
        int from = ranged ? Integer.parseInt(range.group(1)) : 0;
        int to = ranged && !range.group(2).isEmpty() ? Math.min(Integer.parseInt(range.group(2)), last) : last;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (bytes == null) {
            sendJson(ex, 404, obj("error", "no such file"));
        } else if (!ranged) {
            send(ex, 200, type, bytes);
        } else if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(ex, 416, null, new byte[0]);
        } else {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            send(ex, 206, type, Arrays.copyOfRange(bytes, from, to + 1));
        }
    }

    /** Splits a multipart/form-data body into its parts' contents by part name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return parts;
        String delimiter = "\r\n--" + contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        // ISO-8859-1 maps each byte to one char and back, so binary content survives; the leading
        // CRLF makes the first delimiter look like the others.
        String data = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        int delim = data.indexOf(delimiter);
        while (delim >= 0 && !data.startsWith("--", delim + delimiter.length())) {
            int headersEnd = data.indexOf("\r\n\r\n", delim + delimiter.length());
            int next = headersEnd < 0 ? -1 : data.indexOf(delimiter, headersEnd + 4);
            if (next < 0) break;
            Matcher name = PART_NAME.matcher(data.substring(delim, headersEnd));
            byte[] content = data.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (name.find()) parts.put(name.group(1), content);
            delim = next;
        }
        return parts;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static void sendJson(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, JSON, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON object from key, value pairs; values are copied (JSON, strings, numbers, booleans). */
    private static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return object;
    }

    private static int intParam(String query, String name, int fallback) {
        Matcher value = Pattern.compile("(?:^|&)" + name + "=(\\d{1,9})(?:&|$)").matcher(String.valueOf(query));
        return value.find() ? Integer.parseInt(value.group(1)) : fallback;
    }

    /** An int field that may also be written as a boolean; 0 when missing. */
    private static int intOf(JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull()) return 0;
        return value.getAsJsonPrimitive().isBoolean() ? (value.getAsBoolean() ? 1 : 0) : value.getAsInt();
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject object : list) {
            out.add(object.deepCopy());
        }
        return out;
    }
}
