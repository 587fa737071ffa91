/*
 * Stands in for the app's own backend: the FOMobility/UniPower app web
 * services, the common device-registration service and the S3 bucket the support logs go to.
 * The app names several hosts and service roots, so requests are matched on their path tail.
 * Records: stubs/server/seed.json (WeSyncData shape plus logins), kept in memory with a change time
 * each. HTTPS key store: target/stub-keystore.p12 from stubs/server/make-keystore.sh.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static final String SEED = "stubs/server/seed.json";
    private static final String KEY_STORE = "target/stub-keystore.p12";
    private static final char[] KEY_STORE_PASSWORD = "changeit".toCharArray();
    /** The S3 bucket the support logs go to: the one the seed's config names. */
    private static String s3Bucket;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static boolean started;
    /** The server's records in the WeSyncData shape; every record changed since start has a stamp. */
    private static JsonObject data;
    private static final Map<JsonElement, Long> stamps = new IdentityHashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    /** Each field officer's employee record by code: the seed's employee and its other officers. */
    private static final Map<String, JsonObject> officers = new HashMap<>();
    /** Uploaded media ("media/ID"), built sync zips ("sync/NAME") and S3 objects ("s3/BUCKET/KEY"). */
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Map<String, String> fileTypes = new HashMap<>();
    private static final Map<String, String[]> otps = new HashMap<>();
    private static final Set<String> otpVerified = new HashSet<>();
    private static final Map<String, JsonObject> devices = new HashMap<>();
    private static long clock;
    private static long nextId = 10000;
    private static String lastOtp;
    /** The sync requests received, in order. */
    private static final List<JsonObject> syncRequests = new ArrayList<>();
    /** The requests received over plain HTTP, as "METHOD host/path", in order. */
    private static final List<String> plainRequests = new ArrayList<>();
    /** While set, every request is answered 503 (the server is down); tests that set it reset it. */
    public static volatile boolean down;

    private StubServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    public static synchronized void start() {
        if (started)
            return;
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> login : data.remove("logins").getAsJsonObject().entrySet())
                passwords.put(login.getKey(), login.getValue().getAsString());
            for (JsonElement officer : data.remove("officers").getAsJsonArray())
                officers.put(officer.getAsJsonObject().get("code").getAsString(), officer.getAsJsonObject());
            officers.put(data.getAsJsonObject("employee").get("code").getAsString(), data.getAsJsonObject("employee"));
            data.remove("_comment");
            dateBeatPlans();
            dateCases();
            s3Bucket = config("S3BucketName");
            HttpHandler handler = StubServer::handle;
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", handler);
            http.start();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEY_STORE)) {
                keyStore.load(in, KEY_STORE_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, KEY_STORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", handler);
            https.start();
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
        started = true;
        log("listening on 127.0.0.1:80 and :443");
    }

    /** The sync requests received (their bodies as sent), in order. */
    public static synchronized List<JsonObject> syncRequests() {
        return new ArrayList<>(syncRequests);
    }

    /** The requests received over plain HTTP rather than HTTPS, in order. */
    public static synchronized List<String> plainRequests() {
        return new ArrayList<>(plainRequests);
    }

    /** The last OTP sent by "SMS". */
    public static synchronized String lastOtp() {
        return lastOtp;
    }

    /** The server's records (WeSyncData shape), including what the app posted. */
    public static synchronized JsonObject data() {
        return data;
    }

    /** How many records each of the lists holds now, for takeBack. */
    public static synchronized Map<String, Integer> sizes(String... lists) {
        Map<String, Integer> sizes = new HashMap<>();
        for (String list : lists)
            sizes.put(list, data.has(list) ? data.getAsJsonArray(list).size() : 0);
        return sizes;
    }

    /** Takes back the records added to the lists since sizes(): the server is shared by all test classes. */
    public static synchronized void takeBack(Map<String, Integer> sizes) {
        sizes.forEach((list, size) -> {
            while (data.has(list) && data.getAsJsonArray(list).size() > size)
                data.getAsJsonArray(list).remove(data.getAsJsonArray(list).size() - 1);
        });
    }

    /** Adds or changes a record on the server side, as another user would; the next sync carries it. */
    public static synchronized JsonObject add(String list, JsonObject record) {
        return keep(list, record);
    }

    /** Sets a single record of the sync data (e.g. "appVersion") on the server side; the next sync carries it. */
    public static synchronized void put(String field, JsonObject record) {
        data.add(field, record);
        stamps.put(record, tick());
    }

    /** A kept file: "media/ID", "sync/NAME" or "s3/BUCKET/KEY". */
    public static synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** The names of the kept files that start with the prefix (e.g. "s3/BUCKET/"). */
    public static synchronized List<String> fileNames(String prefix) {
        List<String> names = new ArrayList<>();
        for (String name : files.keySet())
            if (name.startsWith(prefix))
                names.add(name);
        return names;
    }

    /** The device registration kept for an employee code. */
    public static synchronized JsonObject device(String employeeCode) {
        return devices.get(employeeCode);
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        List<String> seg = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/"))
            if (!s.isEmpty())
                seg.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
        Reply reply;
        synchronized (StubServer.class) {
            if (!(ex instanceof HttpsExchange))
                plainRequests.add(ex.getRequestMethod() + " " + host + ex.getRequestURI().getPath());
            try {
                reply = down ? error(503, "Service unavailable") : route(ex, host, seg, body);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = error(500, String.valueOf(e));
            }
        }
        log(ex.getRequestMethod() + " " + host + ex.getRequestURI() + " -> " + reply.code);
        for (Map.Entry<String, String> h : reply.headers.entrySet())
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
            ex.sendResponseHeaders(reply.code, -1);
        } else {
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            ex.getResponseBody().write(reply.body);
        }
        ex.close();
    }

    private static Reply route(HttpExchange ex, String host, List<String> seg, byte[] body) {
        String method = ex.getRequestMethod();
        if (host.endsWith("amazonaws.com"))
            return s3(ex, host, seg, body);
        // the service root ends in "...WebService"; the verb is the last segment that is not an argument
        int rootEnd = 0;
        while (rootEnd < seg.size() && !seg.get(rootEnd).endsWith("WebService"))
            rootEnd++;
        String root = (ex instanceof HttpsExchange ? "https://" : "http://") + host + "/"
                + String.join("/", seg.subList(0, Math.min(rootEnd + 1, seg.size())));
        int verbIndex = seg.size() - 1;
        while (verbIndex >= 0 && !VERBS.contains(seg.get(verbIndex)) && !seg.get(verbIndex).endsWith("-media"))
            verbIndex--;
        if (verbIndex < 0)
            return error(404, "Unknown resource " + ex.getRequestURI());
        String verb = seg.get(verbIndex);
        List<String> args = seg.subList(verbIndex + 1, seg.size());
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        if ((method.equals("GET") || method.equals("HEAD")) && (verb.equals("media") || verb.equals("sync-files"))) {
            String name = (verb.equals("media") ? "media/" : "sync/") + String.join("/", args);
            byte[] file = files.get(name);
            return file == null ? error(404, "No file " + name) : new Reply(200, fileTypes.get(name), file);
        }
        switch (verb) {
            case "authenticate":
                return authenticate(json(body), root);
            case "sync-data":
                return differential(Long.parseLong(query.get("lastSyncTime")), root);
            case "sync-request":
                return syncRequest(json(body));
            case "remove-crop-grown":
                return removeCropGrown(Long.parseLong(args.get(0)), Long.parseLong(args.get(1)));
            case "create-invitation":
                JsonObject invitation = json(body);
                keep("invitations", invitation);
                return new Reply(201, invitation);
            case "media":
                return profileMedia(ex, root, args, body);
            case "otp":
                return otp(args.get(0), args.get(1));
            case "verify-otp":
                return verifyOtp(args.get(0), args.get(1));
            case "set-password":
                return setPassword(json(body));
            case "reset-password":
                return resetPassword(json(body));
            case "devices":
                devices.put(seg.get(verbIndex - 1), json(body));
                return new Reply(200, json(body));
            case "plant-image":
                return plantImage(ex, query, body);
            default: // demo-, field-day-, retailer-visit-, followup-, organised-meeting-, application-, activity-, harvest-media
                List<Long> ids = keepParts(ex, body);
                // a meeting's or follow-up's photos are kept on its record
                JsonObject owner = MEDIA_OWNERS.containsKey(verb) ? find(array(MEDIA_OWNERS.get(verb)), Long.parseLong(args.get(0))) : null;
                if (owner != null) {
                    JsonArray mediaIds = new JsonArray();
                    ids.forEach(mediaIds::add);
                    owner.add("mediaIds", mediaIds);
                }
                JsonObject media = new JsonObject();
                media.addProperty("id", ids.isEmpty() ? null : ids.get(0));
                media.addProperty(args.size() > 1 && args.get(1).equals("false") ? "mediaUrl" : "imageUrl",
                        ids.isEmpty() ? null : root + "/media/" + ids.get(0));
                return new Reply(201, media);
        }
    }

    /** The list of the records whose photos each media verb takes. */
    private static final Map<String, String> MEDIA_OWNERS = Map.of("demo-media", "demos", "followup-media", "followUps",
            "field-day-media", "fieldDays", "retailer-visit-media", "retailerOneToOnes", "organised-meeting-media", "organisedMeetings");

    private static final Set<String> VERBS = Set.of("authenticate", "sync-data", "sync-files", "sync-request",
            "remove-crop-grown", "create-invitation", "media", "otp", "verify-otp", "set-password",
            "reset-password", "devices", "plant-image");

    // authenticate
    private static Reply authenticate(JsonObject login, String root) {
        String user = str(login, "username");
        if (user == null || !String.valueOf(passwords.get(user)).equals(str(login, "password")))
            return error(401, "Invalid user name or password");
        JsonObject sync = data.deepCopy();
        sync.add("employee", officers.get(user).deepCopy());
        sync.addProperty("syncTime", tick());
        JsonObject response = new JsonObject();
        response.addProperty("jwToken", UUID.randomUUID().toString());
        response.addProperty("zippedFilePath", zip(root, sync));
        return new Reply(200, response);
    }

    // sync-data: only the records changed after lastSyncTime; the app's own invitations are not sent back
    private static Reply differential(long lastSyncTime, String root) {
        JsonObject diff = new JsonObject();
        diff.addProperty("group", data.get("group").getAsString());
        JsonElement self = data.getAsJsonObject("employee").get("id");
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (e.getValue().isJsonArray()) {
                JsonArray changed = new JsonArray();
                for (JsonElement record : e.getValue().getAsJsonArray())
                    if (stamps.getOrDefault(record, 0L) > lastSyncTime
                            && !(e.getKey().equals("invitations") && self.equals(record.getAsJsonObject().get("employeeId"))))
                        changed.add(record);
                if (changed.size() > 0)
                    diff.add(e.getKey(), changed);
            } else if (stamps.getOrDefault(e.getValue(), 0L) > lastSyncTime) {
                diff.add(e.getKey(), e.getValue());
            }
        }
        diff.addProperty("syncTime", tick());
        JsonObject response = new JsonObject();
        response.addProperty("zippedFilePath", zip(root, diff));
        return new Reply(200, response);
    }

    // sync-request: keeps every posted entity, gives it an id and a version, and echoes the request
    private static Reply syncRequest(JsonObject request) {
        syncRequests.add(request.deepCopy());
        for (Map.Entry<String, JsonElement> e : request.entrySet()) {
            if (!e.getValue().isJsonArray())
                continue;
            for (JsonElement item : e.getValue().getAsJsonArray()) {
                JsonObject record = item.getAsJsonObject();
                if (e.getKey().equals("cases") && record.has("uniCaseAction")) {
                    JsonObject action = record.getAsJsonObject("uniCaseAction").deepCopy();
                    action.add("caseID", record.get("id"));
                    remove(array("caseActions"), record.get("id"), "caseID");
                    keep("caseActions", action);
                }
                if (e.getKey().equals("pronutrivaFarmer") && record.has("retailer") && !record.getAsJsonObject("retailer").has("retailerId"))
                    record.getAsJsonObject("retailer").add("retailerId", record.getAsJsonObject("retailer").get("id"));
                // the sowing date comes as yyyy-MM-dd; the server keeps a date, which its sync gives in its timestamp form
                if (e.getKey().equals("pronutrivaFarmer") && record.has("cropSowingDate") && record.get("cropSowingDate").getAsString().matches("\\d{4}-\\d{2}-\\d{2}"))
                    record.addProperty("cropSowingDate", java.time.LocalDate.parse(record.get("cropSowingDate").getAsString()).atStartOfDay()
                            .format(java.time.format.DateTimeFormatter.ofPattern("MMM dd, yyyy hh:mm:ss a", java.util.Locale.ENGLISH)));
                materialIds(record);
                keep(e.getKey().equals("pronutrivaFarmer") ? "pronutrivaFarmerTO" : e.getKey(), record);
                if (e.getKey().equals("demos") || e.getKey().equals("followUps"))
                    keepOnDemo(e.getKey(), record);
            }
        }
        return new Reply(201, request);
    }

    /** The sync gives a demo with its follow-ups: a demo starts with none, and each follow-up is kept on its demo too. */
    private static void keepOnDemo(String list, JsonObject record) {
        JsonObject kept = find(array(list), record.get("id").getAsLong());
        JsonObject demo = list.equals("demos") ? kept : kept.has("demo") ? find(array("demos"), kept.getAsJsonObject("demo").get("id").getAsLong()) : null;
        if (demo != null && !demo.has("followUps"))
            demo.add("followUps", new JsonArray());
        if (demo != null && demo != kept && !demo.getAsJsonArray("followUps").contains(kept))
            demo.getAsJsonArray("followUps").add(kept);
    }

    /** The app names a product by its material code; the server keeps (and syncs back) its material group's id too. */
    private static void materialIds(JsonElement element) {
        if (element.isJsonArray())
            element.getAsJsonArray().forEach(StubServer::materialIds);
        if (!element.isJsonObject())
            return;
        JsonObject object = element.getAsJsonObject();
        if (object.has("materialCode") && !object.has("id"))
            for (JsonElement material : array("materialGroups"))
                if (material.getAsJsonObject().get("materialCode").equals(object.get("materialCode")))
                    object.add("id", material.getAsJsonObject().get("id"));
        object.entrySet().forEach(e -> materialIds(e.getValue()));
    }

    // crop grown removed
    private static Reply removeCropGrown(long farmerId, long cropId) {
        JsonObject farmer = find(array("farmerList"), farmerId);
        if (farmer == null || !farmer.has("cropGrowns"))
            return error(404, "No crop " + cropId + " grown by farmer " + farmerId);
        JsonArray grown = farmer.getAsJsonArray("cropGrowns");
        for (int i = 0; i < grown.size(); i++) {
            JsonObject cropGrown = grown.get(i).getAsJsonObject();
            if (cropGrown.getAsJsonObject("crop").get("id").getAsLong() == cropId) {
                grown.remove(i);
                JsonObject change = new JsonObject();
                change.addProperty("id", farmerId);
                keep("farmerList", change);
                return new Reply(201, cropGrown);
            }
        }
        return error(404, "No crop " + cropId + " grown by farmer " + farmerId);
    }

    // media: farmer photo and employee photo (under the UniPowerAppWebService root)
    private static Reply profileMedia(HttpExchange ex, String root, List<String> args, byte[] body) {
        List<Long> ids = keepParts(ex, body);
        if (ids.isEmpty())
            return error(400, "No image");
        long id = Long.parseLong(args.get(0));
        JsonObject owner = root.endsWith("UniPowerAppWebService") ? data.getAsJsonObject("employee") : find(array("farmerList"), id);
        if (owner == null)
            return error(404, "No farmer " + id);
        JsonObject media = new JsonObject();
        media.addProperty("profilePicMediaId", ids.get(0));
        media.addProperty("thumbMediaId", ids.get(0));
        for (Map.Entry<String, JsonElement> e : media.entrySet())
            owner.add(e.getKey(), e.getValue());
        stamps.put(owner, tick());
        return new Reply(201, media);
    }

    // otp: the OTP goes to the server's log, standing in for the SMS
    private static Reply otp(String employeeCode, String mobile) {
        JsonObject employee = officers.get(employeeCode);
        boolean known = false;
        for (JsonElement contact : employee == null ? new JsonArray() : employee.getAsJsonArray("contacts"))
            known |= contact.getAsJsonObject().get("data").getAsString().equals(mobile);
        if (!known)
            return error(404, "No field officer " + employeeCode + " with mobile " + mobile);
        lastOtp = String.format("%06d", RANDOM.nextInt(1000000));
        otps.put(employeeCode, new String[] {mobile, lastOtp});
        log("SMS to " + mobile + ": your OTP is " + lastOtp);
        return new Reply(200, new JsonObject());
    }

    // verify-otp: "{}" when right
    private static Reply verifyOtp(String employeeCode, String otp) {
        String[] sent = otps.get(employeeCode);
        if (sent == null || !sent[1].equals(otp))
            return error(400, "OTP invalid");
        otps.remove(employeeCode);
        otpVerified.add(employeeCode);
        return new Reply(200, new JsonObject());
    }

    // new password: after a verified OTP
    private static Reply setPassword(JsonObject login) {
        String user = str(login, "username");
        if (!otpVerified.remove(user))
            return error(403, "Verify the OTP first");
        passwords.put(user, str(login, "password"));
        return new Reply(200, new JsonObject());
    }

    // reset password
    private static Reply resetPassword(JsonObject login) {
        String user = str(login, "username");
        if (user == null || !String.valueOf(passwords.get(user)).equals(str(login, "oldPassword")))
            return error(401, "Old password is wrong");
        passwords.put(user, str(login, "password"));
        JsonObject response = new JsonObject();
        response.addProperty("jwToken", UUID.randomUUID().toString());
        return new Reply(200, response);
    }

    // plant-image: a plain stand-in for the analysis: the seeded pests of the plant, with the products for each
    private static Reply plantImage(HttpExchange ex, Map<String, String> query, byte[] body) {
        keepParts(ex, body);
        JsonObject plant = find(array("plantixPlants"), Long.parseLong(query.get("plantId")));
        JsonArray results = new JsonArray();
        int probability = 90;
        for (JsonElement pestId : plant == null ? new JsonArray() : plant.getAsJsonArray("pestIds")) {
            JsonObject seeded = find(array("pests"), pestId.getAsLong());
            JsonObject pest = new JsonObject();
            pest.add("id", seeded.get("id"));
            pest.add("name", seeded.get("name"));
            pest.add("scientificName", seeded.get("scientificName"));
            JsonArray products = new JsonArray();
            for (JsonElement product : array("materialGroups"))
                if (seeded.getAsJsonArray("productCodes").contains(product.getAsJsonObject().get("materialCode")))
                    products.add(product);
            JsonObject result = new JsonObject();
            result.add("plantixPest", pest);
            result.addProperty("probability", probability);
            result.add("uplProducts", products);
            results.add(result);
            probability -= 20;
        }
        JsonObject analysis = new JsonObject();
        analysis.addProperty("employeeCode", query.get("employeeCode"));
        analysis.addProperty("geographyCode", query.get("geographyCode"));
        analysis.add("analysisResults", results);
        return new Reply(200, analysis);
    }

    // S3 PutObject, virtual-hosted (BUCKET.s3...) or path style; aws-chunked bodies are decoded.
    // The SDK first asks for the bucket's region with a HEAD; the bucket is in the configured region.
    // Any bucket but the seed's answers NoSuchBucket.
    private static Reply s3(HttpExchange ex, String host, List<String> seg, byte[] body) {
        String bucket = host.contains(".s3") ? host.substring(0, host.indexOf(".s3")) : seg.isEmpty() ? "" : seg.get(0);
        if (!bucket.equals(s3Bucket))
            return new Reply(404, "application/xml", ("<Error><Code>NoSuchBucket</Code><BucketName>" + bucket
                    + "</BucketName></Error>").getBytes(StandardCharsets.UTF_8));
        Reply reply = new Reply(200, "application/xml", new byte[0]);
        // A HEAD on any path in the configured bucket answers 200 with the region header, whether
        // or not an object is stored under that key, unlike S3, which answers 404 for a missing
        // object.
        if (ex.getRequestMethod().equals("HEAD")) {
            reply.headers.put("x-amz-bucket-region", config("S3RegionName"));
            return reply;
        }
        // Every method but HEAD and PUT gets 501 NotImplemented here, while S3 also serves GET,
        // DELETE and the rest; a stored object can only be read back through StubServer.file or
        // fileNames.
        if (!ex.getRequestMethod().equals("PUT"))
            return new Reply(501, "application/xml", "<Error><Code>NotImplemented</Code></Error>".getBytes(StandardCharsets.UTF_8));
        // Neither the Authorization header nor the aws-chunked chunk signatures are checked,
        // unlike S3, which rejects a request whose signature does not match.
        String sha = String.valueOf(ex.getRequestHeaders().getFirst("x-amz-content-sha256"));
        if (sha.startsWith("STREAMING")) {
            String latin1Body = new String(body, StandardCharsets.ISO_8859_1);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0, size; (size = Integer.parseInt(latin1Body.substring(i, latin1Body.indexOf(';', i)), 16)) > 0; i += size + 2) {
                i = latin1Body.indexOf("\r\n", i) + 2;
                out.write(body, i, size);
            }
            body = out.toByteArray();
        }
        // The key is rebuilt from the URL-decoded, non-empty path segments, so a doubled or
        // trailing slash is lost, unlike S3, which keeps a key exactly as sent.
        String key = String.join("/", host.contains(".s3") ? seg : seg.subList(1, seg.size()));
        files.put("s3/" + bucket + "/" + key, body);
        fileTypes.put("s3/" + bucket + "/" + key, ex.getRequestHeaders().getFirst("Content-Type"));
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body))
                md5.append(String.format("%02x", b));
            reply.headers.put("ETag", "\"" + md5 + "\"");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    /** Adds a new record (id and version 1) or merges the fields sent into the record with that id. */
    private static JsonObject keep(String list, JsonObject record) {
        JsonElement id = record.get("id");
        boolean fresh = id == null || id.isJsonNull() || id.getAsLong() == 0;
        JsonObject kept = fresh ? null : find(array(list), id.getAsLong());
        if (kept == null) {
            if (fresh)
                record.addProperty("id", nextId++);
            record.addProperty("version", 1);
            kept = record.deepCopy();
            array(list).add(kept);
        } else {
            for (Map.Entry<String, JsonElement> e : record.entrySet())
                kept.add(e.getKey(), e.getValue().deepCopy());
            kept.addProperty("version", (kept.has("version") ? kept.get("version").getAsInt() : 0) + 1);
            record.add("version", kept.get("version"));
        }
        kept.remove("requestToken");
        stamps.put(kept, tick());
        return record;
    }

    /** Keeps each multipart part as a media file; answers their ids. */
    private static List<Long> keepParts(HttpExchange ex, byte[] body) {
        List<Long> ids = new ArrayList<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String latin1Body = new String(body, StandardCharsets.ISO_8859_1);
        for (int i = latin1Body.indexOf(boundary); i >= 0 && !latin1Body.startsWith("--", i + boundary.length()); ) {
            int head = latin1Body.indexOf("\r\n\r\n", i);
            int end = latin1Body.indexOf("\r\n" + boundary, head);
            String headers = latin1Body.substring(i, head);
            long id = nextId++;
            files.put("media/" + id, latin1Body.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1));
            fileTypes.put("media/" + id, headers.matches("(?is).*content-type:\\s*([^\\r\\n]+).*")
                    ? headers.replaceFirst("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1") : "application/octet-stream");
            ids.add(id);
            i = end + 2;
        }
        return ids;
    }

    /** Builds the zip the app downloads and unzips; its last (only) entry is the WeSyncData JSON. */
    private static String zip(String root, JsonObject sync) {
        String name = "sync-" + sync.get("syncTime") + ".zip";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("sync-" + sync.get("syncTime") + ".json"));
            zip.write(sync.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.put("sync/" + name, bytes.toByteArray());
        fileTypes.put("sync/" + name, "application/zip");
        return root + "/sync-files/" + name;
    }

    /** Beat plans are for the running month: a seeded plan without dates gets this month's. */
    private static void dateBeatPlans() {
        Calendar now = Calendar.getInstance();
        for (JsonElement element : array("monthlyBeatPlans")) {
            JsonObject plan = element.getAsJsonObject();
            if (plan.has("startDate"))
                continue;
            boolean second = plan.get("fortnight").getAsInt() == 2;
            plan.addProperty("year", now.get(Calendar.YEAR));
            plan.addProperty("month", now.get(Calendar.MONTH));
            plan.add("startDate", date(second ? 16 : 1, now));
            plan.add("endDate", date(second ? now.getActualMaximum(Calendar.DAY_OF_MONTH) : 15, now));
        }
    }

    /** Cases are recent (the app lists a village's cases of the last week): a seeded case without a date is dated now. */
    private static void dateCases() {
        for (JsonElement element : array("cases"))
            if (!element.getAsJsonObject().has("creationDateSfdc"))
                element.getAsJsonObject().addProperty("creationDateSfdc", System.currentTimeMillis());
    }

    private static JsonObject date(int day, Calendar inMonth) {
        JsonObject date = new JsonObject();
        date.addProperty("date", day);
        date.addProperty("month", inMonth.get(Calendar.MONTH));
        date.addProperty("year", inMonth.get(Calendar.YEAR));
        return date;
    }

    /** A value of the seed's configList (the app's own settings the server hands out). */
    private static String config(String key) {
        for (JsonElement config : array("configList"))
            if (config.getAsJsonObject().get("key").getAsString().equals(key))
                return config.getAsJsonObject().get("value").getAsString();
        return null;
    }

    private static JsonArray array(String list) {
        if (!data.has(list))
            data.add(list, new JsonArray());
        return data.getAsJsonArray(list);
    }

    private static JsonObject find(JsonArray list, long id) {
        for (JsonElement record : list)
            if (record.getAsJsonObject().has("id") && record.getAsJsonObject().get("id").getAsLong() == id)
                return record.getAsJsonObject();
        return null;
    }

    private static void remove(JsonArray list, JsonElement value, String field) {
        for (int i = list.size() - 1; i >= 0; i--)
            if (value != null && value.equals(list.get(i).getAsJsonObject().get(field)))
                list.remove(i);
    }

    /** A strictly increasing clock, so a change is always later than the sync time sent before it. */
    private static long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    private static JsonObject json(byte[] body) {
        return body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&"))
                query.put(URLDecoder.decode(pair.replaceFirst("=.*", ""), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.replaceFirst("^[^=]*=?", ""), StandardCharsets.UTF_8));
        return query;
    }

    /** A WeError body. */
    private static Reply error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorMessage", message);
        error.addProperty("humanizedMessage", message);
        return new Reply(code, error);
    }

    private static void log(String line) {
        System.out.println("[stubserver] " + line);
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type == null ? "application/octet-stream" : type;
            this.body = body;
        }

        Reply(int code, JsonElement json) {
            this(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
