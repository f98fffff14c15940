/*
 * Unlike the AWS and Microsoft services it answers for, it checks only who a caller claims to be,
 * never what they signed. S3 calls are checked by the access key id in their Authorization header.
 * Cognito Identity compares the login token as plain text. The Azure AD token endpoint accepts the
 * e-mail of a directory account with no password. Microsoft Graph takes any token azureToken
 * issued. Every error, AWS and Microsoft ones included, goes out in the one JSON shape built in
 * handle.
 */
package io.aida.plato.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Plato backend (the server at AppConfig.baseUrl): a small HTTP server on a loopback port that
 * answers the endpoints the app calls from data held in memory. It starts from seed.json beside it (what an
 * organisation's admins would enter: the organisation with its features, the users, each feature's content), stores
 * what the app posts, issues the token of a signed-in user and checks it in the Authorization header. Codes that the
 * real server sends by e-mail or SMS (sign-up confirmation, PIN/password reset, OTP) are printed on standard output.
 * It holds several organisations, each at its own id with its own content (the seed's further organisations are laid
 * over its main one), serves the files of the folder files/ beside the seed and those the app uploads, and stands in
 * for the AWS services of the app's S3 uploads: Cognito Identity (credentials for the developer identity it issues in
 * users/{id}/cognito_identity) and S3 (objects put path-style, whole or in parts, served at their addresses). start()
 * writes a regions file for the AWS SDK that puts the SDK's S3 and Cognito Identity on this server, over HTTP, and
 * names it in the SDK's system property com.amazonaws.regions.RegionUtils.fileOverride.
 * A run's settings are an overlay laid over the seed: the file, or the name of a file in overlays/ beside the seed,
 * that the system property plato.backend.overlay names. Objects merge key by key; any other value, arrays included,
 * replaces the seed's; null removes it. In the seed and overlays, {{host}} stands for this server's host and port.
 * While the device is offline (setOffline), it closes every connection unanswered, as a server out of reach.
 */
public class BackendStandIn {

    private static final Pattern ORG_PATH = Pattern.compile("^/platforms/([^/]+)/domains/([^/]+)/organisations/([^/]+?)(/.*)?$");
    private static final Pattern TOKEN = Pattern.compile("Token token=\"U:([^:]*):([^\"]*)\"");
    private static final List<String> COUNTED = Arrays.asList("like", "unlike", "up_vote", "un_up_vote", "down_vote", "un_down_vote", "unUpVote");
    private static final Pattern AWS_KEY = Pattern.compile("^AWS4-HMAC-SHA256 Credential=([^/]+)/.*");
    private static final String REGION = "ap-southeast-1";

    private final HttpServer server;
    private final Map<String, JsonObject> organisations = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonElement>> contents = new HashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Stored> files = new HashMap<>();
    private final Map<String, String> cognitoTokens = new HashMap<>();
    private final Set<String> accessKeys = new HashSet<>();
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new HashMap<>();
    private final Map<String, JsonObject> graphTokens = new HashMap<>();
    private JsonArray directory;
    private final Random random = new Random();
    private JsonObject app;
    private Map<String, JsonElement> collections;
    private String lastCode;
    private volatile boolean offline;

    private BackendStandIn(HttpServer server) {
        this.server = server;
    }

    public static BackendStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final BackendStandIn backend = new BackendStandIn(server);
        backend.reset();
        backend.writeAwsRegions();
        server.createContext("/", exchange -> backend.handle(exchange));
        server.start();
        return backend;
    }

    /**
     * Loads the seed with the overlay that plato.backend.overlay names at this moment, and forgets what was stored.
     */
    public synchronized void reset() throws IOException {
        File seedFile = seedFile();
        JsonObject seed = read(seedFile);
        String overlay = System.getProperty("plato.backend.overlay", "");
        if (!overlay.isEmpty()) {
            merge(seed, read(new File(overlay).isFile() ? new File(overlay) : new File(seedFile.getParentFile(), "overlays/" + overlay + ".json")));
        }
        organisations.clear();
        contents.clear();
        users.clear();
        files.clear();
        cognitoTokens.clear();
        accessKeys.clear();
        uploads.clear();
        graphTokens.clear();
        directory = seed.has("azure_ad") ? seed.getAsJsonArray("azure_ad") : new JsonArray();
        lastCode = null;
        offline = false;
        JsonObject main = seed.getAsJsonObject("organisation");
        addOrganisation(main, seed.getAsJsonObject("content"));
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("organisations").entrySet()) {
            JsonObject organisation = main.deepCopy();
            merge(organisation, entry.getValue().getAsJsonObject());
            organisation.addProperty("id", entry.getKey());
            JsonElement content = organisation.remove("content");
            addOrganisation(organisation, content == null ? new JsonObject() : content.getAsJsonObject());
        }
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("id").getAsString(), user.getAsJsonObject());
        }
    }

    private void addOrganisation(JsonObject organisation, JsonObject content) {
        Map<String, JsonElement> collections = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : content.entrySet()) {
            collections.put(entry.getKey(), entry.getValue());
        }
        organisations.put(organisation.get("id").getAsString(), organisation);
        contents.put(organisation.get("id").getAsString(), collections);
    }

    // objects merge key by key; any other value replaces the one laid under it, null removes it
    private static void merge(JsonObject base, JsonObject overlay) {
        for (Map.Entry<String, JsonElement> entry : overlay.entrySet()) {
            JsonElement under = base.get(entry.getKey());
            if (entry.getValue().isJsonNull()) {
                base.remove(entry.getKey());
            } else if (under != null && under.isJsonObject() && entry.getValue().isJsonObject()) {
                merge(under.getAsJsonObject(), entry.getValue().getAsJsonObject());
            } else {
                base.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
    }

    // The AWS SDK's regions file: the region the app uses, with its S3 and Cognito Identity here, over HTTP only
    private void writeAwsRegions() throws IOException {
        File regions = File.createTempFile("aws-regions", ".xml");
        regions.deleteOnExit();
        StringBuilder xml = new StringBuilder("<XmlResponse><Regions><Region><Name>" + REGION + "</Name><Domain>amazonaws.com</Domain>");
        for (String service : Arrays.asList("s3", "cognito-identity")) {
            xml.append("<Endpoint><ServiceName>").append(service).append("</ServiceName><Http>true</Http><Https>false</Https><Hostname>")
                    .append(getHost()).append("</Hostname></Endpoint>");
        }
        xml.append("</Region></Regions></XmlResponse>");
        Files.write(regions.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", regions.getPath());
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://" + getHost();
    }

    public String getHost() {
        return "127.0.0.1:" + getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** While the device is offline, every connection to this server is closed unanswered. */
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public String getLastCode() {
        return lastCode;
    }

    private static File seedFile() {
        return new File(System.getProperty("plato.backend.seed", "stubs/io/aida/plato/backend/seed.json"));
    }

    private JsonObject read(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new JsonParser().parse(text.replace("{{host}}", getHost()).replace("{{tomorrow}}", LocalDate.now(ZoneOffset.UTC).plusDays(1).toString())).getAsJsonObject();
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (offline) {
            exchange.close();
            return;
        }
        int status = 200;
        Object body;
        try {
            synchronized (this) {
                body = answer(new Request(exchange), exchange);
            }
        } catch (Failure e) {
            // The status number goes under "error" and an AWS type under "__type", as in Cognito
            // Identity's JSON errors. S3 answers errors with an XML Error document whose Code
            // names the error. Azure AD's token endpoint puts the error name as the string value
            // of "error". Microsoft Graph sends an "error" object holding "code". So a client of
            // those services does not find its usual error fields in this body.
            status = e.status;
            body = new JsonObject();
            ((JsonObject) body).addProperty("error", status);
            if (e.type != null) {
                ((JsonObject) body).addProperty("__type", e.type);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = new JsonObject();
        }
        Stored answer = body instanceof Stored ? (Stored) body
                : new Stored("application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(status, answer.bytes.length == 0 ? -1 : answer.bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer.bytes);
        out.close();
    }

    private Object answer(Request request, HttpExchange exchange) {
        if (!request.header("X-Amz-Target").isEmpty()) {
            return cognito(request);
        }
        if (request.header("Authorization").startsWith("AWS4-HMAC-SHA256")) {
            return s3(request, exchange);
        }
        if (request.path.matches("/[^/]+/oauth2/token") && request.method.equals("POST")) {
            return azureToken(request.param("username"));
        }
        if (request.path.startsWith("/v1.0/me")) {
            return graph(request);
        }
        Matcher org = ORG_PATH.matcher(request.path);
        if (!org.matches()) {
            Stored file = request.method.equals("GET") ? findFile(exchange) : null;
            if (file == null) {
                throw new Failure(404);
            }
            return file;
        }
        app = organisations.get(org.group(3));
        collections = contents.get(org.group(3));
        if (app == null) {
            throw new Failure(404);
        }
        String rest = org.group(4) == null ? "" : org.group(4).replaceAll("^/+", "");
        return rest.isEmpty() ? translated(request.header("Accept-Language")) : route(request, rest);
    }

    // The organisation in the language asked for: the seed's translations of it (its resources ...) laid over it
    private JsonObject translated(String language) {
        JsonObject organisation = app.deepCopy();
        JsonElement translations = organisation.remove("translations");
        if (translations != null && translations.getAsJsonObject().has(language)) {
            merge(organisation, translations.getAsJsonObject().getAsJsonObject(language));
        }
        return organisation;
    }

    // A file: one the app uploaded or put in S3 (path-style, or virtual-hosted: the bucket is the host), or one of files/
    private Stored findFile(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        Stored file = files.containsKey(path) ? files.get(path) : files.get("/" + exchange.getRequestHeaders().getFirst("Host") + path);
        File onDisk = new File(seedFile().getParentFile(), path);
        if (file == null && path.startsWith("/files/") && onDisk.isFile()) {
            try {
                file = new Stored(contentType(path), Files.readAllBytes(onDisk.toPath()));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return file;
    }

    // keeps an uploaded file and answers the address that serves it; a document's is under documents/, where the app reads its name
    private String keep(String field, String name, String type, byte[] bytes) {
        String path = "/files/uploads/" + UUID.randomUUID() + (field.equals("document") ? "/documents/" : "/") + name;
        files.put(path, new Stored(type.isEmpty() ? contentType(name) : type, bytes));
        try {
            return new URI("http", getHost(), path, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    private static String contentType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }

    // Azure AD's token endpoint (the authority of an organisation's OAuthLogin): a token for an account of the directory
    // (the seed's azure_ad), for Microsoft Graph below
    private JsonObject azureToken(String email) {
        for (JsonElement account : directory) {
            // Only the account's mail is matched. Azure AD's password grant also requires the
            // account's password and refuses a wrong one with invalid_grant, while no password is
            // read or checked here.
            if (string(account.getAsJsonObject(), "mail").equalsIgnoreCase(email)) {
                String token = UUID.randomUUID().toString();
                graphTokens.put(token, account.getAsJsonObject());
                // The user's id and names are top-level fields of this answer. Azure AD's token
                // endpoint carries them as claims inside the id_token and adds token_type,
                // expires_in and a refresh token, none of which this answer has.
                JsonObject answer = new JsonObject();
                answer.addProperty("access_token", token);
                answer.add("oid", account.getAsJsonObject().get("id"));
                answer.add("given_name", account.getAsJsonObject().get("givenName"));
                answer.add("family_name", account.getAsJsonObject().get("surname"));
                answer.add("upn", account.getAsJsonObject().get("mail"));
                return answer;
            }
        }
        throw new Failure(400, "invalid_grant");
    }

    // Microsoft Graph (the address plato.graphUrl names): the account a token above was issued for, and its photo
    private Object graph(Request request) {
        // A Bearer token counts as long as azureToken issued it and reset has not cleared it.
        // These tokens are plain UUIDs with no expiry, while Microsoft Graph refuses an access
        // token once it has expired.
        JsonObject account = graphTokens.get(request.header("Authorization").replaceFirst("^Bearer ", ""));
        if (account == null) {
            throw new Failure(401, "InvalidAuthenticationToken");
        }
        // Any path under /v1.0/me/photo gives the same PNG from files/photo.png, whichever account
        // is signed in. Microsoft Graph answers /me/photo with JSON metadata and gives the image
        // bytes only at /me/photo/$value.
        if (request.path.startsWith("/v1.0/me/photo")) {
            try {
                return new Stored("image/png", Files.readAllBytes(new File(seedFile().getParentFile(), "files/photo.png").toPath()));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return account;
    }

    // Cognito Identity: credentials for a developer identity, against the token users/{id}/cognito_identity issued
    private JsonObject cognito(Request request) {
        String identity = string(request.json, "IdentityId");
        JsonObject logins = request.json.has("Logins") ? request.json.getAsJsonObject("Logins") : new JsonObject();
        // Only GetCredentialsForIdentity is served. Any other Cognito Identity operation named in
        // X-Amz-Target, GetId and GetOpenIdToken among them, answers InvalidParameterException
        // here, while Cognito Identity carries those operations out.
        if (!request.header("X-Amz-Target").endsWith(".GetCredentialsForIdentity")) {
            throw new Failure(400, "InvalidParameterException");
        }
        // The login under cognito-identity.amazonaws.com must equal, as text, the UUID issued at
        // users/{id}/cognito_identity for this identity. Cognito Identity expects an OpenID
        // Connect token it signed itself there, and checks its signature and expiry.
        if (!cognitoTokens.containsKey(identity) || !cognitoTokens.get(identity).equals(string(logins, "cognito-identity.amazonaws.com"))) {
            throw new Failure(400, "NotAuthorizedException");
        }
        String accessKey = "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
        accessKeys.add(accessKey);
        JsonObject credentials = new JsonObject();
        credentials.addProperty("AccessKeyId", accessKey);
        credentials.addProperty("SecretKey", UUID.randomUUID().toString());
        credentials.addProperty("SessionToken", UUID.randomUUID().toString());
        credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
        JsonObject result = new JsonObject();
        result.add("Credentials", credentials);
        result.addProperty("IdentityId", identity);
        return result;
    }

    // S3: objects put at /{bucket}/{key}, whole or in parts, by a client holding credentials issued above
    private Stored s3(Request request, HttpExchange exchange) {
        // Only the access key id in the Credential scope is checked against the keys cognito
        // issued. The SigV4 signature, the signed date and the session token are never verified,
        // whereas S3 refuses a request whose signature does not match with SignatureDoesNotMatch.
        Matcher key = AWS_KEY.matcher(request.header("Authorization"));
        if (!key.matches() || !accessKeys.contains(key.group(1))) {
            throw new Failure(403, "InvalidAccessKeyId");
        }
        String path = exchange.getRequestURI().getPath();
        String uploadId = request.param("uploadId");
        // unchunk unpacks a STREAMING- body and skips its chunk signatures. S3 checks each chunk's
        // signature in a chain that starts from the request signature.
        byte[] body = request.header("x-amz-content-sha256").startsWith("STREAMING-") ? unchunk(request.body) : request.body;
        // Any POST with the uploads parameter starts an upload, with no check of bucket or key.
        // S3's InitiateMultipartUploadResult also names the Bucket and Key, while this one holds
        // only the UploadId.
        if (request.method.equals("POST") && request.params.containsKey("uploads")) {
            uploadId = UUID.randomUUID().toString();
            uploads.put(uploadId, new TreeMap<>());
            return xml("InitiateMultipartUploadResult", "<UploadId>" + uploadId + "</UploadId>");
        }
        // Completing an upload joins every part put so far, in part-number order, and ignores the
        // part list in the request body. S3 builds the object only from the listed parts and
        // checks their ETags. S3 also refuses with EntityTooSmall any part but the last that is
        // under 5 MB, and neither check happens here.
        if (request.method.equals("POST") && uploads.containsKey(uploadId)) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (byte[] part : uploads.remove(uploadId).values()) {
                whole.write(part, 0, part.length);
            }
            files.put(path, new Stored(contentType(path), whole.toByteArray()));
            // Key here is the whole path, with the bucket and a leading slash. S3 gives the object
            // key alone and adds Location and Bucket. The ETag here is the MD5 of the whole
            // object, whereas S3 gives a multipart object the MD5 of its parts' MD5s, followed by
            // a dash and the part count.
            return xml("CompleteMultipartUploadResult", "<Key>" + path + "</Key><ETag>" + etag(whole.toByteArray()) + "</ETag>");
        }
        // Every method other than PUT and the two multipart POSTs gets the stored object or
        // NoSuchKey, and that includes DELETE. A DELETE leaves the object in place and returns it,
        // unlike S3, which removes it and answers 204. A DELETE with an uploadId does not abort
        // the upload either; its parts stay kept.
        if (!request.method.equals("PUT")) {
            Stored file = findFile(exchange);
            if (file == null) {
                throw new Failure(404, "NoSuchKey");
            }
            return file;
        }
        // A PUT whose uploadId is unknown or already completed is stored as a whole object at the
        // path. S3 answers such a part upload with NoSuchUpload.
        if (uploads.containsKey(uploadId)) {
            // A partNumber that is missing or not an integer throws NumberFormatException, which
            // handle answers with 500. S3 takes part numbers 1 to 10000 and answers any other with
            // a 400 InvalidArgument.
            uploads.get(uploadId).put(Integer.parseInt(request.param("partNumber")), body);
        } else {
            // Any bucket is accepted. The object is stored under /{bucket}/{key} whether or not
            // that bucket exists, where S3 answers NoSuchBucket.
            files.put(path, new Stored(request.header("Content-Type").isEmpty() ? contentType(path) : request.header("Content-Type"), body));
        }
        exchange.getResponseHeaders().set("ETag", etag(body));
        return new Stored("application/xml", new byte[0]);
    }

    private static Stored xml(String element, String content) {
        return new Stored("application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + element + ">" + content + "</" + element + ">")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static String etag(byte[] bytes) {
        try {
            return "\"" + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes))) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    // a body in aws-chunked encoding: chunks of "<hex size>;chunk-signature=<signature>\r\n<data>\r\n", the last of size 0
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            int size = Integer.parseInt(new String(body, at, lineEnd - at, StandardCharsets.ISO_8859_1).split(";")[0], 16);
            if (size == 0) {
                break;
            }
            data.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return data.toByteArray();
    }

    private JsonElement route(Request request, String rest) {
        String[] parts = rest.split("/");
        if (parts[0].equals("users")) {
            if (parts.length == 1 && request.method.equals("POST")) {
                return signIn(request, "users");
            }
            if (parts.length == 2 && !parts[1].equals("user_search") && !users.containsKey(parts[1])) {
                return signIn(request, parts[1]);
            }
            if (parts.length == 2 && parts[1].equals("user_search")) {
                return searchUsers(request.param("search"));
            }
            if (parts.length == 3 && users.containsKey(parts[1]) && parts[2].equals("cognito_identity") && request.user == users.get(parts[1])) {
                // the AWS Cognito developer identity the server would ask for, and its token for the Cognito stand-in above
                String identity = REGION + ":" + parts[1];
                if (!cognitoTokens.containsKey(identity)) {
                    cognitoTokens.put(identity, UUID.randomUUID().toString());
                }
                JsonObject token = new JsonObject();
                token.addProperty("identity_id", identity);
                token.addProperty("token", cognitoTokens.get(identity));
                return token;
            }
            if (parts.length == 3 && users.containsKey(parts[1]) && parts[2].equals("user_organisations")) {
                JsonArray joined = new JsonArray();
                for (JsonObject organisation : organisations.values()) {
                    if (organisation != app && isMember(users.get(parts[1]), organisation)) {
                        joined.add(organisation);
                    }
                }
                return joined;
            }
            if (parts.length == 3 && users.containsKey(parts[1]) && parts[2].equals("favourite_companies")) {
                JsonArray favourites = new JsonArray();
                for (JsonElement favourite : list("user_favourite_companies")) {
                    JsonObject company = find("companies", string(favourite.getAsJsonObject(), "company_id"));
                    if (company != null && string(favourite.getAsJsonObject(), "user_id").equals(parts[1])) {
                        favourites.add(decorate("companies", company));
                    }
                }
                return favourites;
            }
            if (parts.length == 4 && users.containsKey(parts[1]) && parts[2].equals("feed_items") && parts[3].equals("published")) {
                return activity(request, users.get(parts[1]));
            }
            if (parts.length == 3 && users.containsKey(parts[1]) && parts[2].equals("quizzes")) {
                // the quizzes the user has sent an attempt of
                JsonArray taken = new JsonArray();
                for (Map.Entry<String, JsonElement> entry : collections.entrySet()) {
                    if (entry.getKey().matches("feature_selections/[^/]+/quizzes/[^/]+/quiz_results") && entry.getValue().toString().contains("\"user_id\":\"" + parts[1] + "\"")) {
                        taken.add(find(entry.getKey().substring(0, entry.getKey().lastIndexOf("/quizzes/") + 8), entry.getKey().split("/")[3]));
                    }
                }
                return taken;
            }
            if (parts.length >= 2 && users.containsKey(parts[1]) && (parts.length == 2 || Arrays.asList("user", "profile", "badge").contains(parts[2]))) {
                return updateUser(request, users.get(parts[1]));
            }
        }
        if (rest.equals("push/subscribers") && request.method.equals("POST")) {
            // a device keeps one subscriber: registering again updates it
            for (JsonElement each : list(rest)) {
                if (string(each.getAsJsonObject(), "device_id").equals(request.param("device_id"))) {
                    request.params.put("identity", string(each.getAsJsonObject(), "id"));
                }
            }
            JsonObject subscriber = create(request, rest, request.user);
            System.out.println("[backend stand-in] push subscriber " + subscriber.get("id").getAsString() + " for device " + request.param("device_id") + ", user " + request.param("user_id"));
            return subscriber;
        }
        if (parts.length == 2 && parts[0].equals("sub_organisations")) {
            if (!organisations.containsKey(parts[1])) {
                throw new Failure(404);
            }
            return organisations.get(parts[1]);
        }
        if (parts.length == 2 && parts[0].equals("documents") && request.method.equals("GET")) {
            JsonArray content = new JsonArray();
            collections.values().forEach(content::add);
            JsonObject document = document(parts[1], content);
            if (document == null) {
                throw new Failure(404);
            }
            return document;
        }
        if (rest.matches("users/[^/]+/slots.*|(users/[^/]+/)?slot_requests")) {
            return slots(request, parts);
        }
        if (rest.equals("conversations")) {
            return conversations(request);
        }
        if (parts.length == 3 && parts[0].equals("users") && parts[2].equals("assign_badge") && users.containsKey(parts[1])) {
            JsonObject user = users.get(parts[1]);
            JsonObject badge = find("badges/list", request.param("badge_id"));
            if (badge == null) {
                throw new Failure(404);
            }
            if (!user.has("badges")) {
                user.add("badges", new JsonArray());
            }
            user.getAsJsonArray("badges").add(badge);
            return publicUser(user);
        }
        if (parts.length == 7 && parts[2].equals("connect") && parts[4].equals("connect_groups")) {
            return groupUsers(request, parts[1], parts[5]);
        }
        // a social post hidden (DELETE) or shown again (publish) by an admin at its tag's path; the posts live in the feature's social list
        if (rest.matches("feature_selections/[^/]+/social/[^/]+/(twitter_tags|instagram_tags)/[^/]+/(tweets|instagram_posts)/[^/]+(/publish)?")) {
            JsonObject post = find(parts[0] + "/" + parts[1] + "/social", parts[7]);
            if (post == null) {
                throw new Failure(404);
            }
            post.addProperty("is_published", !request.method.equals("DELETE"));
            return new JsonObject();
        }
        if (rest.endsWith("/my_contacts/search")) {
            return contact(request.param("q"));
        }
        if (rest.endsWith("/my_contacts/export_leads")) {
            return exportLeads(request, rest.substring(0, rest.lastIndexOf('/')));
        }
        if (rest.endsWith("/leaderboards/published")) {
            return leaderboard(request);
        }
        if (rest.endsWith("/my_notifications/published")) {
            return myNotifications(request);
        }
        // a story written in the app: a new story of the feature's blog, its author its creator
        if (rest.endsWith("/blogs/user_blog") && request.method.equals("POST")) {
            JsonObject story = create(request, rest.substring(0, rest.lastIndexOf('/')), request.user);
            story.add("creators", new JsonArray());
            story.getAsJsonArray("creators").add(story.get("user"));
            return story;
        }
        if (rest.equals("company_messages") && request.method.equals("GET")) {
            return companyMessages(request);
        }
        if (parts.length == 2 && parts[0].equals("user_favourite_companies") && request.method.equals("DELETE")) {
            // a favourite is removed by its company's id
            for (Iterator<JsonElement> it = list(parts[0]).iterator(); it.hasNext(); ) {
                JsonObject favourite = it.next().getAsJsonObject();
                if (string(favourite, "company_id").equals(parts[1]) && request.user != null && string(favourite, "user_id").equals(string(request.user, "id"))) {
                    it.remove();
                }
            }
            return new JsonObject();
        }
        if (rest.endsWith("/jobs/configuration") && collections.get(rest) != null) {
            // the job configuration tells the signed-in user whether they are one of its workers
            JsonObject configuration = collections.get(rest).getAsJsonObject().deepCopy();
            configuration.addProperty("is_worker", request.user != null && configuration.getAsJsonArray("workers").contains(request.user.get("id")));
            return configuration;
        }
        if (parts.length == 3 && parts[2].equals("jobs") && request.method.equals("POST") && request.user != null) {
            // a new job is the asking customer's and starts in the configuration's default state
            JsonObject job = create(request, rest, request.user);
            job.add("customer_id", request.user.get("id"));
            for (JsonElement state : collections.get(rest + "/configuration").getAsJsonObject().getAsJsonArray("job_states")) {
                if (string(state.getAsJsonObject(), "is_default").equals("true")) {
                    job.add("job_state", state);
                }
            }
            return job;
        }
        if (rest.endsWith("/jobs/validate_store")) {
            // how many jobs the store already has
            JsonObject validated = new JsonObject();
            int count = 0;
            for (JsonElement job : list(rest.replace("/validate_store", ""))) {
                count += string(job.getAsJsonObject(), "workforce_store_id").equals(request.param("store_id")) ? 1 : 0;
            }
            validated.addProperty("count", count);
            return validated;
        }
        if (parts.length == 5 && parts[2].equals("job_reports") && parts[4].equals("report") && request.user != null) {
            // a report template's columns for each of the signed-in user's jobs of the day, and a footer with their count and amount
            JsonObject template = withId(collections.get(parts[0] + "/" + parts[1] + "/jobs/configuration").getAsJsonObject().getAsJsonArray("job_reports"), parts[3]);
            JsonArray report = new JsonArray();
            double amount = 0;
            for (JsonElement element : list(parts[0] + "/" + parts[1] + "/jobs")) {
                JsonObject job = element.getAsJsonObject();
                String day = OffsetDateTime.parse(string(job, "time")).atZoneSameInstant(java.time.ZoneId.systemDefault()).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
                if (template != null && day.equals(request.param("date")) && Arrays.asList(string(job, "customer_id"), string(job, "worker_id")).contains(string(request.user, "id"))) {
                    JsonArray columns = new JsonArray();
                    for (JsonElement column : template.getAsJsonArray("columns")) {
                        JsonObject label = column.getAsJsonObject().deepCopy();
                        JsonElement value = job.get(string(label, "field"));
                        label.addProperty("value", value != null && value.isJsonObject() ? string(value.getAsJsonObject(), "title") : string(job, string(label, "field")));
                        columns.add(label);
                    }
                    amount += job.has("amount") ? job.get("amount").getAsDouble() : 0;
                    JsonObject row = new JsonParser().parse("{\"sections\": [{\"columns\": " + columns + "}]}").getAsJsonObject();
                    row.add("job_id", job.get("id"));
                    report.add(row);
                }
            }
            if (report.size() > 0) report.add(new JsonParser().parse("{\"is_footer\": true, \"sections\": [{\"columns\": [{\"name\": \"Jobs\", \"value\": \"" + report.size() + "\"}, {\"name\": \"Amount\", \"value\": \"" + amount + "\"}]}]}"));
            return report;
        }
        if (parts.length == 5 && parts[2].equals("jobs") && request.method.equals("POST") && find(parts[0] + "/" + parts[1] + "/jobs", parts[3]) != null) {
            // a job's notes, or a job log that moves the job to the state it carries with its fields and the customer's signature
            JsonObject job = find(parts[0] + "/" + parts[1] + "/jobs", parts[3]);
            JsonObject log = create(request, rest, request.user);
            if (parts[4].equals("notes")) {
                job.add("notes", log.get("notes"));
            } else if (parts[4].equals("job_logs")) {
                for (Map.Entry<String, JsonElement> entry : log.getAsJsonObject("job").entrySet()) {
                    job.add(entry.getKey(), entry.getValue());
                }
                JsonObject state = log.has("job_transition") ? withId(collections.get(parts[0] + "/" + parts[1] + "/jobs/configuration").getAsJsonObject()
                        .getAsJsonArray("job_states"), string(log.getAsJsonObject("job_transition"), "to_state_id")) : null;
                if (state != null) {
                    job.add("job_state", state);
                }
                if (log.has("customer_signature_url")) {
                    job.add("customer_signature_url", log.get("customer_signature_url"));
                }
            }
            return job;
        }
        return collection(request, rest, parts);
    }

    // Slots of a user (users/{owner}/slots) and the requests to meet in them, kept in slot_requests: a request's user is
    // the slot's owner, its requester the guest, who accepts it while its status is 0 (1 accepted, 2 cancelled); person
    // is the other party for the signed-in user
    private JsonElement slots(Request request, String[] parts) {
        if (request.user == null) {
            throw new Failure(401);
        }
        String me = string(request.user, "id");
        String owner = parts[0].equals("users") ? parts[1] : me;
        JsonArray slots = list("users/" + owner + "/slots");
        JsonArray answer = new JsonArray();
        String last = parts[parts.length - 1];
        if (request.method.equals("GET") && last.equals("slots")) {
            for (JsonElement slot : slots) {
                JsonObject booking = booking(string(slot.getAsJsonObject(), "id"));
                if (!request.param("can_book").equals("true") || booking == null || requester(booking).equals(me)) {
                    answer.add(slot);
                }
            }
            return answer;
        }
        if (request.method.equals("GET")) {
            for (JsonElement element : filter(list("slot_requests"), request)) {
                JsonObject slotRequest = element.getAsJsonObject();
                String with = string(slotRequest, "user_id").equals(me) ? requester(slotRequest) : requester(slotRequest).equals(me) ? string(slotRequest, "user_id") : null;
                if (with != null && !string(slotRequest, "status").equals("2") && (parts.length == 1 || with.equals(owner))) {
                    answer.add(withPerson(slotRequest, me));
                }
            }
            return answer;
        }
        if (request.method.equals("DELETE")) {
            slots.remove(find("users/" + owner + "/slots", last));
            return new JsonObject();
        }
        if (last.equals("slots")) {
            for (JsonElement each : request.json.getAsJsonArray("_json")) {
                JsonObject slot = new JsonObject();
                slot.addProperty("id", UUID.randomUUID().toString());
                slot.add("start", each.getAsJsonObject().get("start_time"));
                slot.add("end", each.getAsJsonObject().get("end_time"));
                slot.addProperty("is_booked", false);
                slots.add(slot);
                answer.add(slot);
            }
            return answer;
        }
        if (last.equals("request_slot")) {
            JsonObject slot = new JsonObject();
            slot.addProperty("id", UUID.randomUUID().toString());
            slot.add("start", request.json.get("start_time"));
            slot.add("end", request.json.get("end_time"));
            list("users/" + me + "/slots").add(slot);
            return book(slot, me, owner, 0, me);
        }
        JsonObject slot = find("users/" + owner + "/slots", parts[3]);
        if (slot == null) {
            throw new Failure(404);
        }
        if (booking(parts[3]) != null && (last.equals("invite_user") || last.equals("slot_requests"))) {
            throw new Failure(400);
        }
        if (last.equals("invite_user")) {
            return book(slot, owner, request.param("requestor_id"), 0, me);
        }
        if (last.equals("slot_requests")) {
            return book(slot, owner, me, 1, me);
        }
        JsonObject slotRequest = find("slot_requests", parts[5]);
        if (slotRequest == null || !me.equals(requester(slotRequest)) && !me.equals(string(slotRequest, "user_id"))) {
            throw new Failure(404);
        }
        slotRequest.addProperty("status", last.equals("accept") ? 1 : 2);
        slot.addProperty("is_booked", last.equals("accept"));
        return withPerson(slotRequest, me);
    }

    // a request to meet in the slot of owner with the guest; the slot is booked
    private JsonObject book(JsonObject slot, String owner, String guest, int status, String me) {
        if (!users.containsKey(guest)) {
            throw new Failure(404);
        }
        JsonObject slotRequest = new JsonObject();
        slotRequest.addProperty("id", UUID.randomUUID().toString());
        slotRequest.addProperty("slot_id", string(slot, "id"));
        slotRequest.addProperty("user_id", owner);
        slotRequest.addProperty("status", status);
        slotRequest.add("start", slot.get("start"));
        slotRequest.add("end", slot.get("end"));
        slotRequest.add("scheduled_at", slot.get("end"));
        slotRequest.add("user", publicUser(users.get(owner)));
        slotRequest.add("requester", publicUser(users.get(guest)));
        if (slot.has("location")) {
            slotRequest.add("location", slot.get("location"));
        }
        slot.addProperty("is_booked", true);
        list("slot_requests").add(slotRequest);
        return withPerson(slotRequest, me);
    }

    private JsonObject booking(String slotId) {
        for (JsonElement slotRequest : list("slot_requests")) {
            if (slotId.equals(string(slotRequest.getAsJsonObject(), "slot_id")) && !string(slotRequest.getAsJsonObject(), "status").equals("2")) {
                return slotRequest.getAsJsonObject();
            }
        }
        return null;
    }

    private static String requester(JsonObject slotRequest) {
        return string(slotRequest.getAsJsonObject("requester"), "id");
    }

    private static JsonObject withPerson(JsonObject slotRequest, String me) {
        JsonObject copy = slotRequest.deepCopy();
        copy.add("person", requester(slotRequest).equals(me) ? slotRequest.get("user") : slotRequest.get("requester"));
        return copy;
    }

    // The conversations the signed-in user is in; a post with user_id answers the one with that user, started if need be
    private JsonElement conversations(Request request) {
        if (request.user == null) {
            throw new Failure(401);
        }
        JsonArray mine = new JsonArray();
        for (JsonElement conversation : list("conversations")) {
            JsonArray members = conversation.getAsJsonObject().getAsJsonArray("users");
            if (holds(conversation.getAsJsonObject(), "users", string(request.user, "id"))
                    && (request.method.equals("GET") || members.size() == 2 && holds(conversation.getAsJsonObject(), "users", request.param("user_id")))) {
                mine.add(conversation);
            }
        }
        if (request.method.equals("GET")) {
            return mine;
        }
        if (mine.size() > 0) {
            return mine.get(0);
        }
        if (!users.containsKey(request.param("user_id"))) {
            throw new Failure(404);
        }
        JsonObject conversation = new JsonObject();
        conversation.addProperty("id", UUID.randomUUID().toString());
        conversation.addProperty("is_group", false);
        conversation.add("users", new JsonArray());
        conversation.getAsJsonArray("users").add(publicUser(request.user));
        conversation.getAsJsonArray("users").add(publicUser(users.get(request.param("user_id"))));
        list("conversations").add(conversation);
        return conversation;
    }

    // the members of the organisation in the group of a connect group, or those of them a search finds
    private JsonArray groupUsers(Request request, String featureId, String connectGroupId) {
        String group = "";
        for (JsonElement connect : list("feature_selections/" + featureId + "/connect")) {
            for (JsonElement connectGroup : connect.getAsJsonObject().getAsJsonArray("connect_groups")) {
                group = connectGroupId.equals(string(connectGroup.getAsJsonObject(), "id")) ? string(connectGroup.getAsJsonObject().getAsJsonObject("group"), "id") : group;
            }
        }
        JsonArray members = new JsonArray();
        for (JsonObject user : users.values()) {
            if (isMember(user, app) && holds(user, "groups", group)) {
                members.add(publicUser(user));
            }
        }
        return filter(members, request);
    }

    // The enquiries sent by user_id (to company_id, when given), or with my_companies=true those sent to the companies user_id owns
    private JsonArray companyMessages(Request request) {
        JsonArray messages = new JsonArray();
        for (JsonElement element : list("company_messages")) {
            JsonObject message = element.getAsJsonObject();
            JsonObject company = find("companies", string(message, "company_id"));
            String from = request.param("my_companies").equals("true") ? (company == null ? "" : string(company, "user_id")) : string(message, "user_id");
            if (from.equals(request.param("user_id")) && (request.param("company_id").isEmpty() || request.param("company_id").equals(string(message, "company_id")))) {
                JsonObject copy = decorate("company_messages", message);
                copy.add("company", company == null ? new JsonObject() : decorate("companies", company));
                messages.add(copy);
            }
        }
        return messages;
    }

    // A company with the images and documents added to it, and its rating: the mean of its reviews' ratings
    private void company(JsonObject company, String key) {
        for (String kind : Arrays.asList("gallery_items", "documents")) {
            JsonArray all = company.has(kind) ? company.getAsJsonArray(kind) : new JsonArray();
            all.addAll(list(key + "/company_" + kind));
            company.add(kind, all);
        }
        double sum = 0;
        JsonArray reviews = list(key + "/company_ratings");
        for (JsonElement review : reviews) {
            sum += number(rated(review.getAsJsonObject()), "rating");
        }
        company.addProperty("rating", reviews.size() == 0 ? 0 : sum / reviews.size());
        company.addProperty("rating_count", reviews.size());
    }

    // A review's ratings per category (posted by the categories' ids) with the categories' names, and their mean
    private JsonObject rated(JsonObject review) {
        JsonObject copy = review.deepCopy();
        JsonElement posted = review.get("company_category_ratings");
        JsonArray ratings = new JsonArray();
        double sum = 0;
        for (Map.Entry<String, JsonElement> entry : posted != null && posted.isJsonObject() ? posted.getAsJsonObject().entrySet() : new JsonObject().entrySet()) {
            JsonObject category = find("categories", entry.getKey());
            JsonObject rating = new JsonObject();
            rating.add("rating", entry.getValue());
            rating.addProperty("category_name", category == null ? "" : string(category, "name"));
            ratings.add(rating);
            sum += entry.getValue().getAsDouble();
        }
        copy.add("company_category_ratings", ratings);
        copy.addProperty("rating", ratings.size() == 0 ? 0 : sum / ratings.size());
        return copy;
    }

    // a document by id, wherever the organisation's content holds it (catalogues, sessions, companies ...)
    private static JsonObject document(String id, JsonElement element) {
        JsonArray inside = element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
        if (element.isJsonObject() && id.equals(string(element.getAsJsonObject(), "id")) && element.getAsJsonObject().has("document_url")) {
            return element.getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> entry : element.isJsonObject() ? element.getAsJsonObject().entrySet() : new JsonObject().entrySet()) {
            inside.add(entry.getValue());
        }
        for (JsonElement each : inside) {
            JsonObject found = document(id, each);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // the user whose ticket has the code scanned
    // the real server mails the signed-in user's contacts to them: the mail is printed, like the codes it sends
    private JsonArray exportLeads(Request request, String path) {
        if (request.user == null) {
            throw new Failure(401);
        }
        JsonArray leads = new JsonArray();
        for (JsonElement contact : list(path)) {
            if (string(request.user, "id").equals(string(contact.getAsJsonObject(), "user_id"))) {
                leads.add(contact);
            }
        }
        System.out.println("[backend stand-in] leads mailed to " + string(request.user, "email") + ": " + leads);
        return leads;
    }

    private JsonObject contact(String code) {
        for (JsonObject user : users.values()) {
            for (JsonElement ticket : user.has("tickets") ? user.getAsJsonArray("tickets") : new JsonArray()) {
                if (!code.isEmpty() && code.equals(string(ticket.getAsJsonObject(), "code"))) {
                    return publicUser(user);
                }
            }
        }
        throw new Failure(404);
    }

    // The organisation's members ranked by points (monthly_points for period=monthly), or their groups by the points of their members
    private JsonArray leaderboard(Request request) {
        String points = request.param("period").equals("monthly") ? "monthly_points" : "points";
        Map<String, JsonObject> ranked = new LinkedHashMap<>();
        for (JsonObject user : request.param("after").isEmpty() && request.param("before").isEmpty() ? users.values() : new ArrayList<JsonObject>()) {
            if (!isMember(user, app)) {
                continue;
            }
            if (!request.param("use_teams").equals("true")) {
                ranked.put(string(user, "id"), publicUser(user));
                continue;
            }
            for (JsonElement group : user.has("groups") ? user.getAsJsonArray("groups") : new JsonArray()) {
                String id = string(group.getAsJsonObject(), "id");
                if (!ranked.containsKey(id)) {
                    JsonObject team = new JsonObject();
                    team.addProperty("id", id);
                    team.addProperty("name", string(group.getAsJsonObject(), "name"));
                    team.addProperty("image_url", string(group.getAsJsonObject(), "image_url"));
                    team.addProperty(points, 0);
                    ranked.put(id, team);
                }
                ranked.get(id).addProperty(points, (long) (number(ranked.get(id), points) + number(user, points)));
            }
        }
        List<JsonObject> sorted = new ArrayList<>(ranked.values());
        sorted.sort(Comparator.comparingDouble(item -> -number(item, points)));
        JsonArray leaderboard = new JsonArray();
        sorted.forEach(leaderboard::add);
        return leaderboard;
    }

    // The signed-in user's feed, newest first within after/before: likes and comments on their posts, and posts by others
    private JsonArray myNotifications(Request request) {
        List<JsonObject> feed = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : request.user == null ? new ArrayList<Map.Entry<String, JsonElement>>() : new ArrayList<>(collections.entrySet())) {
            String[] path = entry.getKey().split("/");
            if (path.length != 3 || !path[0].equals("feature_selections") || !path[2].equals("posts")) {
                continue;
            }
            for (JsonElement element : list(entry.getKey())) {
                JsonObject post = element.getAsJsonObject();
                String id = string(post, "identity");
                String key = entry.getKey() + "/" + id;
                JsonObject author = post.has("user") ? post.getAsJsonObject("user") : new JsonObject();
                JsonArray commenters = new JsonArray();
                long commented = time(post);
                for (JsonElement comment : list(key + "/comments")) {
                    JsonObject commenter = comment.getAsJsonObject().getAsJsonObject("user");
                    commented = Math.max(commented, time(comment.getAsJsonObject()));
                    if (commenter != null && !commenters.contains(commenter)) {
                        commenters.add(commenter);
                    }
                }
                if (!string(author, "id").equals(string(request.user, "id"))) {
                    JsonArray posters = new JsonArray();
                    posters.add(author);
                    feed.add(notification(id + "-post", "new_post", post, path[1], "posters", posters, time(post)));
                }
                if (string(author, "id").equals(string(request.user, "id")) && list(key + "/like").size() > 0) {
                    feed.add(notification(id + "-likes", "like", post, path[1], "likers", likers(key), time(post)));
                }
                if (string(author, "id").equals(string(request.user, "id")) && commenters.size() > 0) {
                    feed.add(notification(id + "-comments", "comment", post, path[1], "commenters", commenters, commented));
                }
            }
        }
        feed.sort(Comparator.comparingLong(item -> -time(item)));
        String after = request.param("after");
        String before = request.param("before");
        String count = request.param("count");
        JsonArray page = new JsonArray();
        for (JsonObject item : feed) {
            if ((after.isEmpty() || time(item) > Long.parseLong(after)) && (before.isEmpty() || time(item) < Long.parseLong(before))
                    && (count.isEmpty() || page.size() < Integer.parseInt(count))) {
                page.add(item);
            }
        }
        return page;
    }

    // A user's activity log, newest first within after/before: their posts and the polls they answered, in any feature;
    // filters "Polls" and "Image" keep the polls, the posts with a picture
    private JsonArray activity(Request request, JsonObject user) {
        List<String> filters = request.param("filters").isEmpty() ? new ArrayList<>() : Arrays.asList(request.param("filters").split(","));
        Map<String, JsonObject> done = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : new ArrayList<>(collections.entrySet())) {
            String[] path = entry.getKey().split("/");
            for (JsonElement element : path.length == 3 && path[0].equals("feature_selections") && entry.getValue().isJsonArray() ? entry.getValue().getAsJsonArray() : new JsonArray()) {
                JsonObject item = element.getAsJsonObject();
                String type = string(item, "type");
                boolean posted = type.equals("Post") && path[2].equals("posts") && item.has("user") && string(item.getAsJsonObject("user"), "id").equals(string(user, "id"));
                boolean answered = false;
                for (JsonElement answer : type.equals("Poll") ? list("feature_selections/" + string(item, "feature_selection_id") + "/polls/" + string(item, "identity") + "/poll_answers") : new JsonArray()) {
                    answered |= string(answer.getAsJsonObject(), "user_id").equals(string(user, "id"));
                }
                boolean kept = filters.isEmpty() || (answered && filters.contains("Polls")) || (posted && filters.contains("Image") && !string(item, "image_url").isEmpty());
                if ((posted || answered) && kept) {
                    done.put(string(item, "identity"), decorate(entry.getKey(), item));
                }
            }
        }
        List<JsonObject> feed = new ArrayList<>(done.values());
        feed.sort(Comparator.comparingLong(item -> -seconds(item.get("time"))));
        JsonArray page = new JsonArray();
        for (JsonObject item : feed) {
            long time = seconds(item.get("time"));
            if ((request.param("after").isEmpty() || time > Long.parseLong(request.param("after"))) && (request.param("before").isEmpty() || time < Long.parseLong(request.param("before")))
                    && (request.param("count").isEmpty() || page.size() < Integer.parseInt(request.param("count")))) {
                page.add(item);
            }
        }
        return page;
    }

    private JsonObject notification(String id, String kind, JsonObject post, String feature, String who, JsonArray users, long time) {
        JsonObject notification = new JsonObject();
        notification.addProperty("id", id);
        notification.addProperty("kind", kind);
        notification.addProperty("text", string(post, "text"));
        notification.addProperty("time", time);
        notification.addProperty("link_url", "p" + string(app, "id") + "://" + feature + "/" + string(post, "identity"));
        notification.add(who, users);
        notification.addProperty("likes_count", list("feature_selections/" + feature + "/posts/" + string(post, "identity") + "/like").size());
        notification.addProperty("comments_count", list("feature_selections/" + feature + "/posts/" + string(post, "identity") + "/comments").size());
        return notification;
    }

    private static boolean isMember(JsonObject user, JsonObject organisation) {
        return user.has("organisation_ids") && user.getAsJsonArray("organisation_ids").contains(organisation.get("id"));
    }

    // One path for every collection: lists, items, sub-lists (comments, answers, rsvps ...) and the actions on items.
    private JsonElement collection(Request request, String rest, String[] parts) {
        String last = parts[parts.length - 1];
        String parent = rest.contains("/") ? rest.substring(0, rest.lastIndexOf('/')) : "";
        // what the organisation keeps as one object (a configuration, a home screen ...) answers as it is
        if (request.method.equals("GET") && collections.containsKey(rest) && collections.get(rest).isJsonObject()) {
            return collections.get(rest);
        }
        if (request.method.equals("GET") && (last.equals("published") || last.equals("drafts"))) {
            return page(parent, last.equals("published"), request);
        }
        if (request.method.equals("GET")) {
            boolean listed = collections.containsKey(parent) && list(parent).size() > 0;
            JsonObject item = find(parent, last);
            if (item != null) {
                return decorate(parent, item);
            }
            if (last.equals("likes")) {
                return likers(parent);
            }
            // an item that a list held here does not hold is unknown
            if (listed && !collections.containsKey(rest)) {
                throw new Failure(404);
            }
            JsonArray all = new JsonArray();
            for (JsonElement element : filter(list(rest), request)) {
                all.add(decorate(rest, element.getAsJsonObject()));
            }
            return all;
        }
        if (request.method.equals("DELETE")) {
            JsonObject item = find(parent, last);
            list(parent).remove(item);
            return new JsonObject();
        }
        if (request.method.equals("PUT") || find(parent, last) != null) {
            JsonObject item = find(parent, last);
            if (item == null) {
                throw new Failure(404);
            }
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                put(item, param.getKey(), param.getValue());
            }
            if (parent.equals("companies")) {
                // the categories chosen by their ids
                JsonArray categories = new JsonArray();
                for (JsonElement id : item.has("category_ids[]") ? item.remove("category_ids[]").getAsJsonArray() : new JsonArray()) {
                    categories.add(find("categories", id.getAsString()));
                }
                item.add("categories", categories);
            }
            return decorate(parent, item);
        }
        if (COUNTED.contains(last)) {
            if (request.user == null) {
                throw new Failure(401);
            }
            String id = request.user.get("id").getAsString();
            JsonArray votes = list(parent + "/" + last.replace("un_", "").replace("unlike", "like").replace("unUpVote", "like"));
            votes.remove(new JsonPrimitive(id));
            if (!last.startsWith("un")) {
                votes.add(id);
            }
            // a user's up-vote takes the place of their down-vote, and the other way round
            if (last.equals("up_vote") || last.equals("down_vote")) {
                list(parent + "/" + (last.equals("up_vote") ? "down_vote" : "up_vote")).remove(new JsonPrimitive(id));
            }
            return acted(parent);
        }
        if (last.equals("publish")) {
            JsonObject item = find(parent.substring(0, parent.lastIndexOf('/')), parent.substring(parent.lastIndexOf('/') + 1));
            if (item != null) {
                item.addProperty("is_published", true);
            }
            return new JsonObject();
        }
        if (last.equals("comment")) {
            create(request, parent + "/comments", request.user);
            return acted(parent);
        }
        // an organiser's notification, created and published at once
        if (last.equals("crublish")) {
            JsonObject notification = create(request, parent, request.user);
            notification.addProperty("type", "Notification");
            notification.addProperty("is_published", true);
            return notification;
        }
        JsonObject created = create(request, rest, request.user);
        if (rest.endsWith("/posts")) {
            created.addProperty("type", "Post");
            created.addProperty("feature_selection_id", parts[1]);
        }
        // a vote answers with the poll's options and their votes counted (a timeline's polls are among its items)
        if (last.equals("poll_answers")) {
            String polls = parent.substring(0, parent.lastIndexOf('/'));
            JsonObject poll = find(polls, parts[parts.length - 2]);
            return decorate(polls, poll != null ? poll : find(polls.replace("/polls", "/timeline_items"), parts[parts.length - 2])).get("poll_options");
        }
        // a session's questions answer with the whole list
        return last.equals("questions") ? list(rest) : created;
    }

    private JsonObject create(Request request, String path, JsonObject author) {
        JsonObject item = new JsonObject();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            put(item, param.getKey(), param.getValue());
        }
        for (Map.Entry<String, JsonElement> entry : request.json.entrySet()) {
            item.add(entry.getKey(), entry.getValue());
        }
        String id = item.has("identity") && !item.get("identity").getAsString().isEmpty() ? item.get("identity").getAsString() : UUID.randomUUID().toString();
        item.addProperty("id", id);
        item.addProperty("identity", id);
        item.addProperty("time", System.currentTimeMillis() / 1000);
        item.add("updated_time", item.get("time"));
        if (author != null) {
            // an item about another person (a contact) keeps that person
            if (!item.has("user") || !item.get("user").isJsonObject()) {
                item.add("user", publicUser(author));
            }
            item.addProperty("user_id", author.get("id").getAsString());
        }
        JsonArray list = list(path);
        JsonObject previous = find(path, id);
        if (previous != null) {
            list.remove(previous);
        }
        // one answer or RSVP per user, one attendance and its telemetry per user a day (item_id is the day), one contact per person
        // for a user: the newer replaces the older
        boolean onePerUser = path.endsWith("/poll_answers") || path.endsWith("/rsvps");
        boolean onePerDay = path.endsWith("/attendances") || path.endsWith("/attendance_telemetries");
        boolean onePerPerson = path.endsWith("/my_contacts");
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            JsonObject other = it.next().getAsJsonObject();
            if (author != null && (onePerUser || onePerDay && string(other, "item_id").equals(string(item, "item_id"))
                    || onePerPerson && holds(other, "user", string(item.getAsJsonObject("user"), "id"))) && other.has("user_id")
                    && other.get("user_id").getAsString().equals(author.get("id").getAsString())) {
                it.remove();
            }
        }
        JsonArray updated = new JsonArray();
        updated.add(item);
        updated.addAll(list);
        collections.put(path, updated);
        return item;
    }

    // The item liked, voted on or commented on, with its new counts; a comment is looked up among its feature's comments
    private JsonObject acted(String path) {
        String parent = path.substring(0, path.lastIndexOf('/'));
        String id = path.substring(path.lastIndexOf('/') + 1);
        JsonObject item = find(parent, id);
        for (Map.Entry<String, JsonElement> entry : collections.entrySet()) {
            if (item == null && parent.endsWith("/comments") && entry.getKey().startsWith(parent.replace("/comments", "/")) && entry.getKey().endsWith("/comments")) {
                item = find(entry.getKey(), id);
            }
        }
        return item == null ? new JsonObject() : decorate(parent, item);
    }

    private JsonArray list(String path) {
        JsonElement list = collections.get(path);
        if (list == null) {
            list = new JsonArray();
            collections.put(path, list);
        }
        return list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
    }

    private JsonObject find(String path, String id) {
        for (JsonElement element : list(path)) {
            JsonObject item = element.getAsJsonObject();
            if (id.equals(string(item, "id")) || id.equals(string(item, "identity"))) {
                return item;
            }
        }
        if (path.endsWith("/timeline_items")) {
            return find(path.replace("/timeline_items", "/posts"), id);
        }
        return null;
    }

    // The list with the feature's posts in a timeline, newest first, within after/before, at most count items.
    private JsonElement page(String path, boolean published, Request request) {
        if (collections.containsKey(path) && collections.get(path).isJsonObject()) {
            return collections.get(path);
        }
        JsonArray all = new JsonArray();
        all.addAll(list(path));
        if (path.endsWith("/timeline_items")) {
            all.addAll(list(path.replace("/timeline_items", "/posts")));
            // the organisation's notifications and the polls of its Polls features reach its timelines once published
            all.addAll(list("notifications"));
            for (Map.Entry<String, JsonElement> entry : collections.entrySet()) {
                if (entry.getKey().matches("feature_selections/[^/]+/polls") && entry.getValue().isJsonArray() && holds(app, "features", entry.getKey().split("/")[1])) {
                    all.addAll(entry.getValue().getAsJsonArray());
                }
            }
        }
        List<JsonElement> sorted = new ArrayList<>();
        for (JsonElement element : filter(all, request)) {
            sorted.add(element);
        }
        sorted.sort(Comparator.comparingLong(element -> -time(element.getAsJsonObject())));
        String after = request.param("after");
        String before = request.param("before");
        String count = request.param("count");
        // a worker's jobs are listed in the order of their time: the next page holds the jobs from the cursor (the last job's time and
        // a second) on; a customer's page back in time as other lists do
        boolean jobs = path.endsWith("/jobs");
        boolean onward = jobs && request.param("service_provider").equals("true");
        JsonArray page = new JsonArray();
        for (JsonElement element : sorted) {
            JsonObject item = element.getAsJsonObject();
            long time = jobs ? seconds(item.get("time")) : time(item);
            boolean isPublished = !item.has("is_published") || item.get("is_published").getAsBoolean();
            if (isPublished == published && (after.isEmpty() || time > Long.parseLong(after))
                    && (before.isEmpty() || (onward ? time >= Long.parseLong(before) : time < Long.parseLong(before)))
                    && (count.isEmpty() || page.size() < Integer.parseInt(count))) {
                page.add(decorate(path, item));
            }
        }
        return page;
    }

    // The items the query asks for: by a search text, a time range, a distance, the signed-in worker's jobs, or the value
    // of a key the items hold (the key itself, its object without "_id", or its plural holding the id)
    private JsonArray filter(JsonArray items, Request request) {
        JsonArray kept = new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            boolean keep = true;
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                String value = param.getValue();
                switch (param.getKey()) {
                    case "search":
                    case "name":
                    case "q":
                        keep &= (string(item, "first_name") + " " + string(item, "last_name") + " " + string(item, "name") + " " + string(item, "title")
                                + " " + string(item, "email")).toLowerCase().contains(value.toLowerCase());
                        break;
                    case "start_time":
                        keep &= value.isEmpty() || seconds(item.has("start") ? item.get("start") : item.get("start_time")) >= Long.parseLong(value);
                        break;
                    case "end_time":
                        keep &= value.isEmpty() || seconds(item.has("start") ? item.get("start") : item.get("start_time")) <= Long.parseLong(value);
                        break;
                    case "radius":
                        keep &= value.isEmpty() || request.param("lat").isEmpty() || kilometres(item, request) <= Double.parseDouble(value);
                        break;
                    case "service_provider":
                        keep &= !value.equals("true") || request.user != null && string(request.user, "id").equals(string(item, "worker_id"));
                        break;
                    case "is_published":
                        keep &= value.equals(item.has("is_published") ? string(item, "is_published") : "true");
                        break;
                    case "after":
                    case "before":
                    case "count":
                    case "lat":
                    case "lng":
                    case "device_id":
                        break;
                    default:
                        keep &= value.isEmpty() || !knows(items, param.getKey()) || holds(item, param.getKey(), value);
                }
            }
            if (keep) {
                kept.add(item);
            }
        }
        return kept;
    }

    private static boolean knows(JsonArray items, String key) {
        for (JsonElement item : items) {
            if (held(item.getAsJsonObject(), key) != null) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject withId(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (string(item.getAsJsonObject(), "id").equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonElement held(JsonObject item, String key) {
        String plural = key.endsWith("y") ? key.substring(0, key.length() - 1) + "ies" : key + "s";
        return item.has(key) ? item.get(key) : item.has(key.replaceAll("_id$", "")) ? item.get(key.replaceAll("_id$", "")) : item.get(plural);
    }

    private static boolean holds(JsonObject item, String key, String value) {
        JsonElement held = held(item, key);
        for (JsonElement element : held == null ? new JsonArray() : held.isJsonArray() ? held.getAsJsonArray() : Arrays.asList(held)) {
            if (element.isJsonObject() ? value.equals(string(element.getAsJsonObject(), "id")) : element.isJsonPrimitive() && value.equals(element.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static double kilometres(JsonObject item, Request request) {
        double lat1 = Math.toRadians(Double.parseDouble(request.param("lat")));
        double lat2 = Math.toRadians(number(item, "lat"));
        double lng = Math.toRadians(number(item, "lng") - Double.parseDouble(request.param("lng")));
        return 6371 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lng)));
    }

    private static long seconds(JsonElement time) {
        if (time == null || !time.isJsonPrimitive()) {
            return 0;
        }
        return time.getAsJsonPrimitive().isNumber() ? time.getAsLong() : OffsetDateTime.parse(time.getAsString()).toEpochSecond();
    }

    // Counts computed from what was posted: likes, votes, comments, poll answers and RSVPs.
    private JsonObject decorate(String path, JsonObject item) {
        JsonObject copy = item.deepCopy();
        String type = string(item, "type");
        String base = type.equals("Post") ? path.replace("timeline_items", "posts") : type.equals("Poll") ? "feature_selections/" + string(item, "feature_selection_id") + "/polls"
                : type.equals("Notification") ? "notifications" : path.replaceAll("^(feature_selections/[^/]+)/.+/comments$", "$1/comments");
        String key = base + "/" + (item.has("identity") ? string(item, "identity") : string(item, "id"));
        JsonObject likes = new JsonObject();
        likes.addProperty("count", list(key + "/like").size());
        copy.add("likes", likes);
        JsonObject comments = new JsonObject();
        comments.addProperty("count", list(key + "/comments").size());
        copy.add("comments", comments);
        copy.addProperty("up_votes", list(key + "/up_vote").size());
        copy.addProperty("down_votes", list(key + "/down_vote").size());
        copy.addProperty("net_votes", list(key + "/up_vote").size() - list(key + "/down_vote").size());
        copy.add("top_likers", likers(key));
        if (copy.has("poll_options")) {
            for (JsonElement option : copy.getAsJsonArray("poll_options")) {
                int votes = 0;
                for (JsonElement answer : list(key + "/poll_answers")) {
                    votes += string(option.getAsJsonObject(), "id").equals(string(answer.getAsJsonObject(), "poll_option_id")) ? 1 : 0;
                }
                option.getAsJsonObject().addProperty("votes", votes);
            }
        }
        JsonArray rsvps = new JsonArray();
        for (JsonElement rsvp : list(key + "/rsvps")) {
            if (string(rsvp.getAsJsonObject(), "status").equals("yes")) {
                rsvps.add(rsvp);
            }
        }
        if (item.has("event_rsvps") || list(key + "/rsvps").size() > 0) {
            JsonObject eventRsvps = new JsonObject();
            eventRsvps.addProperty("total", rsvps.size());
            eventRsvps.add("rsvps", rsvps);
            copy.add("event_rsvps", eventRsvps);
        }
        if (path.equals("companies")) {
            company(copy, key);
        }
        return path.endsWith("/company_ratings") ? rated(copy) : copy;
    }

    // likes of an item asked at the organisation's level are those given in any of its features
    private JsonArray likers(String key) {
        JsonArray likes = list(key + "/like");
        for (Map.Entry<String, JsonElement> entry : collections.entrySet()) {
            likes = likes.size() == 0 && entry.getKey().endsWith("/" + key + "/like") ? entry.getValue().getAsJsonArray() : likes;
        }
        JsonArray likers = new JsonArray();
        for (JsonElement id : likes) {
            likers.add(publicUser(users.get(id.getAsString())));
        }
        return likers;
    }

    // The sign-up and sign-in flows: PIN, password, OTP, external id and social/AD accounts.
    private JsonElement signIn(Request request, String action) {
        String email = request.param("email").trim();
        String phone = request.param("phone").trim();
        JsonObject user = findUser("email", email);
        if (user == null || action.contains("phone")) {
            user = findUser("phone", phone);
        }
        switch (action) {
            case "email_auth":
            case "phone_auth":
                return check(user, "pin", request.param("pin"));
            case "external_pin_auth":
                return check(findUser("external_id", request.param("external_id")), "pin", request.param("pin"));
            case "external_auth":
                return check(findUser("external_id", request.param("external_id")), null, null);
            case "email_password_auth":
                return check(user, "password", request.param("password"));
            case "email_password_signup":
            case "phone_pin_signup":
                if (user != null) {
                    throw new Failure(422);
                }
                user = newUser(request);
                sendCode(user);
                return publicUser(user);
            case "phone_otp_signup":
            case "request_reset_password":
            case "phone_request_reset":
                if (user == null && action.equals("phone_otp_signup")) {
                    user = newUser(request);
                }
                if (user == null) {
                    throw new Failure(404);
                }
                sendCode(user);
                return new JsonObject();
            case "confirm_email":
            case "confirm_phone":
            case "reset_password":
            case "reset_pin":
                check(user, "code", request.param("code"));
                user.addProperty("confirmed", true);
                user.remove("code");
                if (action.equals("reset_password")) {
                    user.addProperty("password", request.param("password"));
                }
                if (action.equals("reset_pin")) {
                    user.addProperty("pin", request.param("pin"));
                }
                return check(user, null, null);
            case "users":
            case "ad_auth":
                if (user == null) {
                    user = newUser(request);
                    user.addProperty("confirmed", true);
                }
                return check(user, null, null);
            default:
                throw new Failure(404);
        }
    }

    private JsonElement check(JsonObject user, String secretKey, String secret) {
        if (user == null) {
            throw new Failure(404);
        }
        if (secretKey != null && (!user.has(secretKey) || !string(user, secretKey).equals(secret))) {
            throw new Failure(401);
        }
        if (user.has("locked") && user.get("locked").getAsBoolean()) {
            throw new Failure(403);
        }
        if (user.has("confirmed") && !user.get("confirmed").getAsBoolean()) {
            return publicUser(user);
        }
        if (!user.has("authentication_token")) {
            user.addProperty("authentication_token", UUID.randomUUID().toString().replace("-", ""));
        }
        JsonObject signedIn = publicUser(user);
        signedIn.add("authentication_token", user.get("authentication_token"));
        return signedIn;
    }

    private JsonObject newUser(Request request) {
        JsonObject user = new JsonObject();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            if (!param.getKey().equals("device_id")) {
                user.addProperty(param.getKey(), param.getValue());
            }
        }
        String id = UUID.randomUUID().toString();
        user.addProperty("id", id);
        user.addProperty("confirmed", false);
        user.add("organisation_ids", new JsonArray());
        user.getAsJsonArray("organisation_ids").add(app.get("id"));
        users.put(id, user);
        return user;
    }

    private void sendCode(JsonObject user) {
        user.addProperty("code", String.format("%04d", random.nextInt(10000)));
        lastCode = string(user, "code");
        System.out.println("[backend stand-in] code for " + string(user, "email") + " " + string(user, "phone") + ": " + string(user, "code"));
    }

    private JsonObject findUser(String key, String value) {
        for (JsonObject user : users.values()) {
            if (!value.isEmpty() && value.equalsIgnoreCase(string(user, key))) {
                return user;
            }
        }
        return null;
    }

    private JsonElement searchUsers(String search) {
        JsonArray found = new JsonArray();
        for (JsonObject user : users.values()) {
            String name = string(user, "first_name") + " " + string(user, "last_name") + " " + string(user, "email");
            if (name.toLowerCase().contains(search.toLowerCase())) {
                found.add(publicUser(user));
            }
        }
        return found;
    }

    private JsonElement updateUser(Request request, JsonObject user) {
        if (request.user == null) {
            throw new Failure(401);
        }
        // a user who comes into an organisation is one of its members from then on
        if (request.user == user && !isMember(user, app)) {
            user.getAsJsonArray("organisation_ids").add(app.get("id"));
        }
        if (!request.method.equals("GET")) {
            if (request.user != user) {
                throw new Failure(403);
            }
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                if (!param.getKey().equals("id") && !param.getKey().equals("device_id")) {
                    put(user, param.getKey(), param.getValue());
                }
            }
            // the badge picked among the user's own
            for (JsonElement badge : request.params.containsKey("badge_id") && user.has("badges") ? user.getAsJsonArray("badges") : new JsonArray()) {
                if (string(badge.getAsJsonObject(), "id").equals(request.param("badge_id"))) {
                    user.add("badge", badge);
                }
            }
            if (request.params.containsKey("location_ids")) {
                JsonArray locations = new JsonArray();
                for (JsonElement location : app.getAsJsonArray("locations")) {
                    if (user.getAsJsonArray("location_ids").contains(location.getAsJsonObject().get("id"))) {
                        locations.add(location);
                    }
                }
                user.add("locations", locations);
            }
        }
        return check(user, null, null);
    }

    private JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("pin");
        copy.remove("password");
        copy.remove("code");
        copy.remove("authentication_token");
        return copy;
    }

    // nested objects and lists come as JSON text in form and multipart bodies
    private static void put(JsonObject item, String key, String value) {
        try {
            item.add(key, value.startsWith("{") || value.startsWith("[") ? new JsonParser().parse(value) : new JsonPrimitive(value));
        } catch (RuntimeException e) {
            item.addProperty(key, value);
        }
    }

    private static double number(JsonObject item, String key) {
        return item.has(key) && item.get(key).isJsonPrimitive() && item.get(key).getAsJsonPrimitive().isNumber() ? item.get(key).getAsDouble() : 0;
    }

    private static long time(JsonObject item) {
        return item.has("time") && item.get("time").isJsonPrimitive() && item.get("time").getAsJsonPrimitive().isNumber() ? item.get("time").getAsLong() : 0;
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static class Failure extends RuntimeException {
        final int status;
        final String type;

        Failure(int status) {
            this(status, null);
        }

        // an AWS error, with its type
        Failure(int status, String type) {
            this.status = status;
            this.type = type;
        }
    }

    private static class Stored {
        final String type;
        final byte[] bytes;

        Stored(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    // A request with its parameters from the query, a url-encoded, multipart or JSON body, and its signed-in user.
    private class Request {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final HttpExchange exchange;
        final byte[] body;
        JsonObject json = new JsonObject();
        JsonObject user;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("\\.json$", "");
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            body = readAll(exchange.getRequestBody());
            String authorization = header("Authorization");
            if (authorization.startsWith("AWS4-HMAC-SHA256")) {
                return;
            }
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (type.contains("json") && body.length > 0) {
                json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
            if (!authorization.isEmpty() && !authorization.startsWith("Bearer ")) {
                Matcher token = TOKEN.matcher(authorization);
                user = token.matches() ? users.get(token.group(1)) : null;
                if (user == null || !token.group(2).equals(string(user, "authentication_token"))) {
                    throw new Failure(401);
                }
            }
        }

        String param(String key) {
            String value = params.get(key);
            return value != null ? value : json.has(key) ? string(json, key) : "";
        }

        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }

        private void parseForm(String form) throws IOException {
            if (form == null) {
                return;
            }
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                } else if (equals < 0 && !pair.isEmpty()) {
                    params.put(URLDecoder.decode(pair, "UTF-8"), "");
                }
            }
        }

        private void parseMultipart(String body, String boundary) {
            for (String part : body.split("--" + Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
                if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
                    continue;
                }
                // ISO-8859-1 maps each byte to one char and back: the bytes of a file come back as they were sent
                byte[] value = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                Matcher type = Pattern.compile("(?i)content-type: *([^\\r\\n]*)").matcher(part.substring(0, headerEnd));
                Matcher numbered = Pattern.compile("(.*\\D)\\d+").matcher(name.group(1));
                if (name.group(3) == null && name.group(1).endsWith("[]")) {
                    // a repeated list parameter: its values as a list
                    JsonArray list = params.containsKey(name.group(1)) ? new JsonParser().parse(params.get(name.group(1))).getAsJsonArray() : new JsonArray();
                    list.add(new String(value, StandardCharsets.UTF_8));
                    params.put(name.group(1), list.toString());
                } else if (name.group(3) == null) {
                    params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                } else if (numbered.matches()) {
                    // a file is kept; its item carries the address: photo gives photo_url, cover1, cover2 ... the list cover
                    JsonArray list = params.containsKey(numbered.group(1)) ? new JsonParser().parse(params.get(numbered.group(1))).getAsJsonArray() : new JsonArray();
                    list.add(keep(numbered.group(1), name.group(3), type.find() ? type.group(1).trim() : "", value));
                    params.put(numbered.group(1), list.toString());
                } else {
                    params.put(name.group(1) + "_url", keep(name.group(1), name.group(3), type.find() ? type.group(1).trim() : "", value));
                }
            }
        }
    }
}
