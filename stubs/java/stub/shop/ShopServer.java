/*
 * Stands in for the app's shop server (http://shop.example/), its version host (http://msg.example/) and its help
 * host (http://www.shopping.example/), none of which can be had: one HTTP server, state in memory, seeded from
 * stubs/shop/seed.json, reached as the JVM's HTTP proxy (requests in proxy form; the host names the site). It serves
 * the endpoints the app's models call, each answer computed from the state and the request.
 *
 * start() (seed stubs/shop/seed.json, relative to the working directory) or start(Path seed): on a free port.
 * getPort(); useAsProxy() sets http.proxyHost/http.proxyPort to it and clears http.nonProxyHosts; stop().
 * tokenFor(email): a new valid Authorization token of that user, as a sign-in gives.
 * lastResetCode(email): the code password/recover.json last "e-mailed" there.
 * snapshot(): a copy of the state (users, stores with account and bank_cards; products, orders, ...).
 * com.sun.net.httpserver answers 400 to a request line holding { " < > unescaped; the app's UtilVolley escapes them.
 */
package stub.shop;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Each request goes through parse into a Req, which holds the query, form and multipart fields in
 * order, and is then answered by shop, versionHost or helpHost according to its host, all under
 * the server's lock, as are the public accessors. Within shop, routes are tried in order: open
 * routes first, then me(r), which answers 401 without a known token, then storeOf, which answers
 * 403 for a user without a store. A Fail keeps its status code, and any other exception becomes
 * 500; both come back as {"error": text}. A handler returns JSON, or an Object[] of content type
 * and bytes for images and downloads. load expands the seed's short forms into full products and
 * orders, and nextId numbers every new entity.
 */
public class ShopServer {
    private static final Charset U8 = StandardCharsets.UTF_8, L1 = StandardCharsets.ISO_8859_1;
    private static final List<String> UNPAID = List.of("cart", "address", "delivery", "payment", "confirm");
    private static final List<String> UNSHIPPED = List.of("pending", "ready", "backorder", "partial");

    private final JsonObject db;
    private final Map<String, Integer> tokens = new HashMap<>();     // Authorization token -> user id
    private final Map<String, String[]> recovers = new HashMap<>();  // recover token -> {email, code}
    private final Map<String, String> resets = new HashMap<>();      // reset_password_token -> email
    private final Map<String, String> lastCodes = new HashMap<>();   // email -> last code sent
    private final Map<Integer, byte[]> uploads = new HashMap<>();    // image id -> uploaded bytes
    private final Set<String> follows = new HashSet<>();             // "user id:product id"
    private final Random random = new Random();
    private final HttpServer http;
    private int nextId = 1000;

    public static ShopServer start() {
        return start(Paths.get("stubs/shop/seed.json"));
    }

    public static ShopServer start(Path seed) {
        try {
            return new ShopServer(JsonParser.parseString(new String(Files.readAllBytes(seed), U8)).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ShopServer(JsonObject seed) throws IOException {
        db = seed.deepCopy();
        load(seed);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + getPort());
        System.clearProperty("http.nonProxyHosts");
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String tokenFor(String email) {
        JsonObject u = userByEmail(email);
        return u == null ? null : issue(u);
    }

    public synchronized String lastResetCode(String email) {
        return lastCodes.get(email);
    }

    public synchronized JsonObject snapshot() {
        return db.deepCopy();
    }

    // ---- HTTP

    private static class Req {
        String method, host, path, auth;
        String[] g;
        final List<String[]> params = new ArrayList<>();  // query, then form or multipart fields, in order
        final List<Object[]> files = new ArrayList<>();   // {name, bytes}

        String p(String key) {
            List<String> all = all(key);
            return all.isEmpty() ? null : all.get(0);
        }

        List<String> all(String key) {
            List<String> out = new ArrayList<>();
            for (String[] kv : params) if (kv[0].equals(key)) out.add(kv[1]);
            return out;
        }

        List<byte[]> files(String key) {
            List<byte[]> out = new ArrayList<>();
            for (Object[] f : files) if (f[0].equals(key)) out.add((byte[]) f[1]);
            return out;
        }

        /** Matches the method (null: any) and the path, keeping the groups in g. */
        boolean is(String m, String regex) {
            Matcher mt = Pattern.compile(regex).matcher(path);
            if (m != null && !m.equals(method) || !mt.matches()) return false;
            g = new String[mt.groupCount() + 1];
            for (int i = 0; i < g.length; i++) g[i] = mt.group(i);
            return true;
        }

        int i(int n) {
            return Integer.parseInt(g[n]);
        }
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static Fail fail(int code, String msg) {
        return new Fail(code, msg);
    }

    private void exchange(HttpExchange ex) throws IOException {
        Object out;
        int code = 200;
        try {
            Req r = parse(ex);
            synchronized (this) {
                out = r.host.equals("shop.example") ? shop(r) : r.host.equals("msg.example") ? versionHost(r)
                        : r.host.equals("www.shopping.example") ? helpHost(r) : null;
            }
            if (out == null) throw fail(404, "unknown host " + r.host);
        } catch (Exception e) {
            code = e instanceof Fail ? ((Fail) e).code : 500;
            out = o("error", e instanceof Fail ? e.getMessage() : e.toString());
        }
        Object[] raw = out instanceof Object[] ? (Object[]) out : new Object[]{"application/json; charset=utf-8", out.toString().getBytes(U8)};
        byte[] body = (byte[]) raw[1];
        ex.getResponseHeaders().set("Content-Type", (String) raw[0]);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        URI u = ex.getRequestURI();
        r.method = ex.getRequestMethod();
        r.host = u.getHost();
        r.path = u.getRawPath().replaceAll("/+", "/").replaceFirst("^/", "");
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        form(r.params, u.getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            multipart(r, new String(body, L1), type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (type.contains("urlencoded")) {
            form(r.params, new String(body, U8));
        }
        return r;
    }

    private static void form(List<String[]> out, String s) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (!kv.isEmpty()) out.add(new String[]{URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), U8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), U8)});
        }
    }

    /** body is the raw bytes as ISO-8859-1 text, so each part's bytes come back unchanged. */
    private static void multipart(Req r, String body, String boundary) {
        Pattern name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) continue;
            String key = new String(m.group(1).getBytes(L1), U8), data = part.substring(h + 4).replaceFirst("\r\n$", "");
            if (part.substring(0, h).contains("filename=")) {
                r.files.add(new Object[]{key, data.getBytes(L1)});
            } else {
                r.params.add(new String[]{key, new String(data.getBytes(L1), U8)});
            }
        }
    }

    // ---- shop.example

    private Object shop(Req r) throws Exception {
        if (r.is("GET", "uploads/(.+)")) {
            byte[] b = r.g[1].matches("images/\\d+/.*") ? uploads.get(Integer.parseInt(r.g[1].split("/")[1])) : null;
            if (b == null || b.length < 2) return new Object[]{"image/png", png(r.g[1].replaceFirst("/[^/]*$", ""))};
            return new Object[]{(b[0] & 0xff) == 0xff ? "image/jpeg" : "image/png", b};
        }
        if (r.is("POST", "login\\.js")) return login(r);
        if (r.is("POST", "password/recover\\.json")) return recover(r);
        if (r.is("PUT", "reset_confirm\\.json")) return resetConfirm(r);
        if (r.is("PUT", "password/change\\.json")) return changePassword(r);
        if (r.is("GET", "api/products\\.json")) return products(r);
        if (r.is("GET", "api/products/(\\d+)")) {
            JsonObject p = find(db, "products", r.i(1));
            if (p == null || !available(p) && !"1".equals(r.p("show_unavailable"))) throw fail(404, "product not found");
            return productOut(p);
        }
        if (r.is("GET", "api/users/(\\d+)")) return userOut(found(find(db, "users", r.i(1)), "user"));
        if (r.is("GET", "api/taxonomies/(\\d+)/taxons\\.json")) {
            return o("taxons", found(find(db, "taxonomies", r.i(1)), "taxonomy").get("taxons").deepCopy());
        }
        if (r.is("GET", "api/countries/(\\d+)")) return found(find(db, "countries", r.i(1)), "country").deepCopy();  // the app asks with show_city
        if (r.is("GET", "api/settings/shipping_states")) return o("tags", db.get("shipping_states").deepCopy());

        JsonObject me = me(r);
        if (r.is("GET", "api/users/mine")) return userOut(me);
        if (r.is("POST", "api/users/validate\\.json")) {
            JsonObject u = userByEmail(r.p("username"));
            return o("valid", u != null && s(u, "password").equals(r.p("pwd")));
        }
        if (r.is("GET", "api/conv_sign")) return sign(r, me);
        if (r.is("PUT", "api/products/(\\d+)/follow")) {
            JsonObject p = found(find(db, "products", r.i(1)), "product");
            if (follows.add(id(me) + ":" + id(p))) p.addProperty("followers", ii(p, "followers") + 1);
            return productOut(p);
        }

        JsonObject store = storeOf(me);
        if (store == null) throw fail(403, "no store");
        if (r.is(null, "api/stores/(\\d+)/.*") && r.i(1) != id(store)) throw fail(403, "not your store");
        if (r.is("POST", "api/products")) return createProduct(r, store);
        if (r.is("PUT", "api/products/(\\d+)")) return updateProduct(r, myProduct(store, r.i(1)));
        if (r.is("POST", "api/products/(\\d+)/product_properties")) {
            JsonObject pp = o("id", nextId++);
            arr(myProduct(store, r.i(1)), "product_properties").add(pp);
            return property(pp, r);
        }
        if (r.is("PUT", "api/products/(\\d+)/product_properties/(\\d+)")) {
            return property(found(find(myProduct(store, r.i(1)), "product_properties", r.i(2)), "property"), r);
        }
        if (r.is("POST", "api/products/(\\d+)/images")) return addImage(shown(r, myProduct(store, r.i(1))), one(r));
        if (r.is(null, "api/products/(\\d+)/images/(\\d+)")) {
            JsonArray images = arr(obj(shown(r, myProduct(store, r.i(1))), "master"), "images");
            JsonObject im = found(find(images, r.i(2)), "image");
            if (r.method.equals("DELETE")) {
                images.remove(im);
                uploads.remove(r.i(2));
            } else if (r.method.equals("PUT")) {
                uploads.put(r.i(2), one(r));
                images.set(images.asList().indexOf(im), im = image(r.i(2), ii(im, "v") + 1));
            }
            return im;
        }
        if (r.is("POST", "api/products/(\\d+)/variants")) {
            JsonObject p = myProduct(store, r.i(1));
            JsonObject v = variantFields(o("id", nextId++, "price", s(p, "price"), "stock_items", ja(stock(store, 0, false))), r);
            arr(p, "variants").add(v);
            return variantOut(p, v.deepCopy(), false);
        }
        if (r.is(null, "api/products/(\\d+)/variants/(\\d+)")) {
            JsonObject p = myProduct(store, r.i(1)), v = found(find(p, "variants", r.i(2)), "variant");
            if (r.method.equals("DELETE")) arr(p, "variants").remove(v);
            if (r.method.equals("PUT")) variantFields(v, r);
            return variantOut(p, v.deepCopy(), false);
        }
        if (r.is("PUT", "api/stock_locations/(\\d+)/stock_items/(\\d+)")) return stockUpdate(r, store);
        if (r.is("GET", "api/stores/\\d+/shipping_categories")) {
            return o("shipping_categorys", store.get("shipping_categories").deepCopy());
        }
        if (r.is("GET", "api/stores/\\d+/account\\.json")) return account(store);
        if (r.is("GET", "api/stores/\\d+/bank_cards\\.json")) {
            JsonArray out = new JsonArray();
            for (JsonObject c : list(store, "bank_cards")) out.add(c);
            return o("count", out.size(), "bank_cards", out);
        }
        if (r.is(null, "api/stores/\\d+/bank_cards/(\\d+)\\.json")) {
            JsonObject c = found(find(store, "bank_cards", r.i(1)), "bank card");
            return r.method.equals("PUT") ? cardFields(c, r) : c;
        }
        if (r.is("POST", "api/stores/\\d+/bank_cards\\.json")) {
            JsonObject c = cardFields(o("id", nextId), r);
            arr(store, "bank_cards").add(c);
            nextId++;
            return c;
        }
        if (r.is("POST", "api/stores/\\d+/extract_cashes\\.json")) return extract(r, store);
        if (r.is("GET", "api/orders/list")) return orders(r, store);
        if (r.is("GET", "api/orders/([^/]+)\\.json")) return orderOut(myOrder(store, r.g[1]));
        if (r.is("POST", "api/orders/([^/]+)/adjustments")) return adjust(r, myOrder(store, r.g[1]));
        if (r.is("PUT", "api/orders/([^/]+)/remark")) {
            JsonObject order = myOrder(store, r.g[1]);
            order.addProperty("remark", r.p("remark"));
            return o("number", s(order, "number"), "remark", s(order, "remark"));
        }
        if (r.is("PUT", "api/orders/([^/]+)/close")) return close(myOrder(store, r.g[1]));
        if (r.is("PUT", "api/orders/([^/]+)/finish\\.json")) return finish(myOrder(store, r.g[1]), store);
        if (r.is("PUT", "api/shipments/(\\d+)/ship")) return ship(r, myShipment(store, r.i(1)));
        if (r.is("PUT", "api/shipments/(\\d+)")) {
            JsonObject sh = myShipment(store, r.i(1))[1];
            sh.addProperty("shipping_state", r.p("shipment[shipping_state]"));
            return sh;
        }
        throw fail(404, "no route " + r.method + " " + r.path);
    }

    /** A small solid PNG whose colour follows the key. */
    private static byte[] png(String key) throws IOException {
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) im.setRGB(x, y, key.hashCode() & 0x7f7f7f | 0x404040);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    // ---- users and passwords

    private JsonObject userByEmail(String email) {
        for (JsonObject u : list(db, "users")) if (s(u, "email").equalsIgnoreCase(String.valueOf(email))) return u;
        return null;
    }

    private JsonObject storeOf(JsonObject user) {
        for (JsonObject st : list(db, "stores")) if (ii(st, "user_id") == id(user)) return st;
        return null;
    }

    private JsonObject userOut(JsonObject u) {
        JsonObject st = storeOf(u);
        return o("id", id(u), "nickname", s(u, "nickname"), "store", st == null ? null : o("id", id(st)));
    }

    private String issue(JsonObject u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, id(u));
        return t;
    }

    private JsonObject me(Req r) {
        Integer id = tokens.get(r.auth);
        if (id == null) throw fail(401, "You must be logged in.");
        return find(db, "users", id);
    }

    private Object login(Req r) {
        JsonObject u = userByEmail(r.p("spree_user[login]"));
        if (u == null || !s(u, "password").equals(r.p("spree_user[password]"))) return o("error", "Invalid login or password.");
        return o("jwt_claims", o("token", issue(u)), "user", userOut(u));
    }

    private Object recover(Req r) {
        String email = r.p("spree_user[login]"), t = UUID.randomUUID().toString();
        if (userByEmail(email) == null) return o("errors", o("login", ja("not found")));
        String code = String.format("%06d", random.nextInt(1000000));
        recovers.put(t, new String[]{email, code});
        lastCodes.put(email, code);
        return o("token", t);
    }

    private Object resetConfirm(Req r) {
        String[] rec = recovers.get(String.valueOf(r.p("token")));
        if (rec == null || !rec[1].equals(r.p("spree_user[phone_activation_code]"))) return o("error", "invalid code");
        recovers.remove(r.p("token"));
        String t = UUID.randomUUID().toString();
        resets.put(t, rec[0]);
        return o("token", t);
    }

    private Object changePassword(Req r) {
        String t = String.valueOf(r.p("spree_user[reset_password_token]")), pw = r.p("spree_user[password]");
        if (!resets.containsKey(t)) return o("error", "invalid reset password token");
        if (pw == null || pw.length() < 8 || !pw.equals(r.p("spree_user[password_confirmation]"))) {
            return o("errors", o("password", ja("needs 8 characters or more, the same twice")));
        }
        JsonObject u = userByEmail(resets.remove(t));
        u.addProperty("password", pw);
        return userOut(u);
    }

    /** Signs appId:clientId:convId:targetIds:timestamp:nonce:action with HMAC-SHA1 and the seed's key. */
    private Object sign(Req r, JsonObject me) throws Exception {
        long ts = System.currentTimeMillis() / 1000;
        String nonce = Long.toHexString(random.nextLong());
        String msg = String.join(":", s(db, "app_id"), "" + id(me), str(r.p("conv_id")), str(r.p("target_ids")), "" + ts,
                nonce, str(r.p("action_name")));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(s(db, "sign_key").getBytes(U8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(msg.getBytes(U8))) hex.append(String.format("%02x", b));
        return o("signature", hex.toString(), "timestamp", ts, "nonce", nonce);
    }

    // ---- products

    private static boolean available(JsonObject p) {
        return !p.get("available_on").isJsonNull();
    }

    /** Spree's listing: available products only, unless show_unavailable; q[available_on_null]=1 gives the others. */
    private Object products(Req r) {
        String storeId = r.p("q[stores_id_eq]");
        boolean onlyOff = "1".equals(r.p("q[available_on_null]")), showOff = "1".equals(r.p("show_unavailable"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : list(db, "products")) {
            if ((storeId == null || storeId.equals(s(p, "store_id"))) && (onlyOff ? !available(p) : available(p) || showOff)) hits.add(p);
        }
        JsonArray out = new JsonArray();
        int per = num(r.p("per_page"), 10);
        for (JsonObject p : page(hits, r, "available_on desc")) out.add(productOut(p));
        return o("products", out, "total_count", hits.size(), "per_page", per);
    }

    private JsonObject myProduct(JsonObject store, int id) {
        JsonObject p = found(find(db, "products", id), "product");
        if (ii(p, "store_id") != id(store)) throw fail(403, "not your product");
        return p;
    }

    /** Spree finds a product that is not available for its images only with show_unavailable=1, as the app sends it. */
    private static JsonObject shown(Req r, JsonObject p) {
        if (!available(p) && !"1".equals(r.p("show_unavailable"))) throw fail(404, "product not found");
        return p;
    }

    private JsonObject newProduct(JsonObject store, String name, String price, String description, String availableOn,
                                  JsonArray taxonIds, String shippingCategory) {
        return o("id", nextId++, "name", name, "description", description, "price", price(price), "store_id", id(store),
                "available_on", availableOn, "taxon_ids", taxonIds, "shipping_category_id", num(shippingCategory, 0),
                "sold_count", 0, "followers", 0, "master", o("id", nextId++, "images", new JsonArray(),
                        "stock_items", ja(stock(store, 0, false)), "option_values", new JsonArray()),
                "variants", new JsonArray(), "product_properties", new JsonArray());
    }

    private Object createProduct(Req r, JsonObject store) {
        if (num(r.p("store_id"), -1) != id(store)) throw fail(403, "not your store");
        if (r.p("product[name]") == null || r.p("product[name]").trim().isEmpty()) throw fail(422, "name can't be blank");
        if (!isNum(r.p("product[price]"))) throw fail(422, "price is not a number");
        JsonObject p = newProduct(store, r.p("product[name]"), r.p("product[price]"), r.p("product[description]"),
                "1".equals(r.p("product[available_on]")) ? now() : null, taxons(r), r.p("product[shipping_category_id]"));
        List<String> names = r.all("product[product_properties_attributes][][property_name]");
        List<String> values = r.all("product[product_properties_attributes][][value]");
        for (int i = 0; i < names.size(); i++) {
            arr(p, "product_properties").add(o("id", nextId++, "property_name", names.get(i), "value", i < values.size() ? values.get(i) : null));
        }
        for (byte[] f : r.files("product[master_view_images][]")) addImage(p, f);
        arr(db, "products").add(p);
        return productOut(p);
    }

    private Object updateProduct(Req r, JsonObject p) {
        String price = r.p("product[price]"), on = r.p("product[available_on]");
        if (price != null && !isNum(price)) throw fail(422, "price is not a number");
        set(p, "name", r.p("product[name]"));
        set(p, "description", r.p("product[description]"));
        if (price != null) p.addProperty("price", price(price));
        if (!r.all("product[taxon_ids][]").isEmpty()) p.add("taxon_ids", taxons(r));
        if (on != null && !on.matches("1|true")) p.add("available_on", JsonNull.INSTANCE);
        if (on != null && on.matches("1|true") && !available(p)) p.addProperty("available_on", now());
        return productOut(p);
    }

    private static JsonArray taxons(Req r) {
        JsonArray ids = new JsonArray();
        for (String t : r.all("product[taxon_ids][]")) ids.add(num(t, 0));
        return ids;
    }

    private static JsonObject property(JsonObject pp, Req r) {
        set(pp, "property_name", r.p("product_property[property_name]"));
        set(pp, "value", r.p("product_property[value]"));
        return pp;
    }

    private JsonObject stock(JsonObject store, int count, boolean backorderable) {
        return o("id", nextId++, "stock_location_id", ii(store, "stock_location_id"), "count_on_hand", count, "backorderable", backorderable);
    }

    /** v counts the uploads, so a replaced image gets new URLs. */
    private static JsonObject image(int id, int v) {
        JsonObject im = o("id", id, "v", v);
        for (String size : new String[]{"small", "medium", "large", "original"}) {
            im.addProperty(size + "_url", "uploads/images/" + id + "/" + size + ".png?v=" + v);
        }
        return im;
    }

    private JsonObject addImage(JsonObject p, byte[] bytes) {
        JsonObject im = image(nextId++, 1);
        if (bytes != null) uploads.put(id(im), bytes);
        arr(obj(p, "master"), "images").add(im);
        return im;
    }

    private static byte[] one(Req r) {
        List<byte[]> files = r.files("image[attachment]");
        if (files.isEmpty()) throw fail(422, "attachment can't be blank");
        return files.get(0);
    }

    private static JsonObject variantFields(JsonObject v, Req r) {
        String value = r.p("variant[options][][value]"), type = r.p("variant[options][][name]"), price = r.p("variant[price]");
        if (value == null || value.trim().isEmpty()) throw fail(422, "options can't be blank");
        if (isNum(price)) v.addProperty("price", price(price));
        v.add("option_values", ja(optionValue(type == null ? "规格" : type, value)));
        return v;
    }

    private static JsonObject optionValue(String type, String value) {
        return o("name", value, "presentation", value, "option_type_name", type);
    }

    /** Adds the derived fields to v, a copy. */
    private static JsonObject variantOut(JsonObject p, JsonObject v, boolean master) {
        String price = master ? s(p, "price") : s(v, "price"), text = "";
        int total = 0;
        boolean back = false;
        for (JsonObject si : list(v, "stock_items")) {
            total += ii(si, "count_on_hand");
            back |= si.get("backorderable").getAsBoolean();
        }
        for (JsonObject ov : list(v, "option_values")) {
            text += (text.isEmpty() ? "" : ", ") + s(ov, "option_type_name") + ": " + s(ov, "presentation");
        }
        JsonObject derived = o("product_id", id(p), "name", s(p, "name"), "price", price, "display_price", money(price),
                "options_text", text, "total_on_hand", total, "is_backorderable", back);
        for (String k : derived.keySet()) v.add(k, derived.get(k));
        return v;
    }

    private JsonObject productOut(JsonObject p) {
        JsonObject out = p.deepCopy(), store = find(db, "stores", ii(p, "store_id")), cls;
        JsonArray classifications = new JsonArray(), variants = arr(out, "variants");
        for (JsonElement t : arr(p, "taxon_ids")) {
            if ((cls = find(find(db, "taxonomies", 1), "taxons", t.getAsInt())) != null) classifications.add(o("taxon", cls.deepCopy()));
        }
        out.add("classifications", classifications);
        out.addProperty("display_price", money(s(p, "price")));
        out.addProperty("is_available", available(p));
        out.addProperty("city", s(store, "city"));
        out.add("country", o("name", s(store, "country"), "country_flag", s(store, "country_flag")));
        variantOut(p, obj(out, "master"), true);
        for (JsonObject v : list(out, "variants")) variantOut(p, v, false);
        out.add("option_types", variants.size() == 0 ? new JsonArray() : ja(o("name", "规格")));
        return out;
    }

    /** Spree's rule: count_on_hand is added to the stock, or replaces it with stock_item[force]. */
    private Object stockUpdate(Req r, JsonObject store) {
        JsonObject item = null;
        for (JsonObject p : list(db, "products")) {
            List<JsonObject> vs = list(p, "variants");
            vs.add(obj(p, "master"));
            for (JsonObject v : vs) {
                JsonObject si = find(v, "stock_items", r.i(2));
                if (si != null && ii(si, "stock_location_id") == r.i(1) && ii(p, "store_id") == id(store)) item = si;
            }
        }
        found(item, "stock item");
        String count = r.p("stock_item[count_on_hand]"), back = r.p("stock_item[backorderable]");
        if (count != null && !count.trim().matches("-?\\d+")) throw fail(422, "count_on_hand is not a number");
        if (count != null) {
            int n = Integer.parseInt(count.trim());
            item.addProperty("count_on_hand", String.valueOf(r.p("stock_item[force]")).matches("1|true") ? n : ii(item, "count_on_hand") + n);
        }
        if (back != null) item.addProperty("backorderable", back.matches("1|true"));
        return item;
    }

    // ---- money

    /** upcoming is what paid orders not yet finished will bring. */
    private JsonObject account(JsonObject store) {
        double upcoming = 0;
        for (JsonObject order : list(db, "orders")) {
            if (ii(order, "store_id") == id(store) && cusState(order).matches("DELIVERY|RECEIVE")) upcoming += total(order);
        }
        JsonObject a = obj(store, "account").deepCopy();
        a.addProperty("upcoming", round(upcoming));
        return a;
    }

    /** Sets the card from the form; state_id and city_id become the state and city. */
    private JsonObject cardFields(JsonObject card, Req r) {
        JsonObject c = card.deepCopy(), state, city;
        for (String k : new String[]{"username", "card_number", "bank_name"}) {
            set(c, k, r.p("bank_card[" + k + "]"));
            if (s(c, k) == null || s(c, k).trim().isEmpty()) throw fail(422, k + " can't be blank");
        }
        state = find(find(db, "countries", 1), "states", num(r.p("bank_card[state_id]"), c.has("state") ? id(obj(c, "state")) : -1));
        city = find(state, "cities", num(r.p("bank_card[city_id]"), c.has("city") ? id(obj(c, "city")) : -1));
        if (city == null) throw fail(422, "state_id and city_id must name a city");
        c.add("state", o("id", id(state), "name", s(state, "name")));
        c.add("city", city.deepCopy());
        for (String k : c.keySet()) card.add(k, c.get(k));
        return card;
    }

    private Object extract(Req r, JsonObject store) {
        JsonObject card = find(store, "bank_cards", num(r.p("extract_cash[bank_card_id]"), -1)), a = obj(store, "account");
        String amountText = r.p("extract_cash[amount]");
        double amount = isNum(amountText) ? Double.parseDouble(amountText) : -1;
        if (card == null) throw fail(422, "bank_card_id is invalid");
        if (amount < 0.01 || amount > dd(a, "balance") + 1e-9) throw fail(422, "amount must be from 0.01 to the balance");
        a.addProperty("balance", round(dd(a, "balance") - amount));
        a.addProperty("extracted", round(dd(a, "extracted") + amount));
        return o("amount", round(amount), "bank_card_id", id(card));
    }

    // ---- orders

    private static String cusState(JsonObject order) {
        String st = s(order, "state"), ship = String.valueOf(s(order, "shipment_state"));
        if (UNPAID.contains(st)) return "PAYMENT";
        if (!"complete".equals(st)) return "COMPLETE";
        return UNSHIPPED.contains(ship) ? "DELIVERY" : ship.equals("shipped") ? "RECEIVE" : "COMPLETE";
    }

    private static double total(JsonObject order) {
        return round(dd(order, "item_total") + dd(order, "adjustment_total"));
    }

    private JsonObject orderOut(JsonObject order) {
        JsonObject out = order.deepCopy();
        out.addProperty("display_total", money("" + total(order)));
        out.addProperty("cus_state", cusState(order));
        out.addProperty("user_nickname", s(find(db, "users", ii(order, "user_id")), "nickname"));
        return out;
    }

    private JsonObject myOrder(JsonObject store, String number) {
        for (JsonObject order : list(db, "orders")) {
            if (s(order, "number").equals(number) && ii(order, "store_id") == id(store)) return order;
        }
        throw fail(404, "order not found");
    }

    private JsonObject[] myShipment(JsonObject store, int id) {
        for (JsonObject order : list(db, "orders")) {
            JsonObject sh = find(order, "shipments", id);
            if (sh != null && ii(order, "store_id") == id(store)) return new JsonObject[]{order, sh};
        }
        throw fail(404, "shipment not found");
    }

    private Object orders(Req r, JsonObject store) {
        List<String> states = r.all("q[state_in][]"), shipStates = r.all("q[shipment_state_in][]");
        String stateEq = r.p("q[state_eq]");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject order : list(db, "orders")) {
            String st = s(order, "state");
            if (ii(order, "store_id") == id(store) && (states.isEmpty() || states.contains(st))
                    && (stateEq == null || stateEq.equals(st)) && (shipStates.isEmpty() || shipStates.contains(s(order, "shipment_state")))
                    && ("1".equals(r.p("include_returns")) || !st.matches("returned|awaiting_return"))) {
                hits.add(order);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject order : page(hits, r, "created_at desc")) out.add(orderOut(order));
        return o("orders", out, "total_count", hits.size(), "per_page", num(r.p("per_page"), 10));
    }

    /** amount is added to the total, as an adjustment. */
    private Object adjust(Req r, JsonObject order) {
        String amount = r.p("amount");
        if (!cusState(order).equals("PAYMENT")) throw fail(422, "only unpaid orders can change their price");
        if (!isNum(amount) || total(order) + Double.parseDouble(amount) < 0.01) throw fail(422, "invalid amount");
        order.addProperty("adjustment_total", round(dd(order, "adjustment_total") + Double.parseDouble(amount)));
        return orderOut(order);
    }

    private Object close(JsonObject order) {
        if (!cusState(order).equals("DELIVERY")) throw fail(422, "only paid, unshipped orders can be closed");
        order.addProperty("state", "canceled");
        order.addProperty("shipment_state", "canceled");
        for (JsonObject sh : list(order, "shipments")) sh.addProperty("state", "canceled");
        return orderOut(order);
    }

    private Object finish(JsonObject order, JsonObject store) {
        if (!cusState(order).equals("RECEIVE") || !order.get("can_finish").getAsBoolean()) throw fail(422, "the order can not be finished yet");
        JsonObject a = obj(store, "account");
        order.addProperty("shipment_state", "received");
        order.addProperty("can_finish", false);
        for (JsonObject sh : list(order, "shipments")) sh.addProperty("state", "received");
        a.addProperty("balance", round(dd(a, "balance") + total(order)));
        a.addProperty("total_income", round(dd(a, "total_income") + total(order)));
        return orderOut(order);
    }

    private Object ship(Req r, JsonObject[] os) {
        if (!cusState(os[0]).equals("DELIVERY")) throw fail(422, "the order is not waiting for shipment");
        List<String> trackings = r.all("shipment[logistics][][tracking]"), companies = r.all("shipment[logistics][][company]");
        JsonArray logistics = new JsonArray();
        for (int i = 0; i < trackings.size(); i++) {
            logistics.add(o("company", i < companies.size() ? companies.get(i) : null, "tracking", trackings.get(i)));
        }
        os[1].add("logistics", logistics);
        os[1].addProperty("state", "shipped");
        boolean all = true;
        for (JsonObject sh : list(os[0], "shipments")) all &= "shipped".equals(s(sh, "state"));
        os[0].addProperty("shipment_state", all ? "shipped" : "partial");
        os[0].addProperty("can_finish", false);
        return os[1];
    }

    // ---- msg.example and www.shopping.example

    private Object versionHost(Req r) {
        if (r.is("GET", "downloads/overseasshopping-(.+)\\.apk")) {
            for (JsonObject v : list(db, "versions")) {
                if (!s(v, "number").equals(r.g[1])) continue;
                byte[] apk = new byte[48 * 1024];
                new Random(r.g[1].hashCode()).nextBytes(apk);
                return new Object[]{"application/vnd.android.package-archive", apk};
            }
            throw fail(404, "no such download");
        }
        if (!r.is("GET", "versions\\.json")) throw fail(404, "no route " + r.path);
        // where, as the app writes it: {"key": value} for equality, {"key": {">": value}}, "sort": "key dir"
        JsonObject where = JsonParser.parseString(r.p("where")).getAsJsonObject();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject v : list(db, "versions")) {
            boolean ok = true;
            for (String k : where.keySet()) {
                JsonElement want = where.get(k);
                if (k.equals("sort")) continue;
                ok &= want.isJsonObject() ? cmp(str(s(v, k)), want.getAsJsonObject().get(">").getAsString()) > 0 : want.getAsString().equals(s(v, k));
            }
            if (ok) hits.add(v.deepCopy());
        }
        sort(hits, where.get("sort").getAsString());
        for (JsonObject v : hits) v.addProperty("download_url", "http://msg.example/downloads/overseasshopping-" + s(v, "number") + ".apk");
        return o("versions", ja(hits.toArray()));
    }

    /** The index file lists the topics with the URL of each topic's file of articles. */
    private Object helpHost(Req r) {
        if (!r.is("GET", "data/common/files/(\\d+)/get")) throw fail(404, "no route " + r.path);
        JsonObject help = obj(db, "help");
        if (r.i(1) != ii(help, "index")) return found(find(help, "topics", r.i(1)), "file").get("articles").deepCopy();
        JsonArray out = new JsonArray();
        for (JsonObject t : list(help, "topics")) {
            out.add(o("id", id(t), "title", s(t, "title"), "url", "http://www.shopping.example/data/common/files/" + id(t) + "/get"));
        }
        return out;
    }

    // ---- seed: products and orders come in short forms

    private void load(JsonObject seed) {
        JsonArray products = new JsonArray(), orders = new JsonArray();
        db.add("products", products);
        db.add("orders", orders);
        db.remove("addresses");
        for (JsonObject s : list(seed, "products")) {
            JsonObject store = find(db, "stores", ii(s, "store_id"));
            JsonArray stock = arr(s, "stock");
            JsonObject p = newProduct(store, s(s, "name"), s(s, "price"), s(s, "description"), s(s, "available_on"),
                    arr(s, "taxon_ids"), s(s, "shipping_category_id"));
            for (String k : new String[]{"id", "sold_count", "followers"}) p.add(k, s.get(k));
            obj(p, "master").add("stock_items", ja(stock(store, stock.get(0).getAsInt(), stock.get(1).getAsBoolean())));
            for (int i = 0; i < ii(s, "images"); i++) addImage(p, null);
            for (JsonElement e : s.has("variants") ? arr(s, "variants") : new JsonArray()) {
                JsonArray v = e.getAsJsonArray();
                arr(p, "variants").add(o("id", nextId++, "price", s(p, "price"), "stock_items",
                        ja(stock(store, v.get(1).getAsInt(), v.get(2).getAsBoolean())), "option_values", ja(optionValue("规格", v.get(0).getAsString()))));
            }
            for (Map.Entry<String, JsonElement> e : obj(s, "properties").entrySet()) {
                arr(p, "product_properties").add(o("id", nextId++, "property_name", e.getKey(), "value", e.getValue()));
            }
            products.add(p);
        }
        for (JsonObject s : list(seed, "orders")) {
            JsonObject a = find(seed, "addresses", ii(s, "address"));
            String st = s(s, "state"), ship = s.has("shipment_state") ? s(s, "shipment_state") : "pending";
            boolean paid = !UNPAID.contains(st);
            JsonObject order = o("number", s(s, "number"), "state", st, "shipment_state", paid ? ship : null, "created_at", s(s, "created_at"),
                    "user_id", ii(a, "user_id"), "can_finish", s.has("can_finish") && s.get("can_finish").getAsBoolean(),
                    "remark", s(s, "remark"), "user_remark", s(s, "user_remark"), "adjustment_total", 0);
            order.add("ship_address", a.deepCopy());
            double itemTotal = 0;
            JsonArray items = new JsonArray();
            JsonObject first = null;
            for (JsonElement e : arr(s, "items")) {
                JsonArray it = e.getAsJsonArray();   // product id, variant index (-1: the master), quantity
                JsonObject p = find(db, "products", it.get(0).getAsInt()), full = productOut(p);
                JsonObject v = it.get(1).getAsInt() < 0 ? obj(full, "master") : arr(full, "variants").get(it.get(1).getAsInt()).getAsJsonObject();
                JsonArray images = arr(obj(full, "master"), "images");
                first = first == null ? p : first;
                itemTotal += it.get(2).getAsInt() * Double.parseDouble(s(v, "price"));
                items.add(o("quantity", it.get(2).getAsInt(), "variant", o("id", id(v),
                        "product_id", id(p), "name", s(v, "name"), "display_price", s(v, "display_price"),
                        "options_text", s(v, "options_text"), "master_image", images.size() > 0 ? images.get(0) : null)));
            }
            JsonObject store = find(db, "stores", ii(first, "store_id"));
            JsonObject category = find(store, "shipping_categories", ii(first, "shipping_category_id"));
            JsonArray logistics = new JsonArray();
            for (JsonElement e : s.has("logistics") ? arr(s, "logistics") : new JsonArray()) {
                logistics.add(o("company", e.getAsJsonArray().get(0), "tracking", e.getAsJsonArray().get(1)));
            }
            order.addProperty("store_id", id(store));
            order.addProperty("item_total", round(itemTotal));
            order.add("line_items", items);
            order.add("shipments", ja(o("id", nextId++, "state", ship, "shipping_state", s(s, "shipping_state"), "logistics", logistics,
                    "shipping_methods", ja(o("shipping_categories", ja(category.deepCopy()))))));
            order.add("payments", !paid ? new JsonArray() : ja(o("transaction_num", "2016" + s(s, "number").replaceAll("\\D", "") + "0458732196")));
            orders.add(order);
        }
    }

    // ---- helpers

    private static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
        return j;
    }

    private static JsonArray ja(Object... items) {
        JsonArray a = new JsonArray();
        for (Object x : items) a.add(el(x));
        return a;
    }

    private static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        return v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString());
    }

    private static String s(JsonObject j, String key) {
        JsonElement e = j.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int ii(JsonObject j, String key) {
        return j.get(key).getAsInt();
    }

    private static double dd(JsonObject j, String key) {
        return j.get(key).getAsDouble();
    }

    private static int id(JsonObject j) {
        return ii(j, "id");
    }

    private static JsonObject obj(JsonObject j, String key) {
        return j.getAsJsonObject(key);
    }

    private static JsonArray arr(JsonObject j, String key) {
        return j.getAsJsonArray(key);
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static void set(JsonObject j, String key, String value) {
        if (value != null) j.addProperty(key, value);
    }

    private static List<JsonObject> list(JsonObject j, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(j, key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject find(JsonObject owner, String key, int id) {
        if (owner == null || !owner.has(key)) return null;
        for (JsonObject j : list(owner, key)) if (id(j) == id) return j;
        return null;
    }

    private static JsonObject find(JsonArray a, int id) {
        for (JsonElement e : a) if (id(e.getAsJsonObject()) == id) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject found(JsonObject j, String what) {
        if (j == null) throw fail(404, what + " not found");
        return j;
    }

    /** Sorts by q[s] (or the fallback) and returns the asked page; per_page defaults to 10. */
    private static List<JsonObject> page(List<JsonObject> all, Req r, String fallback) {
        sort(all, r.p("q[s]") == null ? fallback : r.p("q[s]"));
        int per = Math.max(1, num(r.p("per_page"), 10)), from = Math.min(all.size(), (Math.max(1, num(r.p("page"), 1)) - 1) * per);
        return all.subList(from, Math.min(all.size(), from + per));
    }

    /** "field [asc|desc]" (a '+' as the space, as the app writes it); a missing value counts as ""; equal keys keep their order. */
    private static void sort(List<JsonObject> l, String spec) {
        String[] f = spec.trim().split("[\\s+]+");
        int sign = f.length > 1 && f[1].equalsIgnoreCase("desc") ? -1 : 1;
        l.sort((a, b) -> sign * cmp(str(s(a, f[0])), str(s(b, f[0]))));
    }

    /** Compares dotted values part by part, numbers as numbers ("1.10" > "1.9") and above any text ("1.0" > "null"). */
    private static int cmp(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            boolean nx = x[i].matches("\\d{1,9}"), ny = y[i].matches("\\d{1,9}");
            int c = nx && ny ? Integer.compare(Integer.parseInt(x[i]), Integer.parseInt(y[i])) : nx != ny ? (nx ? 1 : -1) : x[i].compareTo(y[i]);
            if (c != 0) return c;
        }
        return Integer.compare(x.length, y.length);
    }

    private static boolean isNum(String s) {
        return s != null && s.trim().matches("-?\\d+(\\.\\d+)?");
    }

    private static int num(String s, int fallback) {
        return s != null && s.trim().matches("-?\\d+") ? Integer.parseInt(s.trim()) : fallback;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String price(String s) {
        return String.format(Locale.US, "%.2f", Double.parseDouble(s));
    }

    private static String money(String s) {
        return "¥" + price(s);
    }

    private static String now() {
        return OffsetDateTime.now(ZoneOffset.ofHours(8)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"));
    }
}
