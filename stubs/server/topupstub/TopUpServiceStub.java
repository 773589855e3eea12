// Stand-in for the top-up service and its payment pages, for tests and the start command; not the real service.
// It answers the JSON-RPC-style protocol that the app's request classes send (POST <root>/v2/) from
// in-memory state plus a catalogue file, and serves the checkout and stored-account pages that stand in
// for the payment provider.
package topupstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TopUpServiceStub {

    private static final String DEEPLINK = "net.cytenix.alphacomm.vodafonede://checkout/";
    private static final List<String> ACCOUNT_TYPES = Arrays.asList("creditcard", "paypal", "sepa");
    /** A 1x1 PNG, the file content of an "image" delivery. */
    private static final String PNG_BASE64 =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    private static final Set<String> SESSION_METHODS = new HashSet<String>(Arrays.asList(
            "user.confirmidentity", "user.delete", "user.changepassword", "user.msisdns",
            "payment.methods", "autotopup.paymentmethods", "discount.validate",
            "order.create", "order.status", "order.list", "order.receipt",
            "creditcard.list", "paypal.list", "sepa.list", "payment.list",
            "creditcard.create", "paypal.create", "sepa.create",
            "creditcard.delete", "paypal.delete", "sepa.delete",
            "autotopup.create", "autotopup.update", "autotopup.get", "autotopup.list", "autotopup.delete",
            "feedback.rating"));
    private static final Set<String> OPEN_METHODS = new HashSet<String>(Arrays.asList(
            "user.login", "user.register", "user.forgotpassword", "user.resetpassword",
            "product.list", "banner.list", "payment.fields", "ideal.banks", "voucher.topup"));

    /** An error answer: {"code": code, "message": message}. */
    private static final class RpcError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class User {
        final String email;
        String password;          // null for a guest
        boolean registered;
        final Map<String, List<JsonObject>> accounts = new HashMap<String, List<JsonObject>>();
        final Map<String, JsonObject> autoTopUps = new LinkedHashMap<String, JsonObject>();

        User(String email) {
            this.email = email;
        }

        List<JsonObject> accounts(String type) {
            List<JsonObject> list = accounts.get(type);
            if (list == null) {
                list = new ArrayList<JsonObject>();
                accounts.put(type, list);
            }
            return list;
        }

        boolean passwordMatches(String given) {
            return registered && password != null && password.equals(given);
        }

        /** A wrong password is refused with 501, as each password check of the service does. */
        void requirePassword(String given) throws RpcError {
            if (!passwordMatches(given)) {
                throw new RpcError(501, "Wrong password");
            }
        }
    }

    private final Object lock = new Object();
    private final JsonObject catalogue;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> users = new HashMap<String, User>();            // by lower-case e-mail
    private final Map<String, String> sessions = new HashMap<String, String>();     // session -> user key
    private final Map<Long, JsonObject> orders = new LinkedHashMap<Long, JsonObject>();
    private final Set<String> usedVouchers = new HashSet<String>();
    private final List<JsonObject> feedback = new ArrayList<JsonObject>();
    private final Map<String, Integer> calls = new HashMap<String, Integer>();
    private final Map<String, String> resetCodes = new HashMap<String, String>();
    private long nextOrderId = 1000;
    private long nextAccountId = 1;

    private HttpServer server;
    private ExecutorService executor;
    private int port = -1;

    public TopUpServiceStub(File catalogueFile) {
        try (Reader reader = new InputStreamReader(new FileInputStream(catalogueFile), StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read catalogue " + catalogueFile, e);
        }
    }

    /** Binds 127.0.0.1 on a free port and returns that port. */
    public int start() throws IOException {
        synchronized (lock) {
            if (server != null) {
                throw new IllegalStateException("already started");
            }
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "topup-stub");
                    t.setDaemon(true);
                    return t;
                }
            });
            server.setExecutor(executor);
            server.createContext("/", new Handler());
            server.start();
            port = server.getAddress().getPort();
            return port;
        }
    }

    /** "http://127.0.0.1:<port>/"; the app appends "v2/". */
    public String baseUrl() {
        synchronized (lock) {
            if (port < 0) {
                throw new IllegalStateException("not started");
            }
            return "http://127.0.0.1:" + port + "/";
        }
    }

    public void stop() {
        synchronized (lock) {
            if (server != null) {
                server.stop(0);
                executor.shutdownNow();
                server = null;
                executor = null;
            }
        }
    }

    // ---------------------------------------------------------------- accessors for tests

    /** The stored order (all the app sent plus status, amount, lines and the user's e-mail), or null. */
    public JsonObject order(long orderId) {
        synchronized (lock) {
            JsonObject o = orders.get(orderId);
            return o == null ? null : o.deepCopy();
        }
    }

    /** All stored orders, oldest first. */
    public List<JsonObject> orders() {
        synchronized (lock) {
            return copies(orders.values());
        }
    }

    /** True for a guest or a registered user with that e-mail. */
    public boolean hasUser(String email) {
        synchronized (lock) {
            return users.containsKey(key(email));
        }
    }

    public boolean isRegistered(String email) {
        synchronized (lock) {
            User u = users.get(key(email));
            return u != null && u.registered;
        }
    }

    public void expireAllSessions() {
        synchronized (lock) {
            sessions.clear();
        }
    }

    /** Feedback kept: {"email","rating","message","date"}. */
    public List<JsonObject> feedback() {
        synchronized (lock) {
            return copies(feedback);
        }
    }

    /** The user's auto top-up for that number as the app sent it, or null. */
    public JsonObject autoTopUp(String email, String msisdn) {
        synchronized (lock) {
            User u = users.get(key(email));
            JsonObject a = u == null ? null : u.autoTopUps.get(msisdn);
            return a == null ? null : a.deepCopy();
        }
    }

    /** Stored accounts {"id","name"} of type "creditcard", "paypal" or "sepa" (empty when none). */
    public List<JsonObject> accounts(String email, String type) {
        synchronized (lock) {
            User u = users.get(key(email));
            return u == null ? new ArrayList<JsonObject>() : copies(u.accounts(type));
        }
    }

    /** How many requests named this method reached the server. */
    public int calls(String method) {
        synchronized (lock) {
            Integer n = calls.get(method);
            return n == null ? 0 : n;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                String path = ex.getRequestURI().getPath();
                if (path.equals("/v2/") || path.equals("/v2")) {
                    handleRpc(ex);
                } else if (path.startsWith("/checkout/")) {
                    handleCheckout(ex, path.substring("/checkout/".length()));
                } else if (path.startsWith("/accounts/")) {
                    handleAccountPage(ex, path);
                } else {
                    sendPage(ex, 404, "Not found");
                }
            } catch (RuntimeException e) {
                sendPage(ex, 500, "Internal error: " + e);
            } finally {
                ex.close();
            }
        }
    }

    private void handleRpc(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            sendPage(ex, 405, "POST only");
            return;
        }
        String body = readBody(ex.getRequestBody());
        JsonElement id = JsonNull.INSTANCE;
        JsonObject answer = new JsonObject();
        try {
            JsonObject request;
            try {
                request = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new RpcError(500, "Malformed request");
            }
            if (request.has("id")) {
                id = request.get("id");
            }
            String method = optString(request, "method");
            JsonElement p = request.get("params");
            if (p != null && !p.isJsonNull() && !p.isJsonObject()) {
                throw new RpcError(500, "params must be an object");
            }
            JsonObject params = p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
            JsonElement result;
            synchronized (lock) {
                if (method != null) {
                    Integer n = calls.get(method);
                    calls.put(method, n == null ? 1 : n + 1);
                }
                result = dispatch(method, params);
            }
            answer.add("id", id);
            answer.add("result", result);
        } catch (RpcError e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            answer = new JsonObject();
            answer.add("id", id);
            answer.add("error", error);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** GET /checkout/<id>[?result=fail]: pays (or fails) the order and redirects to the app. */
    private void handleCheckout(HttpExchange ex, String idPart) throws IOException {
        if (idPart.endsWith("/")) {
            idPart = idPart.substring(0, idPart.length() - 1);
        }
        long id;
        try {
            id = Long.parseLong(idPart);
        } catch (NumberFormatException e) {
            sendPage(ex, 404, "Unknown order");
            return;
        }
        boolean fail = "fail".equals(query(ex).get("result"));
        String location;
        synchronized (lock) {
            JsonObject o = orders.get(id);
            if (o == null) {
                location = null;
            } else {
                if ("pending".equals(o.get("status").getAsString())) {
                    pay(o, !fail);
                }
                boolean ok = "delivered".equals(o.get("status").getAsString());
                location = DEEPLINK + (ok ? "success" : "error") + "?orderId=" + id
                        + "&token=" + encode(o.get("session").getAsString());
            }
        }
        if (location == null) {
            sendPage(ex, 404, "Unknown order");
        } else {
            redirect(ex, location);
        }
    }

    private void pay(JsonObject o, boolean success) {
        String status = success ? "delivered" : "failed";
        o.addProperty("status", status);
        o.addProperty("paidAt", now());
        for (JsonElement e : o.getAsJsonArray("products")) {
            JsonObject line = e.getAsJsonObject();
            line.addProperty("status", status);
            if (!success || !"product".equals(optString(line, "type"))) {
                continue;
            }
            String delivery = optString(line, "delivery");
            JsonObject result = new JsonObject();
            if ("pin".equals(delivery)) {
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    code.append(random.nextInt(10));
                }
                result.addProperty("topupCode", code.toString());
                result.add("fileContent", JsonNull.INSTANCE);
                result.add("fileMimetype", JsonNull.INSTANCE);
                result.add("fileExtension", JsonNull.INSTANCE);
                line.add("result", result);
            } else if ("image".equals(delivery)) {
                result.add("topupCode", JsonNull.INSTANCE);
                result.addProperty("fileContent", PNG_BASE64);
                result.addProperty("fileMimetype", "image/png");
                result.addProperty("fileExtension", "png");
                line.add("result", result);
            }
        }
    }

    /** GET /accounts/<type>/new?session=..&redirect=..: adds a stored account and redirects. */
    private void handleAccountPage(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");   // "", "accounts", type, "new"
        if (parts.length != 4 || !ACCOUNT_TYPES.contains(parts[2]) || !"new".equals(parts[3])) {
            sendPage(ex, 404, "Not found");
            return;
        }
        String type = parts[2];
        Map<String, String> q = query(ex);
        String redirect = q.get("redirect");
        boolean added = false;
        synchronized (lock) {
            String userKey = q.get("session") == null ? null : sessions.get(q.get("session"));
            User u = userKey == null ? null : users.get(userKey);
            if (u != null && redirect != null && !redirect.isEmpty()) {
                JsonObject account = new JsonObject();
                account.addProperty("id", nextAccountId++);
                account.addProperty("name", "creditcard".equals(type) ? "VISA **** 1111"
                        : "paypal".equals(type) ? u.email : "DE89 **** 3000");
                u.accounts(type).add(account);
                added = true;
            }
        }
        if (added) {
            redirect(ex, redirect);
        } else {
            sendPage(ex, 400, "Unknown session or missing redirect");
        }
    }

    // ---------------------------------------------------------------- methods

    private JsonElement dispatch(String m, JsonObject p) throws RpcError {
        if (m == null) {
            throw new RpcError(500, "Missing method");
        }
        if (!SESSION_METHODS.contains(m) && !OPEN_METHODS.contains(m)) {
            throw new RpcError(500, "Unknown method");
        }
        User user = null;
        String session = null;
        if (SESSION_METHODS.contains(m) || (p.has("session") && !p.get("session").isJsonNull())) {
            session = optString(p, "session");
            String userKey = session == null ? null : sessions.get(session);
            user = userKey == null ? null : users.get(userKey);
            if (user == null) {
                throw new RpcError(600, "Unknown or expired session");
            }
        }
        switch (m) {
            case "user.login": return login(p);
            case "user.register": return register(p);
            case "user.confirmidentity":
                user.requirePassword(reqString(p, "password"));
                return new JsonPrimitive(true);
            case "user.delete": return deleteUser(p, user);
            case "user.changepassword": {
                String oldPassword = reqString(p, "oldPassword");
                String newPassword = reqNonEmpty(p, "newPassword");
                user.requirePassword(oldPassword);
                user.password = newPassword;
                return resultObject("ok");
            }
            case "user.forgotpassword": {
                String k = key(reqNonEmpty(p, "email"));
                if (users.containsKey(k)) {
                    resetCodes.put(k, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
                }
                return resultObject("sent");
            }
            case "user.resetpassword": return resetPassword(p);
            case "user.msisdns": {
                Set<String> numbers = new LinkedHashSet<String>();
                for (JsonObject o : userOrdersNewestFirst(user)) {
                    String msisdn = optString(o, "msisdn");
                    if (msisdn != null && !msisdn.isEmpty()) {
                        numbers.add(msisdn);
                    }
                }
                JsonObject r = new JsonObject();
                r.add("msisdns", stringArray(numbers));
                return r;
            }
            case "product.list": return section("providers").deepCopy();
            case "banner.list": return section("banners").deepCopy();
            case "payment.methods": return paymentMethods("paymentMethods");
            case "autotopup.paymentmethods": return paymentMethods("autoTopUpPaymentMethods");
            case "payment.fields": {
                String name = reqString(p, "paymentMethod");
                JsonElement fields = catalogue.has("paymentFields")
                        ? catalogue.getAsJsonObject("paymentFields").get(name) : null;
                JsonObject r = new JsonObject();
                r.add("fields", fields != null && fields.isJsonArray() ? fields.deepCopy() : new JsonArray());
                return r;
            }
            case "ideal.banks": {
                JsonObject r = new JsonObject();
                r.add("banks", section("idealBanks").deepCopy());
                return r;
            }
            case "discount.validate": {
                JsonObject d = findDiscount(reqString(p, "discountCode"));
                JsonObject r = new JsonObject();
                r.addProperty("discountCode", d.get("code").getAsString());
                r.addProperty("discountValue", d.get("value").getAsLong());
                r.add("title", d.get("title"));
                return r;
            }
            case "order.create": return createOrder(p, user, session);
            case "order.status": return publicOrder(findOrder(user, reqLong(p, "orderId")));
            case "order.list": return listOrders(p, user);
            case "order.receipt": return resultObject(receipt(findOrder(user, reqLong(p, "orderId"))));
            case "voucher.topup": return voucherTopUp(p);
            case "creditcard.list": return accountLists(user, "creditcard");
            case "paypal.list": return accountLists(user, "paypal");
            case "sepa.list": return accountLists(user, "sepa");
            case "payment.list": return accountLists(user, null);
            case "creditcard.create": return accountPageUrl(session, "creditcard", reqNonEmpty(p, "redirect"));
            case "paypal.create": return accountPageUrl(session, "paypal", reqNonEmpty(p, "redirect"));
            case "sepa.create": return accountPageUrl(session, "sepa", reqNonEmpty(p, "successUrl"));
            case "creditcard.delete": return deleteAccount(p, user, "creditcard");
            case "paypal.delete": return deleteAccount(p, user, "paypal");
            case "sepa.delete": return deleteAccount(p, user, "sepa");
            case "autotopup.create":
            case "autotopup.update": {
                JsonObject a = reqObject(p, "autoTopUp");
                String msisdn = reqNonEmpty(a, "msisdn");
                if (m.equals("autotopup.update") && !user.autoTopUps.containsKey(msisdn)) {
                    throw new RpcError(505, "Unknown auto top-up");
                }
                user.autoTopUps.put(msisdn, a.deepCopy());
                return resultTrue();
            }
            case "autotopup.get": {
                JsonObject a = user.autoTopUps.get(reqString(p, "msisdn"));
                if (a == null) {
                    throw new RpcError(505, "Unknown auto top-up");
                }
                return a.deepCopy();
            }
            case "autotopup.list": {
                JsonObject r = new JsonObject();
                r.add("msisdns", stringArray(user.autoTopUps.keySet()));
                return r;
            }
            case "autotopup.delete":
                user.autoTopUps.remove(reqString(p, "msisdn"));
                return resultTrue();
            case "feedback.rating": {
                JsonObject f = new JsonObject();
                f.addProperty("email", user.email);
                f.addProperty("rating", reqString(p, "rating"));
                f.addProperty("message", optString(p, "message"));
                f.addProperty("date", now());
                feedback.add(f);
                return resultTrue();
            }
            default:
                throw new RpcError(500, "Unknown method");
        }
    }

    private JsonElement login(JsonObject p) throws RpcError {
        String email = reqNonEmpty(p, "email");
        String password = optString(p, "password");
        User u = users.get(key(email));
        if (password == null) {
            if (u == null) {
                u = new User(email);
                users.put(key(email), u);
            }
        } else if (u == null || !u.passwordMatches(password)) {
            throw new RpcError(501, "Wrong e-mail or password");
        }
        String session = randomToken();
        sessions.put(session, key(email));
        JsonObject r = new JsonObject();
        r.addProperty("session", session);
        r.addProperty("token", randomToken());
        return r;
    }

    private JsonElement register(JsonObject p) throws RpcError {
        String email = reqNonEmpty(p, "email");
        String password = reqNonEmpty(p, "password");
        User u = users.get(key(email));
        if (u != null && u.registered) {
            throw new RpcError(502, "E-mail already registered");
        }
        if (u == null) {
            u = new User(email);
            users.put(key(email), u);
        }
        u.registered = true;
        u.password = password;
        JsonObject r = new JsonObject();
        r.addProperty("email", email);
        return r;
    }

    private JsonElement deleteUser(JsonObject p, User user) throws RpcError {
        user.requirePassword(reqString(p, "password"));
        String userKey = key(user.email);
        users.remove(userKey);
        resetCodes.remove(userKey);
        Iterator<Map.Entry<String, String>> it = sessions.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().equals(userKey)) {
                it.remove();
            }
        }
        return new JsonPrimitive(true);
    }

    private JsonElement resetPassword(JsonObject p) throws RpcError {
        String userKey = key(reqNonEmpty(p, "email"));
        String code = reqString(p, "code");
        String password = reqNonEmpty(p, "password");
        String expected = resetCodes.get(userKey);
        User u = users.get(userKey);
        if (expected == null || u == null || !expected.equals(code.trim())) {
            throw new RpcError(504, "Wrong reset code");
        }
        resetCodes.remove(userKey);
        u.password = password;
        u.registered = true;
        return resultObject("ok");
    }

    private JsonElement paymentMethods(String sectionName) {
        JsonArray methods = new JsonArray();
        for (JsonElement e : section(sectionName)) {
            JsonObject src = e.getAsJsonObject();
            JsonObject m = new JsonObject();
            m.add("enabled", src.has("enabled") ? src.get("enabled") : new JsonPrimitive(true));
            m.add("cost", src.has("cost") ? src.get("cost") : new JsonPrimitive(0));
            m.add("name", src.get("name"));
            m.add("logoUrl", src.has("logoUrl") ? src.get("logoUrl") : new JsonPrimitive(""));
            methods.add(m);
        }
        JsonObject r = new JsonObject();
        r.add("methods", methods);
        return r;
    }

    // ---------------------------------------------------------------- orders

    private JsonElement createOrder(JsonObject p, User user, String session) throws RpcError {
        String payment = reqNonEmpty(p, "payment");
        JsonObject method = null;
        for (JsonElement e : section("paymentMethods")) {
            if (payment.equals(optString(e.getAsJsonObject(), "name"))) {
                method = e.getAsJsonObject();
            }
        }
        if (method == null) {
            throw new RpcError(500, "Payment method not offered: " + payment);
        }
        JsonArray entries = reqArray(p, "products");
        JsonObject coreEntry = null;
        String discountCode = null;
        for (JsonElement e : entries) {
            if (!e.isJsonObject()) {
                throw new RpcError(500, "Bad products entry");
            }
            JsonObject entry = e.getAsJsonObject();
            String name = reqNonEmpty(entry, "product");
            if ("discount".equals(name)) {
                discountCode = reqString(entry, "discountCode");
            } else if (coreEntry == null) {
                coreEntry = entry;
            } else {
                throw new RpcError(500, "Only one product per order");
            }
        }
        if (coreEntry == null) {
            throw new RpcError(500, "No product");
        }
        String productName = coreEntry.get("product").getAsString();
        JsonObject product = findProduct(productName);
        if (product == null) {
            throw new RpcError(500, "Unknown product: " + productName);
        }
        JsonObject discount = discountCode == null ? null : findDiscount(discountCode);
        JsonObject options = p.has("options") && p.get("options").isJsonObject()
                ? p.getAsJsonObject("options").deepCopy() : new JsonObject();

        long productAmount = product.get("amount").getAsLong();
        long serviceAmount = product.get("serviceAmount").getAsLong();
        long cost = method.has("cost") ? method.get("cost").getAsLong() : 0;
        long discountValue = discount == null ? 0 : discount.get("value").getAsLong();
        long amount = Math.max(0, productAmount + serviceAmount + cost - discountValue);
        long id = nextOrderId++;

        JsonArray lines = new JsonArray();
        lines.add(line("product", productName, product.get("title").getAsString(),
                product.get("delivery").getAsString(), productAmount, serviceAmount,
                product.get("image").getAsString()));
        if (cost != 0) {
            lines.add(line("payment", payment, payment, null, cost, 0, ""));
        }
        if (discount != null) {
            lines.add(line("discount", "discount", optString(discount, "title"), null, -discountValue, 0, ""));
        }

        JsonObject paymentParams = options.deepCopy();
        paymentParams.remove("isGift");
        paymentParams.remove("countryCode");
        paymentParams.remove("termsDateTime");

        JsonObject o = new JsonObject();
        o.addProperty("orderId", id);
        o.addProperty("date", now());
        o.addProperty("email", user.email);
        o.addProperty("session", session);
        o.addProperty("status", "pending");
        o.addProperty("payment", payment);
        o.addProperty("paymentPrice", cost);
        o.add("paymentParams", paymentParams);
        o.add("options", options);
        o.addProperty("product", productName);
        o.addProperty("productTitle", product.get("title").getAsString());
        o.add("msisdn", coreEntry.has("msisdn") ? coreEntry.get("msisdn") : JsonNull.INSTANCE);
        o.addProperty("discountCode", discount == null ? null : discount.get("code").getAsString());
        o.addProperty("discountValue", discountValue);
        o.addProperty("isGift", options.has("isGift") && asBoolean(options.get("isGift")));
        o.add("countryCode", options.has("countryCode") ? options.get("countryCode") : JsonNull.INSTANCE);
        o.add("termsDateTime", options.has("termsDateTime") ? options.get("termsDateTime") : JsonNull.INSTANCE);
        o.addProperty("amount", amount);
        o.add("products", lines);
        o.add("request", p.deepCopy());
        orders.put(id, o);

        JsonObject r = new JsonObject();
        r.addProperty("url", baseUrlUnlocked() + "checkout/" + id);
        r.addProperty("orderId", id);
        return r;
    }

    private static JsonObject line(String type, String product, String title, String delivery,
                                   long price, long serviceAmount, String image) {
        JsonObject l = new JsonObject();
        l.addProperty("status", "pending");
        l.addProperty("product", product);
        l.addProperty("title", title);
        l.addProperty("delivery", delivery);
        l.add("result", JsonNull.INSTANCE);
        l.addProperty("price", price);
        l.addProperty("serviceAmount", serviceAmount);
        l.addProperty("type", type);
        l.addProperty("image", image);
        return l;
    }

    /** The order as the app sees it. */
    private static JsonObject publicOrder(JsonObject o) {
        JsonObject r = new JsonObject();
        r.add("orderId", o.get("orderId"));
        r.add("date", o.get("date"));
        r.add("isGift", o.get("isGift"));
        r.add("msisdn", o.get("msisdn"));
        JsonObject pm = new JsonObject();
        pm.add("name", o.get("payment"));
        pm.add("price", o.get("paymentPrice"));
        r.add("paymentMethod", pm);
        r.add("amount", o.get("amount"));
        r.add("status", o.get("status"));
        r.add("products", o.get("products").deepCopy());
        return r;
    }

    private JsonObject findOrder(User user, long orderId) throws RpcError {
        if (orderId == -1) {
            List<JsonObject> mine = userOrdersNewestFirst(user);
            if (!mine.isEmpty()) {
                return mine.get(0);
            }
        } else {
            JsonObject o = orders.get(orderId);
            if (o != null && key(user.email).equals(key(o.get("email").getAsString()))) {
                return o;
            }
        }
        throw new RpcError(505, "Unknown order");
    }

    private List<JsonObject> userOrdersNewestFirst(User user) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        String userKey = key(user.email);
        for (JsonObject o : orders.values()) {
            if (userKey.equals(key(o.get("email").getAsString()))) {
                mine.add(0, o);
            }
        }
        return mine;
    }

    private JsonElement listOrders(JsonObject p, User user) throws RpcError {
        long page = p.has("page") ? reqLong(p, "page") : 0;
        long limit = p.has("limit") ? reqLong(p, "limit") : 20;
        if (page < 0 || limit <= 0) {
            throw new RpcError(500, "Bad page or limit");
        }
        List<JsonObject> mine = userOrdersNewestFirst(user);
        JsonArray list = new JsonArray();
        for (long i = page * limit; i < mine.size() && i < (page + 1) * limit; i++) {
            list.add(publicOrder(mine.get((int) i)));
        }
        JsonObject r = new JsonObject();
        r.add("orders", list);
        return r;
    }

    private static String receipt(JsonObject o) {
        StringBuilder sb = new StringBuilder();
        sb.append("Order: ").append(o.get("orderId").getAsLong()).append('\n');
        sb.append("Date: ").append(o.get("date").getAsString()).append(" UTC\n");
        sb.append("Product: ").append(o.get("productTitle").getAsString()).append('\n');
        String msisdn = optString(o, "msisdn");
        if (msisdn != null) {
            sb.append("Number: ").append(msisdn).append('\n');
        }
        if (o.get("discountValue").getAsLong() > 0) {
            sb.append("Discount: ").append(money(o.get("discountValue").getAsLong())).append('\n');
        }
        sb.append("Amount: ").append(money(o.get("amount").getAsLong())).append('\n');
        sb.append("Payment: ").append(o.get("payment").getAsString()).append('\n');
        sb.append("Status: ").append(o.get("status").getAsString()).append('\n');
        for (JsonElement e : o.getAsJsonArray("products")) {
            JsonElement result = e.getAsJsonObject().get("result");
            if (result != null && result.isJsonObject() && optString(result.getAsJsonObject(), "topupCode") != null) {
                sb.append("Code: ").append(result.getAsJsonObject().get("topupCode").getAsString()).append('\n');
            }
        }
        return sb.toString();
    }

    /** A catalogue product, or a custom amount of a category with a products-range; null if none. */
    private JsonObject findProduct(String name) {
        for (JsonElement pe : section("providers")) {
            JsonObject provider = pe.getAsJsonObject();
            for (JsonElement ce : array(provider, "categories")) {
                JsonObject category = ce.getAsJsonObject();
                for (JsonElement e : array(category, "products")) {
                    JsonObject product = e.getAsJsonObject();
                    if (name.equals(optString(product, "name"))) {
                        return productFacts(name, product.get("amount").getAsLong(), optLong(product, "serviceAmount"),
                                optString(product, "title"), optString(product, "delivery"),
                                optString(product, "image"));
                    }
                }
            }
        }
        for (JsonElement pe : section("providers")) {
            JsonObject provider = pe.getAsJsonObject();
            for (JsonElement ce : array(provider, "categories")) {
                JsonObject category = ce.getAsJsonObject();
                JsonElement re = category.get("products-range");
                if (re == null || !re.isJsonObject()) {
                    continue;
                }
                JsonObject range = re.getAsJsonObject();
                String prefix = optString(range, "id_prefix");
                if (prefix == null || !name.startsWith(prefix)) {
                    continue;
                }
                String digits = name.substring(prefix.length());
                if (!digits.matches("[0-9]{1,9}")) {
                    continue;
                }
                long cents = Long.parseLong(digits);
                if (cents < range.get("min").getAsLong() || cents > range.get("max").getAsLong()) {
                    continue;
                }
                String providerTitle = optString(provider, "title");
                String title = (providerTitle == null ? "" : providerTitle + " ") + euros(cents);
                return productFacts(name, cents, 0, title, optString(range, "delivery"),
                        optString(category, "image"));
            }
        }
        return null;
    }

    private static JsonObject productFacts(String name, long amount, long serviceAmount, String title,
                                           String delivery, String image) {
        JsonObject f = new JsonObject();
        f.addProperty("name", name);
        f.addProperty("amount", amount);
        f.addProperty("serviceAmount", serviceAmount);
        f.addProperty("title", title == null ? name : title);
        f.addProperty("delivery", delivery == null ? "direct" : delivery);
        f.addProperty("image", image == null ? "" : image);
        return f;
    }

    private JsonObject findDiscount(String code) throws RpcError {
        for (JsonElement e : section("discounts")) {
            JsonObject d = e.getAsJsonObject();
            if (code.trim().equalsIgnoreCase(optString(d, "code"))) {
                return d;
            }
        }
        throw new RpcError(503, "Invalid discount code");
    }

    // ---------------------------------------------------------------- vouchers, accounts

    private JsonElement voucherTopUp(JsonObject p) throws RpcError {
        String msisdn = reqString(p, "msisdn");
        String pin = reqString(p, "pin").trim();
        String status;
        long balance = 0;
        if (!msisdn.matches("\\+49[0-9]{9,12}")) {
            status = "invalid_msisdn";
        } else {
            JsonObject voucher = null;
            for (JsonElement e : section("vouchers")) {
                if (pin.equals(optString(e.getAsJsonObject(), "code"))) {
                    voucher = e.getAsJsonObject();
                }
            }
            if (voucher == null) {
                status = "invalid_voucher";
            } else if (optString(voucher, "status") != null) {
                status = optString(voucher, "status");
            } else if (usedVouchers.contains(pin)) {
                status = "invalid_voucher";
            } else {
                usedVouchers.add(pin);
                status = "success";
                balance = optLong(voucher, "value");
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("msisdn", msisdn);
        r.addProperty("status", status);
        r.addProperty("balance", balance);
        return r;
    }

    /** {"creditCards"}, {"agreements"}, {"sepas"}, or all three when type is null. */
    private static JsonElement accountLists(User user, String type) {
        JsonObject r = new JsonObject();
        String[] keys = {"creditCards", "agreements", "sepas"};
        for (int i = 0; i < ACCOUNT_TYPES.size(); i++) {
            if (type == null || type.equals(ACCOUNT_TYPES.get(i))) {
                JsonArray list = new JsonArray();
                for (JsonObject a : user.accounts(ACCOUNT_TYPES.get(i))) {
                    list.add(a.deepCopy());
                }
                r.add(keys[i], list);
            }
        }
        return r;
    }

    private JsonElement accountPageUrl(String session, String type, String redirect) {
        JsonObject r = new JsonObject();
        r.addProperty("url", baseUrlUnlocked() + "accounts/" + type + "/new?session=" + encode(session)
                + "&redirect=" + encode(redirect));
        return r;
    }

    private static JsonElement deleteAccount(JsonObject p, User user, String type) throws RpcError {
        long id = reqLong(p, "id");
        Iterator<JsonObject> it = user.accounts(type).iterator();
        while (it.hasNext()) {
            if (it.next().get("id").getAsLong() == id) {
                it.remove();
                return resultTrue();
            }
        }
        throw new RpcError(505, "Unknown account");
    }

    // ---------------------------------------------------------------- helpers

    private String baseUrlUnlocked() {
        return "http://127.0.0.1:" + port + "/";
    }

    private JsonArray section(String name) {
        JsonElement e = catalogue.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonArray array(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String optString(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static long optLong(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static String reqString(JsonObject o, String name) throws RpcError {
        String s = optString(o, name);
        if (s == null) {
            throw new RpcError(500, "Missing parameter: " + name);
        }
        return s;
    }

    private static String reqNonEmpty(JsonObject o, String name) throws RpcError {
        String s = reqString(o, name);
        if (s.trim().isEmpty()) {
            throw new RpcError(500, "Empty parameter: " + name);
        }
        return s;
    }

    private static long reqLong(JsonObject o, String name) throws RpcError {
        String s = reqString(o, name);
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new RpcError(500, "Not a whole number: " + name);
        }
    }

    private static JsonObject reqObject(JsonObject o, String name) throws RpcError {
        JsonElement e = o.get(name);
        if (e == null || !e.isJsonObject()) {
            throw new RpcError(500, "Missing object: " + name);
        }
        return e.getAsJsonObject();
    }

    private static JsonArray reqArray(JsonObject o, String name) throws RpcError {
        JsonElement e = o.get(name);
        if (e == null || !e.isJsonArray()) {
            throw new RpcError(500, "Missing array: " + name);
        }
        return e.getAsJsonArray();
    }

    private static boolean asBoolean(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            return p.getAsDouble() != 0;
        }
        return "true".equalsIgnoreCase(p.getAsString()) || "1".equals(p.getAsString());
    }

    private static JsonObject resultObject(String value) {
        JsonObject r = new JsonObject();
        r.addProperty("result", value);
        return r;
    }

    private static JsonObject resultTrue() {
        JsonObject r = new JsonObject();
        r.addProperty("result", true);
        return r;
    }

    private static JsonArray stringArray(Iterable<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    private static List<JsonObject> copies(Iterable<JsonObject> objects) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject o : objects) {
            list.add(o.deepCopy());
        }
        return list;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private String randomToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString();
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** 1500 -> "15.00 EUR". */
    private static String money(long cents) {
        return String.format(Locale.ROOT, "%s%d.%02d EUR", cents < 0 ? "-" : "", Math.abs(cents) / 100,
                Math.abs(cents) % 100);
    }

    /** 1500 -> "15 EUR", 1250 -> "12.50 EUR" (titles of custom amounts). */
    private static String euros(long cents) {
        return cents % 100 == 0 ? (cents / 100) + " EUR" : money(cents);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
        return q;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private static void sendPage(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = ("<html><body><p>" + text.replace("&", "&amp;").replace("<", "&lt;")
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
