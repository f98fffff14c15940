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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Plato backend (the server at AppConfig.baseUrl): a small HTTP server on a loopback port that
 * answers the endpoints the app calls from data held in memory. It starts from seed.json beside it (what an
 * organisation's admins would enter: the organisation with its features, the users, each feature's content), stores
 * what the app posts, issues the token of a signed-in user and checks it in the Authorization header. Codes that the
 * real server sends by e-mail or SMS (sign-up confirmation, PIN/password reset, OTP) are printed on standard output.
 */
public class BackendStandIn {

    private static final Pattern ORG_PATH = Pattern.compile("^/platforms/([^/]+)/domains/([^/]+)/organisations/([^/]+?)(/.*)?$");
    private static final Pattern TOKEN = Pattern.compile("Token token=\"U:([^:]*):([^\"]*)\"");
    private static final List<String> COUNTED = Arrays.asList("like", "unlike", "up_vote", "un_up_vote", "down_vote", "un_down_vote", "unUpVote");

    private final HttpServer server;
    private final JsonObject app;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonArray> collections = new HashMap<>();
    private final Random random = new Random();

    private BackendStandIn(HttpServer server, JsonObject seed) {
        this.server = server;
        this.app = seed.getAsJsonObject("organisation");
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("id").getAsString(), user.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("content").entrySet()) {
            collections.put(entry.getKey(), entry.getValue().getAsJsonArray());
        }
    }

    public static BackendStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final BackendStandIn backend = new BackendStandIn(server, loadSeed());
        server.createContext("/", exchange -> backend.handle(exchange));
        server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static JsonObject loadSeed() throws IOException {
        String path = System.getProperty("plato.backend.seed");
        InputStream in = path != null ? Files.newInputStream(new File(path).toPath())
                : BackendStandIn.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = Files.newInputStream(new File("stubs/io/aida/plato/backend/seed.json").toPath());
        }
        try {
            return new JsonParser().parse(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement body;
        try {
            synchronized (this) {
                Request request = new Request(exchange);
                Matcher org = ORG_PATH.matcher(request.path);
                if (!org.matches() || !org.group(3).equals(app.get("id").getAsString())) {
                    throw new Failure(404);
                }
                String rest = org.group(4) == null ? "" : org.group(4).replaceAll("^/+", "");
                body = rest.isEmpty() ? app : route(request, rest);
            }
        } catch (Failure e) {
            status = e.status;
            body = new JsonObject();
            body.getAsJsonObject().addProperty("error", status);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = new JsonObject();
        }
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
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
                // stands in for the AWS Cognito developer identity the server would ask for
                JsonObject token = new JsonObject();
                token.addProperty("identity_id", "ap-southeast-1:" + parts[1]);
                token.addProperty("token", string(request.user, "authentication_token"));
                return token;
            }
            if (parts.length >= 2 && users.containsKey(parts[1]) && (parts.length == 2 || Arrays.asList("user", "profile", "badge").contains(parts[2]))) {
                return updateUser(request, users.get(parts[1]));
            }
        }
        if (rest.equals("push/subscribers")) {
            JsonObject subscriber = create(request, rest, request.user);
            subscriber.addProperty("", subscriber.get("id").getAsString());
            return subscriber;
        }
        return collection(request, rest, parts);
    }

    // One path for every collection: lists, items, sub-lists (comments, answers, rsvps ...) and the actions on items.
    private JsonElement collection(Request request, String rest, String[] parts) {
        String last = parts[parts.length - 1];
        String parent = rest.contains("/") ? rest.substring(0, rest.lastIndexOf('/')) : "";
        if (request.method.equals("GET") && (last.equals("published") || last.equals("drafts"))) {
            return page(parent, last.equals("published"), request);
        }
        if (request.method.equals("GET")) {
            JsonObject item = find(parent, last);
            if (item != null) {
                return decorate(parent, item);
            }
            if (last.equals("likes")) {
                return likers(parent);
            }
            JsonArray all = new JsonArray();
            for (JsonElement element : list(rest)) {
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
            return new JsonObject();
        }
        if (last.equals("publish")) {
            JsonObject item = find(parent.substring(0, parent.lastIndexOf('/')), parent.substring(parent.lastIndexOf('/') + 1));
            if (item != null) {
                item.addProperty("is_published", true);
            }
            return new JsonObject();
        }
        if (last.equals("comment")) {
            return create(request, parent + "/comments", request.user);
        }
        JsonObject created = create(request, rest, request.user);
        if (rest.endsWith("/posts")) {
            created.addProperty("type", "Post");
            created.addProperty("feature_selection_id", parts[1]);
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
        if (author != null) {
            item.add("user", publicUser(author));
            item.addProperty("user_id", author.get("id").getAsString());
        }
        JsonArray list = list(path);
        JsonObject previous = find(path, id);
        if (previous != null) {
            list.remove(previous);
        }
        // one answer or RSVP per user: the newer replaces the older
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            JsonObject other = it.next().getAsJsonObject();
            if (author != null && (path.endsWith("/poll_answers") || path.endsWith("/rsvps")) && other.has("user_id") && other.get("user_id").getAsString().equals(author.get("id").getAsString())) {
                it.remove();
            }
        }
        JsonArray updated = new JsonArray();
        updated.add(item);
        updated.addAll(list);
        collections.put(path, updated);
        return item;
    }

    private JsonArray list(String path) {
        JsonArray list = collections.get(path);
        if (list == null) {
            list = new JsonArray();
            collections.put(path, list);
        }
        return list;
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
    private JsonArray page(String path, boolean published, Request request) {
        JsonArray all = new JsonArray();
        all.addAll(list(path));
        if (path.endsWith("/timeline_items")) {
            all.addAll(list(path.replace("/timeline_items", "/posts")));
        }
        List<JsonElement> sorted = new ArrayList<>();
        for (JsonElement element : all) {
            sorted.add(element);
        }
        sorted.sort(Comparator.comparingLong(element -> -time(element.getAsJsonObject())));
        String after = request.param("after");
        String before = request.param("before");
        String count = request.param("count");
        String category = request.param("category");
        JsonArray page = new JsonArray();
        for (JsonElement element : sorted) {
            JsonObject item = element.getAsJsonObject();
            long time = time(item);
            boolean isPublished = !item.has("is_published") || item.get("is_published").getAsBoolean();
            if (isPublished == published && (after.isEmpty() || time > Long.parseLong(after)) && (before.isEmpty() || time < Long.parseLong(before))
                    && (category.isEmpty() || category.equals(string(item, "category"))) && (count.isEmpty() || page.size() < Integer.parseInt(count))) {
                page.add(decorate(path, item));
            }
        }
        return page;
    }

    // Counts computed from what was posted: likes, votes, comments, poll answers and RSVPs.
    private JsonObject decorate(String path, JsonObject item) {
        JsonObject copy = item.deepCopy();
        String type = string(item, "type");
        String base = type.equals("Post") ? path.replace("timeline_items", "posts") : type.equals("Poll") ? path.replace("timeline_items", "polls")
                : type.equals("Notification") ? "notifications" : path;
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
        return copy;
    }

    // likes of an item asked at the organisation's level are those given in any of its features
    private JsonArray likers(String key) {
        JsonArray likes = list(key + "/like");
        for (Map.Entry<String, JsonArray> entry : collections.entrySet()) {
            likes = likes.size() == 0 && entry.getKey().endsWith("/" + key + "/like") ? entry.getValue() : likes;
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
        users.put(id, user);
        return user;
    }

    private void sendCode(JsonObject user) {
        user.addProperty("code", String.format("%04d", random.nextInt(10000)));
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
        if (!request.method.equals("GET")) {
            if (request.user != user) {
                throw new Failure(403);
            }
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                if (!param.getKey().equals("id") && !param.getKey().equals("device_id")) {
                    put(user, param.getKey(), param.getValue());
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

        Failure(int status) {
            this.status = status;
        }
    }

    // A request with its parameters from the query, a url-encoded, multipart or JSON body, and its signed-in user.
    private class Request {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        JsonObject json = new JsonObject();
        JsonObject user;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("\\.json$", "");
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = readAll(exchange.getRequestBody());
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("application/json") && body.length > 0) {
                json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization != null) {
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

        private void parseForm(String form) throws IOException {
            if (form == null) {
                return;
            }
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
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
                String value = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
                // a file is kept by its name only
                params.put(name.group(1), name.group(3) != null ? name.group(3) : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
