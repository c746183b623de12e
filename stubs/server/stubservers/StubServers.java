// Stand-in for the app's servers (the loyalty hub, the vendor service, the QR-code platform and
// the card image host), started inside the test JVM: HTTPS on 127.0.0.1:443 and HTTP on
// 127.0.0.1:80, told apart by the Host header. It works from stubs/server/stub-data.json, keeps
// its state in memory and computes every answer from the request.
package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves loyalty-hub, vendor-service, QR-platform and image requests from one JSON document held
 * in data. An exchange goes from handle to read, which flattens it into a Request, and then to
 * route. route matches the Basic user name to a stored authToken and picks a handler by host and
 * lowercased path, and handle writes out the handler's Answer. route and the public methods are
 * synchronized on the instance, so data, nextId and lastScan change under one lock. start must run
 * first: it loads data before listen opens the ports, and later calls reset it.
 */
public final class StubServers {

    /**
     * Compared against the Host header after read strips its port and lowercases it, so these
     * names must stay lowercase.
     */
    private static final String HUB = "mobile.loyaltyhub.example";
    private static final String VENDORS = "mobile.vendor-service.example";
    /**
     * Base of the image URLs written into ads and vendor logos; route sends the host cards.example
     * to image, so both must name the same host.
     */
    private static final String CARDS = "http://cards.example";
    /**
     * find() takes the first vendorid= anywhere in the string, ignoring case, so VendorID=12
     * yields 12.
     */
    private static final Pattern VENDOR_ID = Pattern.compile("vendorid=(\\d+)", Pattern.CASE_INSENSITIVE);

    /**
     * Kept across start calls because ports 443 and 80 can be bound only once per process.
     */
    private static StubServers running;

    /**
     * Holds the arrays users, vendors and messages; handlers change their objects in place and
     * reset replaces the whole document.
     */
    private JsonObject data;
    /**
     * One counter for new vendor ids and new user IDs, starting at 2000; reset does not rewind it,
     * so ids keep rising across resets.
     */
    private int nextId = 2000;
    /**
     * Set by qrPlatform; null until the first scan.
     */
    private String lastScan;

    private StubServers() {
    }

    /**
     * Starts both servers once per JVM; every call reloads the data, so each caller starts from
     * the same state.
     */
    public static synchronized StubServers start() throws Exception {
        // Data is loaded before listen opens the ports, so no request sees data null.
        if (running == null) {
            StubServers servers = new StubServers();
            servers.reset();
            servers.listen();
            running = servers;
        } else {
            running.reset();
        }
        return running;
    }

    public synchronized void reset() throws IOException {
        // The path is relative to the JVM's working directory; data is assigned only after a
        // successful parse, so a missing or broken file throws and leaves the old state in place.
        try (FileReader reader = new FileReader("stubs/server/stub-data.json")) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** A copy of the stored user, for checking what reached the server. */
    public synchronized JsonObject user(String username) {
        // deepCopy keeps callers from changing the live record; an unknown user name gives null.
        JsonObject user = findUser("username", username);
        return user == null ? null : user.deepCopy();
    }

    /** Adds a vendor with no location, discounts or keywords, for callers that need many. */
    public synchronized void addVendor(String name, String city, String state) {
        JsonObject vendor = new JsonObject();
        // Stored as a number, while register stores user IDs as strings; findVendor compares
        // through string(), so the number 2000 matches the id "2000".
        vendor.addProperty("VendorId", nextId++);
        vendor.addProperty("Name", name);
        vendor.addProperty("City", city);
        vendor.addProperty("State", state);
        // Zero for both coordinates means no location: located vendor searches leave such vendors
        // out.
        vendor.addProperty("Latitude", 0);
        vendor.addProperty("Longitude", 0);
        vendor.add("Keywords", new JsonArray());
        vendor.add("DiscountTypes", new JsonArray());
        vendor.addProperty("Popular", false);
        vendor.addProperty("Featured", false);
        // Appended to the live array, so the next vendors() listing includes it until the next
        // reset.
        data.getAsJsonArray("vendors").add(vendor);
    }

    /** The host and body of the last request to the QR-code platform, as "host body". */
    public synchronized String lastScan() {
        return lastScan;
    }

    private void listen() throws Exception {
        // The TLS identity comes from a PKCS12 file relative to the working directory; clients
        // must trust its certificate to reach the HTTPS hosts.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random source let the JDK defaults apply.
        tls.init(keys.getKeyManagers(), null, null);

        // running is set only after listen returns, so if binding a port fails the exception
        // leaves start and the next start tries again.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        // HttpsServer extends HttpServer, so one loop gives both servers the same handler and
        // thread setup.
        for (HttpServer server : new HttpServer[] { https, http }) {
            server.createContext("/", this::handle);
            // Daemon threads let the JVM exit without stopping the servers. Each server has its
            // own pool of four, so requests are read in parallel, while route's lock serializes
            // the work on data.
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    // ---------------------------------------------------------------- requests

    private static final class Answer {
        /**
         * challenge marks a 401 that needs a WWW-Authenticate header, which handle adds.
         */
        final int status;
        final String type;
        final byte[] body;
        final boolean challenge;

        Answer(int status, String type, byte[] body, boolean challenge) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.challenge = challenge;
        }

        /**
         * The body is the JSON text encoded as UTF-8.
         */
        static Answer json(int status, JsonElement json) {
            return new Answer(status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8), false);
        }

        /**
         * The status is whatever the caller passes, so an error body can go out with 200, as
         * forgotPassword does.
         */
        static Answer error(int status, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("error", message);
            return json(status, body);
        }

        /** 401 with a Basic challenge, after which the client sends its credentials. */
        static Answer unauthorized(String message) {
            // Reuses error's type and body and only turns on the challenge flag.
            Answer error = error(401, message);
            return new Answer(401, error.type, error.body, true);
        }
    }

    /**
     * user and password stay null when no Basic header is sent; host and path are lowercased,
     * while query keys and values keep their case.
     */
    private static final class Request {
        String method;
        String host;
        String path;
        Map<String, String> query = new HashMap<>();
        String user;
        String password;
        String body;
    }

    /**
     * Any exception from read or route becomes a 500 whose error text is the exception's toString,
     * so a bad body or number reaches the client as a JSON error.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            answer = route(read(exchange));
        } catch (Exception e) {
            answer = Answer.error(500, String.valueOf(e));
        }
        if (answer.challenge) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"stubs\"");
        }
        exchange.getResponseHeaders().add("Content-Type", answer.type);
        // -1 tells HttpExchange that no body follows; otherwise the exact length is declared
        // before the bytes are written.
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        // Example: MOBILE.LOYALTYHUB.EXAMPLE:443 becomes mobile.loyaltyhub.example and matches
        // HUB. A missing Host gives "", which no branch matches, so route answers 404.
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        // Lowercasing lets /V2/User.ashx match the lowercase switch cases.
        request.path = exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT);
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            // Only pairs with a key before '=' are kept: a=1 is stored, but =1 and a bare flag are
            // dropped. A repeated key keeps its last value.
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            // The text after "Basic " is Base64 of user:password, split at the first colon; text
            // without a colon becomes the user with an empty password. Invalid Base64 throws and
            // ends as a 500.
            String pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            request.user = colon < 0 ? pair : pair.substring(0, colon);
            request.password = colon < 0 ? "" : pair.substring(colon + 1);
        }
        try (InputStream in = exchange.getRequestBody()) {
            // The body is read for every method; an empty body gives "".
            request.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return request;
    }

    private synchronized Answer route(Request request) throws IOException {
        // The Basic user name doubles as the session token: user is the record whose authToken
        // equals it, or null.
        JsonObject user = findUser("authToken", request.user);
        // && binds tighter than ||, so the path check applies only to the hub. Every
        // vendor-service path and the hub's favorites and messages paths stop here without a valid
        // token, so their handlers always get a non-null user.
        if (user == null && (request.host.equals(VENDORS) || request.host.equals(HUB) && request.path.matches("/v2/(favorites|messages)\\.ashx"))) {
            return Answer.unauthorized("Your session has expired");
        }
        // An unknown path on a known host breaks out of its switch and reaches the 404 below.
        if (request.host.equals(HUB)) {
            switch (request.path) {
                case "/v2/user.ashx": return user(request);
                case "/forgotpassword.ashx": return forgotPassword(request);
                case "/v2/ads.ashx": return ad(request);
                case "/v2/favorites.ashx": return favorites(request, user);
                case "/v2/messages.ashx": return messages(request, user);
                default: break;
            }
        } else if (request.host.equals(VENDORS)) {
            switch (request.path) {
                case "/v2/vendors.ashx": return vendors(request, user);
                case "/v2/vendor.ashx": return vendor(request, user);
                default: break;
            }
        } else if (request.host.equals("prod.service.example") || request.host.equals("test.service.example")) {
            return qrPlatform(request);
        } else if (request.host.equals("cards.example")) {
            return image(request.path, request.query);
        }
        return Answer.error(404, "Not found: " + request.host + request.path);
    }

    // ---------------------------------------------------------------- loyalty hub

    private Answer user(Request request) {
        // No Basic header at all gets a challenge, so the client retries with credentials.
        if (request.user == null) {
            return Answer.unauthorized("Please log in");
        }
        // The name anonymous on a POST means registration: the body becomes a new user.
        if (request.method.equals("POST") && request.user.equals("anonymous")) {
            return register(JsonParser.parseString(request.body).getAsJsonObject());
        }
        JsonObject user = findUser("authToken", request.user);
        // A GET whose password is not the token's "x" is a login with user name and password.
        if (user == null && request.method.equals("GET") && !request.password.equals("x")) {
            // Example: Basic u:p, where no token equals u, looks up user name u and compares its
            // stored password with p.
            JsonObject named = findUser("username", request.user);
            if (named == null || !string(named, "password").equals(request.password)) {
                return Answer.unauthorized("The user name or password is incorrect");
            }
            user = named;
        }
        // Reached by an unknown token sent with password x, or by any non-GET request whose token
        // matches nobody.
        if (user == null) {
            return Answer.unauthorized("Your session has expired");
        }
        // A POST by a token holder saves the sent fields before the user is returned.
        if (request.method.equals("POST")) {
            update(user, JsonParser.parseString(request.body).getAsJsonObject());
        }
        return Answer.json(200, publicUser(user));
    }

    private Answer register(JsonObject sent) {
        // string() gives "" for a missing or null username, so both are rejected here.
        String username = string(sent, "username");
        if (username.isEmpty()) {
            return Answer.error(400, "A user name is required");
        }
        if (findUser("username", username) != null) {
            return Answer.error(400, "The user name " + username + " is taken");
        }
        // The stored user keeps every field sent, password included; the server then sets ID,
        // token, program name and an empty favorites list.
        JsonObject user = sent.deepCopy();
        // User IDs are stored as strings and drawn from the same counter as vendor ids.
        user.addProperty("ID", Integer.toString(nextId++));
        user.addProperty("authToken", UUID.randomUUID().toString());
        // programCode ABC gives programName "ABC Program"; a missing or empty code gives "".
        user.addProperty("programName", string(sent, "programCode").isEmpty() ? "" : string(sent, "programCode") + " Program");
        user.add("favorites", new JsonArray());
        data.getAsJsonArray("users").add(user);
        return Answer.json(200, publicUser(user));
    }

    /** Takes the fields sent; the password only when one is sent. */
    private static void update(JsonObject user, JsonObject sent) {
        // authToken, ID and username are never taken from the client, and an empty or null
        // password keeps the old one; every other field sent, new ones included, replaces the
        // stored value.
        for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
            String key = field.getKey();
            if (key.equals("password") && string(sent, "password").isEmpty()
                    || key.equals("authToken") || key.equals("ID") || key.equals("username")) {
                continue;
            }
            user.add(key, field.getValue().deepCopy());
        }
    }

    /**
     * password and favorites are hidden from the client; messagecount is counted fresh from the
     * messages array on each answer.
     */
    private JsonObject publicUser(JsonObject user) {
        JsonObject shown = user.deepCopy();
        shown.remove("password");
        shown.remove("favorites");
        shown.addProperty("messagecount", messagesOf(user).size());
        return shown;
    }

    private Answer forgotPassword(Request request) {
        if (request.user == null) {
            return Answer.unauthorized("A user name is required");
        }
        JsonObject user = findUser("username", request.user);
        if (user == null) {
            // An unknown user name is reported as an error body with status 200.
            return Answer.error(200, "No account has the user name " + request.user);
        }
        JsonObject message = new JsonObject();
        message.addProperty("message", "A link to reset your password was sent to " + string(user, "email"));
        return Answer.json(200, message);
    }

    private Answer favorites(Request request, JsonObject user) {
        // id is matched against VendorId as text; a missing id finds nothing and gives 404.
        JsonObject vendor = findVendor(request.query.get("id"));
        if (vendor == null) {
            return Answer.error(404, "No such vendor");
        }
        // The stored array is changed in place. Removing before adding keeps at most one entry per
        // vendor and moves a re-added vendor to the end; remove=true only removes.
        JsonArray favorites = user.getAsJsonArray("favorites");
        favorites.remove(vendor.get("VendorId"));
        if (!"true".equals(request.query.get("remove"))) {
            favorites.add(vendor.get("VendorId"));
        }
        JsonObject answer = new JsonObject();
        answer.add("favorites", favorites.deepCopy());
        return Answer.json(200, answer);
    }

    private Answer messages(Request request, JsonObject user) {
        // delete=true removes the user's message whose MessageId equals id from the shared array,
        // and the remaining messages are then listed; an id that matches none of them gives 404
        // and changes nothing.
        if ("true".equals(request.query.get("delete"))) {
            JsonObject message = null;
            for (JsonObject candidate : messagesOf(user)) {
                if (string(candidate, "MessageId").equals(request.query.get("id"))) {
                    message = candidate;
                }
            }
            if (message == null) {
                return Answer.error(404, "No such message");
            }
            data.getAsJsonArray("messages").remove(message);
        }
        JsonObject answer = new JsonObject();
        answer.add("Messages", vendorMessages(messagesOf(user)));
        return Answer.json(200, answer);
    }

    private Answer ad(Request request) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonObject vendor : vendors()) {
            if (!vendor.has("ad")) {
                continue;
            }
            // Without both lat and lon every distance is 0, and since only a strictly smaller
            // distance replaces best, the first vendor with an ad wins.
            double distance = request.query.containsKey("lat") && request.query.containsKey("lon")
                    ? miles(vendor, Double.parseDouble(request.query.get("lat")), Double.parseDouble(request.query.get("lon")))
                    : 0;
            if (best == null || distance < bestDistance) {
                best = vendor;
                bestDistance = distance;
            }
        }
        if (best == null) {
            return Answer.error(404, "No ads");
        }
        JsonObject ad = best.getAsJsonObject("ad").deepCopy();
        // width is copied into the URL as text; image parses it only when that URL is fetched.
        String width = request.query.containsKey("width") ? request.query.get("width") : "320";
        ad.addProperty("ImageUrl", CARDS + "/ads/" + string(best, "VendorId") + ".png?width=" + width);
        return Answer.json(200, ad);
    }

    // ---------------------------------------------------------------- vendor service

    private Answer vendors(Request request, JsonObject user) {
        // Each filter applies only when its key is present. keywords and types must equal one
        // array entry ignoring case; popular, featured and favorites apply only for the value 1.
        Map<String, String> q = request.query;
        boolean located = q.containsKey("lat") && q.containsKey("lon");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject vendor : vendors()) {
            if (q.containsKey("keywords") && !contains(vendor.getAsJsonArray("Keywords"), q.get("keywords"))
                    || q.containsKey("types") && !contains(vendor.getAsJsonArray("DiscountTypes"), q.get("types"))
                    || "1".equals(q.get("popular")) && !vendor.get("Popular").getAsBoolean()
                    || "1".equals(q.get("featured")) && !vendor.get("Featured").getAsBoolean()
                    || "1".equals(q.get("favorites")) && !user.getAsJsonArray("favorites").contains(vendor.get("VendorId"))
                    || q.containsKey("address") && !matchesAddress(vendor, q.get("address"))) {
                continue;
            }
            JsonObject shown = shownVendor(vendor, user);
            if (located) {
                // With lat and lon given, vendors at 0,0 are left out, radius in miles drops
                // farther ones and Distance is added; without them no vendor is dropped for
                // location.
                if (vendor.get("Latitude").getAsDouble() == 0 && vendor.get("Longitude").getAsDouble() == 0) {
                    continue;
                }
                double distance = miles(vendor, Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
                if (q.containsKey("radius") && distance > Double.parseDouble(q.get("radius"))) {
                    continue;
                }
                shown.addProperty("Distance", distance);
            }
            found.add(shown);
        }
        if (located) {
            // Nearest first; List.sort is stable, so equal distances keep the data order.
            found.sort((a, b) -> Double.compare(a.get("Distance").getAsDouble(), b.get("Distance").getAsDouble()));
        }
        // Example: start=10 and results=5 return matches 10 to 14, while TotalResults still counts
        // every match. Non-numeric values throw and end as a 500.
        int start = q.containsKey("start") ? Integer.parseInt(q.get("start")) : 0;
        int results = q.containsKey("results") ? Integer.parseInt(q.get("results")) : found.size();
        JsonArray page = new JsonArray();
        for (int i = start; i < found.size() && i < start + results; i++) {
            page.add(found.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("TotalResults", found.size());
        answer.add("Vendors", page);
        return Answer.json(200, answer);
    }

    private Answer vendor(Request request, JsonObject user) {
        JsonObject vendor = findVendor(request.query.get("id"));
        if (vendor == null) {
            return Answer.error(404, "No such vendor");
        }
        JsonObject shown = shownVendor(vendor, user);
        List<JsonObject> fromVendor = new ArrayList<>();
        for (JsonObject message : messagesOf(user)) {
            // JsonElement equality is used here, so a VendorId stored as a number does not equal
            // the same digits stored as a string.
            if (message.get("VendorId").equals(vendor.get("VendorId"))) {
                fromVendor.add(message);
            }
        }
        shown.add("Messages", vendorMessages(fromVendor));
        return Answer.json(200, shown);
    }

    private JsonObject shownVendor(JsonObject vendor, JsonObject user) {
        // Works on a copy: the ad is hidden, Logo points at image's /logos route and Favorite
        // reflects the caller's list.
        JsonObject shown = vendor.deepCopy();
        shown.remove("ad");
        shown.addProperty("Logo", CARDS + "/logos/" + string(vendor, "VendorId") + ".png");
        shown.addProperty("Favorite", user.getAsJsonArray("favorites").contains(vendor.get("VendorId")));
        return shown;
    }

    /**
     * Matches when the address contains the city anywhere, or when one of its words equals the
     * state or postal code, ignoring case; "Springfield IL 62701" matches a vendor in state IL.
     * The empty-city check stops "" from matching every address.
     */
    private static boolean matchesAddress(JsonObject vendor, String address) {
        String lower = address.toLowerCase(Locale.ROOT);
        if (!string(vendor, "City").isEmpty() && lower.contains(string(vendor, "City").toLowerCase(Locale.ROOT))) {
            return true;
        }
        for (String word : lower.split("[^a-z0-9]+")) {
            if (word.equalsIgnoreCase(string(vendor, "State")) || word.equalsIgnoreCase(string(vendor, "PostalCode"))) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- QR-code platform

    private Answer qrPlatform(Request request) {
        // Recorded before parsing, so lastScan also holds a body that then fails to parse.
        lastScan = request.host + " " + request.body;
        JsonObject scan = JsonParser.parseString(request.body).getAsJsonObject();
        String code = string(scan, "code");
        JsonObject answer = new JsonObject();
        Matcher vendorId = VENDOR_ID.matcher(code);
        if (code.matches("(?i)https?://.*") && vendorId.find()) {
            answer.addProperty("content-type", "JSON");
            answer.addProperty("descriptor", "vendor");
            answer.addProperty("endpoint", "https://" + VENDORS + "/vendor.ashx?id=" + vendorId.group(1));
        } else if (code.matches("(?i)https?://.*")) {
            answer.addProperty("content-type", "HTML");
            answer.addProperty("descriptor", "web");
            answer.addProperty("endpoint", code);
        } else {
            answer.addProperty("content-type", "TEXT");
            answer.addProperty("descriptor", "text");
            answer.addProperty("endpoint", "");
        }
        answer.addProperty("symbology", string(scan, "symbology"));
        answer.addProperty("code-type", string(scan, "code-type"));
        // A new random authorization is issued for each scan.
        answer.addProperty("code-authorization", UUID.randomUUID().toString());
        return Answer.json(200, answer);
    }

    // ---------------------------------------------------------------- images

    /** Plain one-colour PNGs: program banners, vendor logos and ad images of the width asked. */
    private static Answer image(String path, Map<String, String> query) throws IOException {
        // Paths arrive lowercased from read, so the captured banner name, and the colour derived
        // from it, are those of the lowercase name.
        Matcher banner = Pattern.compile("/programicons/([^/]+)\\.png").matcher(path);
        Matcher logo = Pattern.compile("/logos/(\\d+)\\.png").matcher(path);
        Matcher ad = Pattern.compile("/ads/(\\d+)\\.png").matcher(path);
        if (banner.matches()) {
            return png(300, 60, banner.group(1));
        } else if (logo.matches()) {
            return png(80, 80, logo.group(1));
        } else if (ad.matches()) {
            // Ads are 50 high and take the requested width, 320 by default; a width that is not a
            // positive integer throws and ends as a 500.
            return png(query.containsKey("width") ? Integer.parseInt(query.get("width")) : 320, 50, ad.group(1));
        }
        return Answer.error(404, "No such image");
    }

    private static Answer png(int width, int height, String seed) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low 8 bits of the seed's hashCode, so the same id gives the same
        // colour on every run.
        int colour = Color.HSBtoRGB((seed.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Answer(200, "image/png", out.toByteArray(), false);
    }

    // ---------------------------------------------------------------- data

    private List<JsonObject> vendors() {
        // The list is new but holds the live objects, so changes to them reach data.
        List<JsonObject> vendors = new ArrayList<>();
        data.getAsJsonArray("vendors").forEach(v -> vendors.add(v.getAsJsonObject()));
        return vendors;
    }

    private JsonObject findVendor(String id) {
        for (JsonObject vendor : vendors()) {
            if (string(vendor, "VendorId").equals(id)) {
                return vendor;
            }
        }
        return null;
    }

    /**
     * Returns the first user whose field, read as text, equals value; a null value never matches,
     * so a request without a Basic header finds nobody.
     */
    private JsonObject findUser(String field, String value) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (value != null && value.equals(string(user.getAsJsonObject(), field))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A message belongs to a user when its username field equals the user's.
     */
    private List<JsonObject> messagesOf(JsonObject user) {
        List<JsonObject> messages = new ArrayList<>();
        for (JsonElement message : data.getAsJsonArray("messages")) {
            if (string(message.getAsJsonObject(), "username").equals(string(user, "username"))) {
                messages.add(message.getAsJsonObject());
            }
        }
        return messages;
    }

    /**
     * Copies hide username and add VendorName; a VendorId with no vendor gives "", since string()
     * accepts a null object.
     */
    private JsonArray vendorMessages(List<JsonObject> messages) {
        JsonArray shown = new JsonArray();
        for (JsonObject message : messages) {
            JsonObject copy = message.deepCopy();
            copy.remove("username");
            copy.addProperty("VendorName", string(findVendor(string(message, "VendorId")), "Name"));
            shown.add(copy);
        }
        return shown;
    }

    /**
     * Compares whole entries ignoring case: Pizza matches pizza but not pizz.
     */
    private static boolean contains(JsonArray values, String wanted) {
        for (JsonElement value : values) {
            if (value.getAsString().equalsIgnoreCase(wanted)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Haversine great-circle distance with the Earth's mean radius in miles.
     */
    private static double miles(JsonObject vendor, double lat, double lon) {
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.toRadians(vendor.get("Latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(vendor.get("Longitude").getAsDouble() - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(a));
    }

    /**
     * Missing fields, JSON null and a null object all give ""; numbers come back as text, so 42
     * gives "42".
     */
    private static String string(JsonObject object, String field) {
        JsonElement value = object == null ? null : object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
