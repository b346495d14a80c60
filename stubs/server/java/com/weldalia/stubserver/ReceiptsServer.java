// Stand-in for the receipts REST server (shared/API.md), for tests and local runs; not the real
// server. It listens on 127.0.0.1 only, starts from the seed /weldalia-seed.json on the classpath and
// keeps everything requests change in memory.
package com.weldalia.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;

public final class ReceiptsServer {
    private static final int PAGE_SIZE = 10;
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final String BAD_IMAGE =
            "Upload a valid image. The file you uploaded was either not an image or a corrupted image.";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Model.Seed data;
    private final List<Model.Redemption> redemptions = new ArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>();   // token -> user id
    private final Map<String, byte[]> media = new HashMap<>();     // "receipts/3-1.jpg" -> bytes
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String host;                                     // http://127.0.0.1:<port>/

    /** One request: path is relative to /api/, e.g. "receipts/". */
    private record Req(String method, String path, Map<String, String> query, Headers headers, byte[] body) {
        boolean is(String m) {
            return method.equals(m);
        }
    }

    private record Reply(int status, JsonElement body) {
    }

    private record Part(String name, byte[] data) {
    }

    private ReceiptsServer(int port) throws IOException {
        try (InputStream in = ReceiptsServer.class.getResourceAsStream("/weldalia-seed.json")) {
            data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Model.Seed.class);
        }
        for (Model.Issuer issuer : data.giftCardIssuers) {
            for (Model.GiftCardType type : issuer.giftCardTypes) {
                type.issuer = issuer;
            }
        }
        for (Model.Receipt receipt : data.receipts) {
            List<String> keys = new ArrayList<>();
            for (String file : receipt.images) {
                try (InputStream in = ReceiptsServer.class.getResourceAsStream("/" + file)) {
                    keys.add(keepImage(receipt.id, keys.size(), in.readAllBytes()));
                }
            }
            receipt.images = keys;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        host = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static ReceiptsServer start(int port) throws IOException {
        return new ReceiptsServer(port);
    }

    public String baseUrl() {
        return host + "api/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        ReceiptsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/media/") && ex.getRequestMethod().equals("GET")) {
                String key = path.substring("/media/".length()).replaceFirst("^thumbs/", "");
                byte[] bytes = media.get(key);
                if (bytes != null) {
                    send(ex, 200, key.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
                    return;
                }
            }
            Reply reply = notFound();
            if (path.startsWith("/api/") && path.endsWith("/")) {
                Req req = new Req(ex.getRequestMethod(), path.substring("/api/".length()),
                        parseForm(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), body);
                reply = route(req);
            }
            send(ex, reply.status(), "application/json; charset=utf-8",
                    gson.toJson(reply.body()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8",
                    gson.toJson(detail(500, e.toString()).body()).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private Reply route(Req r) {
        String p = r.path();
        if (p.matches("users/[^/]+/")) {
            return r.is("PATCH") || r.is("PUT") ? updateUser(r, p.substring(6, p.length() - 1)) : notAllowed(r);
        }
        switch (p) {
            case "auth/registration/":
                return r.is("POST") ? register(r) : notAllowed(r);
            case "auth/login/":
                return r.is("POST") ? login(r) : notAllowed(r);
            case "auth/logout/":
                return r.is("GET") ? logout(r) : notAllowed(r);
            case "auth/password/reset/":
                return r.is("POST") ? resetPassword(r) : notAllowed(r);
            case "auth/password/change/":
                return r.is("POST") ? changePassword(r) : notAllowed(r);
            case "users/":
                return r.is("GET") ? listUsers(r) : notAllowed(r);
            case "receipts/":
                return r.is("GET") ? listReceipts(r) : r.is("POST") ? createReceipt(r) : notAllowed(r);
            case "referrals/":
                return r.is("GET") ? listReferrals(r, "signup") : notAllowed(r);
            case "referral/":
                return r.is("GET") ? listReferrals(r, "install") : notAllowed(r);
            case "giftCardIssuers/":
                return r.is("GET") ? listIssuers(r) : notAllowed(r);
            case "giftCardTypes/":
                return r.is("GET") ? list(r, allTypes().stream().map(this::typeJson).toList(), false) : notAllowed(r);
            case "giftCardRedemptionRequests/":
                return r.is("GET") ? listRedemptions(r) : r.is("POST") ? createRedemption(r) : notAllowed(r);
            case "textBlocks/":
                return r.is("GET") ? list(r, data.textBlocks.stream().map(this::plainJson).toList(), false) : notAllowed(r);
            case "groups/":
                return r.is("GET") ? list(r, data.groups.stream().map(this::plainJson).toList(), false) : notAllowed(r);
            default:
                return notFound();
        }
    }

    // ---- auth/ ----

    private Reply register(Req r) {
        Map<String, String> f = parseForm(new String(r.body(), StandardCharsets.UTF_8));
        String email = f.getOrDefault("email", "").trim();
        String password = f.getOrDefault("password", "");
        String gender = f.getOrDefault("gender", "");
        String language = f.getOrDefault("language", "");
        String code = f.getOrDefault("referralCode", "").trim();
        LocalDate born = parseDate(f.getOrDefault("dateOfBirth", ""));
        JsonObject errors = new JsonObject();
        if (!email.matches(EMAIL)) {
            addError(errors, "email", "Enter a valid email address.");
        } else if (userByEmail(email) != null) {
            addError(errors, "email", "A user is already registered with this e-mail address.");
        }
        if (password.isEmpty()) {
            addError(errors, "password", "This field may not be blank.");
        }
        if (born == null) {
            addError(errors, "dateOfBirth", "Date has wrong format. Use one of these formats instead: YYYY-MM-DD.");
        } else if (born.plusYears(18).isAfter(LocalDate.now(ZoneOffset.UTC))) {
            addError(errors, "dateOfBirth", "You must be at least 18 years old.");
        }
        if (!gender.equals("M") && !gender.equals("F")) {
            addError(errors, "gender", "\"" + gender + "\" is not a valid choice.");
        }
        if (errors.size() > 0) {
            return new Reply(400, errors);
        }
        Model.User user = new Model.User();
        user.id = nextId(data.users, u -> u.id);
        user.email = email;
        user.password = password;
        user.firstName = "";
        user.lastName = "";
        user.referralCode = "WLD" + (1000 + user.id);
        user.referralUrl = data.referralUrlBase + user.referralCode;
        user.profile.gender = gender;
        user.profile.dateOfBirth = born.toString();
        user.profile.language = language.isEmpty() ? "en" : language;
        data.users.add(user);
        for (Model.User referrer : data.users) {
            if (!code.isEmpty() && referrer != user && code.equalsIgnoreCase(referrer.referralCode)) {
                Model.Referral referral = new Model.Referral();
                referral.id = nextId(data.referrals, x -> x.id);
                referral.user = referrer.id;
                referral.kind = "signup";
                referral.status = "pending";
                referral.gbForReferringUser = "5.00";
                referral.createdOn = now();
                data.referrals.add(referral);
            }
        }
        return new Reply(201, keyJson(user));
    }

    private Reply login(Req r) {
        Map<String, String> f = parseForm(new String(r.body(), StandardCharsets.UTF_8));
        Model.User user = userByEmail(f.getOrDefault("email", "").trim());
        if (user == null || !user.password.equals(f.get("password"))) {
            return nonFieldError("Unable to log in with provided credentials.");
        }
        return new Reply(200, keyJson(user));
    }

    private Reply logout(Req r) {
        String header = r.headers().getFirst("Authorization");
        if (header != null && header.startsWith("Token ")) {
            tokens.remove(header.substring(6).trim());
        }
        return detail(200, "Successfully logged out.");
    }

    private Reply resetPassword(Req r) {
        String email = parseForm(new String(r.body(), StandardCharsets.UTF_8)).getOrDefault("email", "").trim();
        if (email.isEmpty()) {
            return fieldError("email", "This field may not be blank.");
        }
        if (!email.matches(EMAIL)) {
            return fieldError("email", "Enter a valid email address.");
        }
        return detail(200, "Password reset e-mail has been sent.");
    }

    private Reply changePassword(Req r) {
        Model.User user = signedIn(r);
        if (user == null) {
            return unauthorized(r);
        }
        Map<String, String> f = parseForm(new String(r.body(), StandardCharsets.UTF_8));
        String new1 = f.getOrDefault("newPassword1", "");
        JsonObject errors = new JsonObject();
        if (!user.password.equals(f.get("oldPassword"))) {
            addError(errors, "oldPassword", "Your old password was entered incorrectly. Please enter it again.");
        }
        if (new1.isEmpty()) {
            addError(errors, "newPassword1", "This field may not be blank.");
        } else if (!new1.equals(f.get("newPassword2"))) {
            addError(errors, "newPassword2", "The two password fields didn't match.");
        }
        if (errors.size() > 0) {
            return new Reply(400, errors);
        }
        user.password = new1;
        return detail(200, "New password has been saved.");
    }

    // ---- users/ ----

    private Reply listUsers(Req r) {
        Model.User user = signedIn(r);
        return user == null ? unauthorized(r) : list(r, List.of(userJson(user)), false);
    }

    private Reply updateUser(Req r, String id) {
        Model.User user = signedIn(r);
        if (user == null) {
            return unauthorized(r);
        }
        if (!id.equals(String.valueOf(user.id))) {
            return notFound();
        }
        JsonElement parsed;
        try {
            parsed = gson.fromJson(new String(r.body(), StandardCharsets.UTF_8), JsonElement.class);
        } catch (JsonParseException e) {
            parsed = null;
        }
        if (parsed == null || !parsed.isJsonObject()) {
            return nonFieldError("Invalid data. Expected a JSON object.");
        }
        JsonObject body = parsed.getAsJsonObject();
        JsonObject profile = body.has("profile") && body.get("profile").isJsonObject()
                ? body.getAsJsonObject("profile") : new JsonObject();
        String gender = stringOf(profile, "gender");
        String dateOfBirth = stringOf(profile, "dateOfBirth");
        String language = stringOf(profile, "language");
        JsonArray problems = new JsonArray();
        if (gender != null && !gender.equals("M") && !gender.equals("F")) {
            problems.add("Gender must be \"M\" or \"F\".");
        }
        if (dateOfBirth != null && parseDate(dateOfBirth) == null) {
            problems.add("Date of birth must be a date in the format yyyy-MM-dd.");
        }
        if (problems.size() > 0) {
            JsonObject errors = new JsonObject();
            errors.add("nonFieldErrors", problems);
            return new Reply(400, errors);
        }
        if (gender != null) {
            user.profile.gender = gender;
        }
        if (dateOfBirth != null) {
            user.profile.dateOfBirth = dateOfBirth;
        }
        if (language != null) {
            user.profile.language = language;
        }
        if (stringOf(body, "firstName") != null) {
            user.firstName = stringOf(body, "firstName");
        }
        if (stringOf(body, "lastName") != null) {
            user.lastName = stringOf(body, "lastName");
        }
        return new Reply(200, userJson(user));
    }

    // ---- receipts/ and referrals ----

    private Reply listReceipts(Req r) {
        Model.User user = signedIn(r);
        if (user == null) {
            return unauthorized(r);
        }
        List<JsonObject> items = data.receipts.stream().filter(x -> x.user == user.id)
                .sorted(Comparator.comparing((Model.Receipt x) -> x.createdOn).thenComparingInt(x -> x.id).reversed())
                .map(this::receiptJson).toList();
        return list(r, items, true);
    }

    private Reply createReceipt(Req r) {
        Model.User user = signedIn(r);
        if (user == null) {
            return unauthorized(r);
        }
        List<byte[]> images = multipart(r).stream().filter(p -> p.name().equals("images")).map(Part::data).toList();
        if (images.isEmpty()) {
            return nonFieldError("No images were sent.");
        }
        JsonObject bad = new JsonObject();
        for (int i = 0; i < images.size(); i++) {
            if (imageType(images.get(i)) == null) {
                bad.add(String.valueOf(i), messages(BAD_IMAGE));
            }
        }
        if (bad.size() > 0) {
            JsonObject errors = new JsonObject();
            errors.add("images", bad);
            return new Reply(400, errors);
        }
        Model.Receipt receipt = new Model.Receipt();
        receipt.id = nextId(data.receipts, x -> x.id);
        receipt.user = user.id;
        receipt.status = "pending";
        receipt.createdOn = now();
        receipt.lastEditedOn = receipt.createdOn;
        for (byte[] image : images) {
            receipt.images.add(keepImage(receipt.id, receipt.images.size(), image));
        }
        data.receipts.add(receipt);
        return new Reply(201, receiptJson(receipt));
    }

    private Reply listReferrals(Req r, String kind) {
        Model.User user = signedIn(r);
        if (user == null) {
            return unauthorized(r);
        }
        List<JsonObject> items = data.referrals.stream().filter(x -> x.user == user.id && x.kind.equals(kind))
                .sorted(Comparator.comparing((Model.Referral x) -> x.createdOn).thenComparingInt(x -> x.id).reversed())
                .map(this::referralJson).toList();
        return list(r, items, false);
    }

    // ---- gift cards ----

    private Reply listIssuers(Req r) {
        if (signedIn(r) == null) {
            return unauthorized(r);
        }
        return list(r, data.giftCardIssuers.stream().map(this::issuerJson).toList(), false);
    }

    private Reply listRedemptions(Req r) {
        Model.User user = signedIn(r);
        if (user == null) {
            return unauthorized(r);
        }
        List<JsonObject> items = redemptions.stream().filter(x -> x.user == user.id)
                .sorted(Comparator.comparing((Model.Redemption x) -> x.requestedOn).thenComparingInt(x -> x.id).reversed())
                .map(this::redemptionJson).toList();
        return list(r, items, true);
    }

    private Reply createRedemption(Req r) {
        Model.User user = signedIn(r);
        if (user == null) {
            return unauthorized(r);
        }
        String url = parseForm(new String(r.body(), StandardCharsets.UTF_8)).getOrDefault("giftCardType", "").trim();
        if (url.isEmpty()) {
            return fieldError("giftCardType", "This field is required.");
        }
        Model.GiftCardType type = allTypes().stream().filter(t -> typeUrl(t).equals(url)).findFirst().orElse(null);
        if (type == null) {
            return fieldError("giftCardType", "Invalid hyperlink - Object does not exist.");
        }
        if (type.gbNeeded > user.goldBars) {
            return nonFieldError("Not enough gold bars.");
        }
        user.goldBars -= type.gbNeeded;
        Model.Redemption redemption = new Model.Redemption();
        redemption.id = nextId(redemptions, x -> x.id);
        redemption.user = user.id;
        redemption.type = type;
        redemption.status = "pending";
        redemption.requestedOn = now();
        redemption.lastEditedOn = redemption.requestedOn;
        redemptions.add(redemption);
        return new Reply(201, redemptionJson(redemption));
    }

    private List<Model.GiftCardType> allTypes() {
        return data.giftCardIssuers.stream().flatMap(i -> i.giftCardTypes.stream()).toList();
    }

    // ---- JSON shapes ----

    /** A list body; ?id= keeps the one object with that id, paged lists take ?page= (10 per page). */
    private Reply list(Req r, List<JsonObject> items, boolean paged) {
        String id = r.query().get("id");
        if (id != null) {
            items = items.stream().filter(o -> o.get("id").getAsString().equals(id)).toList();
        }
        int page = 1;
        int pages = 1;
        if (paged) {
            try {
                page = Integer.parseInt(r.query().getOrDefault("page", "1"));
            } catch (NumberFormatException e) {
                page = 0;
            }
            pages = Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            if (page < 1 || page > pages) {
                return detail(404, "Invalid page.");
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("count", items.size());
        String pageUrl = baseUrl() + r.path() + "?page=";
        body.addProperty("next", page < pages ? pageUrl + (page + 1) : null);
        body.addProperty("previous", page > 1 ? pageUrl + (page - 1) : null);
        JsonArray results = new JsonArray();
        items.stream().skip(paged ? (long) (page - 1) * PAGE_SIZE : 0).limit(paged ? PAGE_SIZE : Long.MAX_VALUE)
                .forEach(results::add);
        body.add("results", results);
        return new Reply(200, body);
    }

    private JsonObject userJson(Model.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("url", baseUrl() + "users/" + u.id + "/");
        o.addProperty("email", u.email);
        o.addProperty("firstName", u.firstName);
        o.addProperty("lastName", u.lastName);
        o.addProperty("goldBars", u.goldBars);
        o.addProperty("referralCode", u.referralCode);
        o.addProperty("referralUrl", u.referralUrl);
        o.add("profile", gson.toJsonTree(u.profile));
        return o;
    }

    private JsonObject receiptJson(Model.Receipt x) {
        JsonObject o = new JsonObject();
        o.addProperty("id", x.id);
        o.addProperty("url", baseUrl() + "receipts/" + x.id + "/");
        o.addProperty("status", x.status);
        o.addProperty("storeEn", x.storeEn);
        o.addProperty("storeAr", x.storeAr);
        o.addProperty("totalAmount", x.totalAmount);
        o.addProperty("totalAmountCurrency", x.totalAmountCurrency);
        o.addProperty("gbAssigned", x.gbAssigned);
        o.addProperty("createdOn", x.createdOn);
        o.addProperty("lastEditedOn", x.lastEditedOn);
        JsonArray images = new JsonArray();
        for (String key : x.images) {
            JsonObject image = new JsonObject();
            image.addProperty("image", host + "media/" + key);
            image.addProperty("thumbnail", host + "media/thumbs/" + key);
            images.add(image);
        }
        o.add("images", images);
        return o;
    }

    private JsonObject referralJson(Model.Referral x) {
        JsonObject o = new JsonObject();
        o.addProperty("id", x.id);
        o.addProperty("status", x.status);
        o.addProperty("referringUser", baseUrl() + "users/" + x.user + "/");
        o.addProperty("gbForReferringUser", x.gbForReferringUser);
        o.addProperty("createdOn", x.createdOn);
        o.add("lastEditedOn", null);
        o.add("images", null);
        return o;
    }

    private JsonObject issuerJson(Model.Issuer x) {
        JsonObject o = new JsonObject();
        o.addProperty("id", x.id);
        o.addProperty("url", baseUrl() + "giftCardIssuers/" + x.id + "/");
        o.addProperty("nameEn", x.nameEn);
        o.addProperty("nameAr", x.nameAr);
        JsonArray types = new JsonArray();
        x.giftCardTypes.forEach(t -> types.add(typeJson(t)));
        o.add("giftCardTypes", types);
        return o;
    }

    private String typeUrl(Model.GiftCardType t) {
        return baseUrl() + "giftCardTypes/" + t.id + "/";
    }

    private JsonObject typeJson(Model.GiftCardType t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("url", typeUrl(t));
        o.addProperty("issuerEn", t.issuer.nameEn);
        o.addProperty("issuerAr", t.issuer.nameAr);
        o.addProperty("amount", t.amount);
        o.addProperty("amountCurrency", t.amountCurrency);
        o.addProperty("gbNeeded", t.gbNeeded);
        return o;
    }

    private JsonObject redemptionJson(Model.Redemption x) {
        JsonObject o = new JsonObject();
        o.addProperty("id", x.id);
        o.addProperty("url", baseUrl() + "giftCardRedemptionRequests/" + x.id + "/");
        o.add("giftCardType", typeJson(x.type));
        o.addProperty("amount", x.type.amount);
        o.addProperty("amountCurrency", x.type.amountCurrency);
        o.addProperty("status", x.status);
        o.addProperty("requestedOn", x.requestedOn);
        o.addProperty("lastEditedOn", x.lastEditedOn);
        return o;
    }

    /** Text blocks and groups: their fields are the JSON fields. */
    private JsonObject plainJson(Object x) {
        return gson.toJsonTree(x).getAsJsonObject();
    }

    private JsonObject keyJson(Model.User user) {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), user.id);
        JsonObject o = new JsonObject();
        o.addProperty("key", token.toString());
        return o;
    }

    // ---- errors ----

    private static JsonArray messages(String message) {
        JsonArray a = new JsonArray();
        a.add(message);
        return a;
    }

    private static void addError(JsonObject errors, String field, String message) {
        errors.add(field, messages(message));
    }

    private static Reply fieldError(String field, String message) {
        JsonObject o = new JsonObject();
        addError(o, field, message);
        return new Reply(400, o);
    }

    private static Reply nonFieldError(String message) {
        return fieldError("nonFieldErrors", message);
    }

    private static Reply detail(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", message);
        return new Reply(status, o);
    }

    private static Reply notFound() {
        return detail(404, "Not found.");
    }

    private static Reply notAllowed(Req r) {
        return detail(405, "Method \"" + r.method() + "\" not allowed.");
    }

    private static Reply unauthorized(Req r) {
        boolean sent = r.headers().getFirst("Authorization") != null;
        return detail(401, sent ? "Invalid token." : "Authentication credentials were not provided.");
    }

    // ---- helpers ----

    /** The user whose token is in "Authorization: Token <key>", or null. */
    private Model.User signedIn(Req r) {
        String header = r.headers().getFirst("Authorization");
        if (header == null || !header.startsWith("Token ")) {
            return null;
        }
        Integer id = tokens.get(header.substring(6).trim());
        return data.users.stream().filter(u -> id != null && u.id == id).findFirst().orElse(null);
    }

    private Model.User userByEmail(String email) {
        return data.users.stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private static <T> int nextId(List<T> items, ToIntFunction<T> id) {
        return items.stream().mapToInt(id).max().orElse(0) + 1;
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static LocalDate parseDate(String text) {
        try {
            return text.matches("\\d{4}-\\d{2}-\\d{2}") ? LocalDate.parse(text) : null;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String stringOf(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonPrimitive() ? o.get(name).getAsString() : null;
    }

    /** Decodes a query string or an application/x-www-form-urlencoded body (UTF-8). */
    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** "jpg" or "png" by the file's magic bytes, else null. */
    private static String imageType(byte[] b) {
        if (b.length >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) {
            return "jpg";
        }
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
        return b.length >= 8 && Arrays.equals(Arrays.copyOf(b, 8), png) ? "png" : null;
    }

    /** Stores an image for the media URLs and returns its key, e.g. "receipts/13-1.jpg". */
    private String keepImage(int receiptId, int index, byte[] bytes) {
        String key = "receipts/" + receiptId + "-" + (index + 1) + "." + imageType(bytes);
        media.put(key, bytes);
        return key;
    }

    /** The parts of a multipart/form-data body, in order. */
    private static List<Part> multipart(Req r) {
        List<Part> parts = new ArrayList<>();
        String type = r.headers().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = new byte[r.body().length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(r.body(), 0, body, 2, r.body().length);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            String name = headers.replaceAll("(?is).*content-disposition:[^\\r\\n]*?[;\\s]name=\"([^\"]*)\".*", "$1");
            parts.add(new Part(name.equals(headers) ? "" : name, Arrays.copyOfRange(body, headersEnd + 4, next)));
            pos = next;
        }
        return parts;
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
