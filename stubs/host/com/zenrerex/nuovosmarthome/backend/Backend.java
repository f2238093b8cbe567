/*
 * Stand-in for the app's HTTPS backend. The real backend commands users' hubs and devices, so it is
 * not rebuilt: this is a small in-memory server that answers the paths the app calls with the JSON
 * keys the app parses, so the app can be run and tested with no network.
 *
 * What it serves: HTTPS on 127.0.0.1:443 (MockWebServer), with a certificate made at start for every
 * host name in stubs/hosts, signed by a CA that start() puts in a PKCS12 trust store named by the
 * javax.net.ssl.trustStore* properties. Host names are ignored: requests are dispatched on method and
 * path (/api/iot/..., /api/camera/get_camera/, /api/mirror/get_auth_token/), and GET
 * /static/<name>.png answers src/main/res/drawable/<name>.png. Every reply is computed from the
 * in-memory state below, one home shared by every user; reset() restores the seed.
 * get_device lists the rooms that hold a device of the asked types, and the asked room (room_sk) even
 * when it holds none.
 *
 * Seed data:
 *  - user demo@homehub.example, password demo1234, name "Demo User", owning hub HUB-0001
 *  - property prop-1 "Sea View House" (HOUSE), 12 Harbour Road, Cornwall, United Kingdom, TR1 1AA
 *  - room room-1 "Living Room", holding device DEV-100 with appliances
 *    app-1 BTN "Ceiling Light" (current_value 9) and app-2 DMR "Floor Lamp" (current_value 5),
 *    and blinds device BLD-200 with one pair blind1: app-3 "Left Blind", app-4 "Right Blind"
 *  - camera cam-1 "Front Door" with two view URLs; three icon URLs
 *  - property types HOUSE/APARTMENT/OFFICE; device types BTN "Switch", DMR "Dimmer"
 *  - scene scene-1 "Movie Night" in Living Room, off (0): Ceiling Light 0, Floor Lamp 3
 *  - no schedules, no issued tokens
 */
package com.zenrerex.nuovosmarthome.backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.*;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import org.json.*;

public final class Backend {
    public static final String USER_EMAIL = "demo@homehub.example", USER_PASSWORD = "demo1234";
    public static final String USER_NAME = "Demo User", HUB_ID = "HUB-0001";
    public static final String PROPERTY_SK = "prop-1", PROPERTY_NAME = "Sea View House", PROPERTY_TYPE = "HOUSE";
    public static final String ROOM_SK = "room-1", ROOM_NAME = "Living Room";
    public static final String DEVICE_ID = "DEV-100", BLINDS_DEVICE_ID = "BLD-200";
    public static final String LIGHT_SK = "app-1", LIGHT_NAME = "Ceiling Light", LIGHT_ID = "DEV-100-1";
    public static final String LAMP_SK = "app-2", LAMP_NAME = "Floor Lamp", LAMP_ID = "DEV-100-2";
    public static final String LEFT_BLIND_SK = "app-3", LEFT_BLIND_NAME = "Left Blind";
    public static final String RIGHT_BLIND_SK = "app-4", RIGHT_BLIND_NAME = "Right Blind";
    public static final String CAMERA_SK = "cam-1", CAMERA_NAME = "Front Door";
    public static final String SCENE_SK = "scene-1", SCENE_NAME = "Movie Night";
    /** Base of every image URL; GET /static/<name>.png serves src/main/res/drawable/<name>.png. */
    public static final String STATIC_URL = "https://www.vendor.example/static/";
    public static final String TRUST_STORE_PASSWORD = "changeit";
    /** Host names put in the certificate besides those of the hosts file. */
    public static final List<String> HOSTS = Arrays.asList("localhost", "api.homecontrol.example",
            "api.homehub.example", "iot-backend.example", "www.homehub.example", "www.iot-backend.example",
            "www.iot-hub.example", "www.iothub-service.example", "www.smarthome-api.example",
            "www.smarthome-vendor.example", "www.smarthome.example", "www.smarthub.example", "www.vendor.example");

    // ---- the in-memory model: public fields, so tests can change state directly ----

    public static class User {
        public String email, password, name, regId = "";
        public final List<String> hubs = new ArrayList<>();
    }

    /** Anything the app names by its sk. */
    public static class Record {
        public String sk;
    }

    public static class Property extends Record {
        public String hubId, name, type, add1 = "", country = "", state = "", postalcode = "";
    }

    public static class Room extends Record {
        public String propertySk, name, imageUrl = STATIC_URL + "smarthomelogo.png";
    }

    /** One output of a device (a device is the appliances sharing a deviceId); pair is set for blinds only. */
    public static class Appliance extends Record {
        public String roomSk, hubId, deviceId, applianceId, deviceType, name, imageUrl, pair;
        public int currentValue;
    }

    /** values: appliance sk to the value the scene gives it. */
    public static class Scene extends Record {
        public String roomSk, name, imageUrl = STATIC_URL + "ic_action_play.png";
        public int id, currentValue;
        public final Map<String, Integer> values = new LinkedHashMap<>();
    }

    /** entityType is "appliance" or "scene". */
    public static class Schedule extends Record {
        public String entityType, entitySk, startTime, endTime = "";
        public int currentValue;
        public boolean repeat, active = true;
        public final List<String> repeatDays = new ArrayList<>();
    }

    public static class Camera extends Record {
        public String name, imageUrl;
        public final List<String> urls = new ArrayList<>();
    }

    public final List<String> hubs = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    public final List<Property> properties = new ArrayList<>();
    public final List<Room> rooms = new ArrayList<>();
    public final List<Appliance> appliances = new ArrayList<>();
    public final List<Scene> scenes = new ArrayList<>();
    public final List<Schedule> schedules = new ArrayList<>();
    public final List<Camera> cameras = new ArrayList<>();
    public final List<String> icons = new ArrayList<>();
    public final Map<String, String> propertyTypes = new LinkedHashMap<>(), deviceTypes = new LinkedHashMap<>();
    /** Issued token to the email of its user. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Bodies received by contact_us. */
    public final List<JSONObject> contactMessages = new ArrayList<>();
    /** Requests to this op (e.g. "delete_room") get a 502 whose body is not JSON, as from a broken gateway. */
    public volatile String brokenOp;

    private final List<RecordedRequest> log = new ArrayList<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static Backend instance;
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());
    /** "<group>/<op>" of the path /api/<group>/<op>/... to its methods. */
    private static final Map<String, List<String>> ROUTES = new HashMap<>();
    private static final Set<String> PUBLIC = new HashSet<>(
            Arrays.asList("user_login", "new_user", "forgot_password", "get_auth_token"));

    static {
        String[] table = {"iot/user_login POST", "iot/update_user POST", "iot/new_user POST",
            "iot/forgot_password POST", "iot/reset_password POST", "mirror/get_auth_token GET", "iot/get_property GET",
            "iot/get_property_types GET", "iot/get_device_types GET", "iot/set_property POST", "iot/edit_property PUT",
            "iot/get_room GET", "iot/set_room POST", "iot/edit_room PUT", "iot/delete_room DELETE",
            "iot/get_device GET", "iot/update_device POST", "iot/remove_device DELETE", "iot/set_device POST",
            "iot/set_blinds POST", "iot/get_blinds GET", "camera/get_camera GET", "iot/get_icons GET",
            "iot/create_home_scene POST", "iot/create_scene POST", "iot/get_scene GET",
            "iot/get_all_devices_scene GET", "iot/update_scene PUT", "iot/activate_scene POST,PUT",
            "iot/set_schedule POST", "iot/get_schedule GET", "iot/activate_schedule PUT",
            "iot/update_schedule PUT", "iot/delete_schedule DELETE", "iot/contact_us POST"};
        for (String row : table) ROUTES.put(row.split(" ")[0], Arrays.asList(row.split(" ")[1].split(",")));
    }

    private Backend() { }

    // ---- public API ----

    /**
     * Starts the stand-in once per JVM (later calls return the same one): HTTPS on 127.0.0.1:443, and
     * the javax.net.ssl.trustStore properties naming a store that trusts its CA.
     */
    public static synchronized Backend start() {
        if (instance != null) return instance;
        try {
            final Backend backend = new Backend();
            backend.reset();
            HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0)
                    .commonName("Home hub stand-in CA").duration(365, TimeUnit.DAYS).build();
            HeldCertificate.Builder leaf = new HeldCertificate.Builder().signedBy(ca)
                    .commonName("www.vendor.example").duration(365, TimeUnit.DAYS);
            for (String host : hostNames()) leaf.addSubjectAlternativeName(host);
            leaf.addSubjectAlternativeName("127.0.0.1");
            HandshakeCertificates certs = new HandshakeCertificates.Builder().heldCertificate(leaf.build()).build();
            SERVER_LOG.setLevel(Level.WARNING);
            MockWebServer server = new MockWebServer();
            server.useHttps(certs.sslSocketFactory(), false);
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return backend.dispatch(request);
                }
            });
            server.start(InetAddress.getByName("127.0.0.1"), 443);
            File store = File.createTempFile("homehub-standin-ca", ".p12");
            store.deleteOnExit();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            keyStore.setCertificateEntry("homehub-standin-ca", ca.certificate());
            try (FileOutputStream out = new FileOutputStream(store)) {
                keyStore.store(out, TRUST_STORE_PASSWORD.toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            return instance = backend;
        } catch (Exception e) {
            throw new IllegalStateException("Could not start the stand-in backend on 127.0.0.1:443: " + e, e);
        }
    }

    /** Restores the seed data and clears every issued token and the request log. */
    public synchronized void reset() {
        for (List<?> list : Arrays.<List<?>>asList(hubs, users, properties, rooms, appliances, scenes, schedules,
                cameras, icons, contactMessages, log)) list.clear();
        brokenOp = null;
        for (Map<?, ?> map : Arrays.<Map<?, ?>>asList(propertyTypes, deviceTypes, tokens, counters)) map.clear();
        try {
            seed();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new token for a known user, without the "Token " prefix the app stores it with. */
    public synchronized String issueToken(String email) {
        User u = user(email);
        if (u == null) throw new IllegalArgumentException("Unknown user: " + email);
        return issue(u);
    }

    /** Every request received since the last reset, oldest first. */
    public synchronized List<RecordedRequest> requests() {
        return new ArrayList<>(log);
    }

    /** The user with this email (any case), or null. */
    public synchronized User user(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    /** The record with this sk in the list, or null; e.g. find(appliances, LIGHT_SK). */
    public static <T extends Record> T find(List<T> list, String sk) {
        for (T t : list) if (t.sk.equals(sk)) return t;
        return null;
    }

    // ---- seed and creation ----

    private void seed() throws JSONException {
        hubs.add(HUB_ID);
        addUser(USER_EMAIL, USER_PASSWORD, USER_NAME, HUB_ID);
        propertyTypes.put("HOUSE", "House");
        propertyTypes.put("APARTMENT", "Apartment");
        propertyTypes.put("OFFICE", "Office");
        deviceTypes.put("BTN", "Switch");
        deviceTypes.put("DMR", "Dimmer");
        Property p = addProperty(HUB_ID, obj("name", PROPERTY_NAME, "property_type", PROPERTY_TYPE,
                "add1", "12 Harbour Road", "state", "Cornwall", "country", "United Kingdom", "postalcode", "TR1 1AA"));
        Room r = addRoom(p, ROOM_NAME);
        Appliance light = addAppliance(r, HUB_ID, DEVICE_ID, "BTN", LIGHT_NAME, null);
        light.currentValue = 9;
        Appliance lamp = addAppliance(r, HUB_ID, DEVICE_ID, "DMR", LAMP_NAME, null);
        lamp.currentValue = 5;
        addAppliance(r, HUB_ID, BLINDS_DEVICE_ID, "BLD", LEFT_BLIND_NAME, "blind1");
        addAppliance(r, HUB_ID, BLINDS_DEVICE_ID, "BLD", RIGHT_BLIND_NAME, "blind1");
        Camera c = new Camera();
        c.sk = next("cam");
        c.name = CAMERA_NAME;
        c.imageUrl = STATIC_URL + "ic_menu_camera.png";
        c.urls.add("https://www.vendor.example/camera/" + c.sk + "/view1");
        c.urls.add("https://www.vendor.example/camera/" + c.sk + "/view2");
        cameras.add(c);
        for (String icon : new String[] {"smarthomelogo", "ic_action_edit", "ic_action_schedule"}) {
            icons.add(STATIC_URL + icon + ".png");
        }
        Scene s = addScene(r, SCENE_NAME);
        s.values.put(light.sk, 0);
        s.values.put(lamp.sk, 3);
    }

    /** The next sk of a kind: prop-1, prop-2, ... */
    private String next(String prefix) {
        int n = counters.containsKey(prefix) ? counters.get(prefix) + 1 : 1;
        counters.put(prefix, n);
        return prefix + "-" + n;
    }

    private User addUser(String email, String password, String name, String hub) {
        User u = new User();
        u.email = email;
        u.password = password;
        u.name = name;
        u.hubs.add(hub);
        users.add(u);
        return u;
    }

    private Property addProperty(String hub, JSONObject body) {
        Property p = new Property();
        p.hubId = hub;
        fill(p, body, true);
        p.sk = next("prop");
        properties.add(p);
        return p;
    }

    private Room addRoom(Property p, String name) {
        Room r = new Room();
        r.sk = next("room");
        r.propertySk = p.sk;
        r.name = name;
        rooms.add(r);
        return r;
    }

    /** appliance_id is the device id and the appliance's number on it: DEV-100-1, DEV-100-2, ... */
    public Appliance addAppliance(Room r, String hubId, String deviceId, String type, String name, String pair) {
        long count = appliances.stream().filter(x -> x.deviceId.equals(deviceId)).count();
        Appliance a = new Appliance();
        a.sk = next("app");
        a.roomSk = r.sk;
        a.hubId = hubId;
        a.deviceId = deviceId;
        a.applianceId = deviceId + "-" + (count + 1);
        a.deviceType = type;
        a.name = name;
        a.pair = pair;
        a.imageUrl = STATIC_URL + (pair == null ? "smarthomelogo.png" : "ic_action_schedule.png");
        appliances.add(a);
        return a;
    }

    private Scene addScene(Room r, String name) {
        Scene s = new Scene();
        s.sk = next("scene");
        s.id = counters.get("scene");
        s.roomSk = r.sk;
        s.name = name;
        scenes.add(s);
        return s;
    }

    private String issue(User u) {
        String token = new BigInteger(160, random).toString(16);
        tokens.put(token, u.email);
        return token;
    }

    private String newPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** Removes an appliance with its place in scenes and its schedules. */
    private void remove(Appliance a) {
        appliances.remove(a);
        for (Scene s : scenes) s.values.remove(a.sk);
        schedules.removeIf(s -> s.entityType.equals("appliance") && s.entitySk.equals(a.sk));
    }

    private void remove(Scene scene) {
        scenes.remove(scene);
        schedules.removeIf(s -> s.entityType.equals("scene") && s.entitySk.equals(scene.sk));
    }

    /** HOSTS and every name of the hosts file the JVM uses (else stubs/hosts). */
    private static Set<String> hostNames() throws IOException {
        Set<String> names = new LinkedHashSet<>(HOSTS);
        File file = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
        for (String line : file.isFile() ? Files.readAllLines(file.toPath()) : Collections.<String>emptyList()) {
            String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
            names.addAll(Arrays.asList(parts).subList(Math.min(1, parts.length), parts.length));
        }
        return names;
    }

    // ---- dispatch ----

    /** Ends a request with {"success":false,"error":message} and the given HTTP code. */
    private static final class Fail extends RuntimeException {
        final int code;
        Fail(String message) { this(200, message); }
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private MockResponse dispatch(RecordedRequest req) {
        synchronized (this) { log.add(req); }
        String method = req.getMethod();
        HttpUrl url = req.getRequestUrl();
        List<String> seg = new ArrayList<>();
        for (String s : url.pathSegments()) if (!s.isEmpty()) seg.add(s);
        if (seg.size() == 2 && seg.get(0).equals("static")) return image(method, seg.get(1));
        List<String> methods = seg.size() >= 3 && seg.get(0).equals("api")
                ? ROUTES.get(seg.get(1) + "/" + seg.get(2)) : null;
        try {
            if (methods == null) throw new Fail(404, "Not found: " + method + " " + url.encodedPath());
            if (!methods.contains(method)) throw new Fail(405, "Method " + method + " not allowed here");
            String op = seg.get(2);
            if (op.equals(brokenOp)) return new MockResponse().setResponseCode(502).setBody("Bad gateway");
            synchronized (this) {
                String token = token(req.getHeader("Authorization"));
                User user = token == null ? null : user(tokens.get(token));
                if (user == null && !PUBLIC.contains(op)) throw new Fail(method.equals("GET") ? 403 : 401, "Invalid token");
                JSONObject result = handle(op, seg.subList(3, seg.size()), url, parseBody(req), user, token);
                JSONObject reply = new JSONObject().put("success", true);
                for (Iterator<String> it = result.keys(); it.hasNext(); ) {
                    String key = it.next();
                    reply.put(key, result.get(key));
                }
                return json(200, reply);
            }
        } catch (Fail f) {
            return error(f.code, f.getMessage());
        } catch (JSONException e) {
            return error(200, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            return error(500, "Server error: " + e);
        }
    }

    /** The token of an Authorization header "Token <token>". */
    private static String token(String header) {
        if (header == null || header.trim().isEmpty()) return null;
        String h = header.trim();
        return h.regionMatches(true, 0, "Token ", 0, 6) ? h.substring(6).trim() : h;
    }

    /** The request body as JSON (read from a copy, so tests can still read it); empty means {}. */
    private static JSONObject parseBody(RecordedRequest req) {
        String text = req.getBody().clone().readUtf8().trim();
        try {
            return new JSONObject(text.isEmpty() ? "{}" : text);
        } catch (JSONException e) {
            throw new Fail("Body is not a JSON object");
        }
    }

    private static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static MockResponse error(int code, String message) {
        return json(code, "{\"success\":false,\"error\":" + JSONObject.quote(message) + "}");
    }

    private static MockResponse image(String method, String file) {
        if (!method.equals("GET")) return error(405, "Method " + method + " not allowed here");
        File f = new File("src/main/res/drawable", file);
        if (!file.matches("[A-Za-z0-9_]+\\.png") || !f.isFile()) return error(404, "No image " + file);
        try {
            return new MockResponse().setHeader("Content-Type", "image/png")
                    .setBody(new Buffer().write(Files.readAllBytes(f.toPath())));
        } catch (IOException e) {
            return error(500, "Cannot read " + file);
        }
    }

    /** Runs one API call; returns the reply's keys besides "success", or throws Fail. */
    private JSONObject handle(String op, List<String> args, HttpUrl url, JSONObject b, User u, String token)
            throws JSONException {
        switch (op) {
            case "user_login": {
                User found = user(str(b, "email"));
                if (found == null || !found.password.equals(opt(b, "password", ""))) {
                    throw new Fail("Invalid email or password");
                }
                return obj("token", issue(found), "name", found.name, "hub_id", new JSONArray(found.hubs));
            }
            case "get_auth_token":
                return obj("token", issue(must(user(url.queryParameter("email")), "Unknown email")));
            case "update_user": {
                sameUser(u, b);
                if (b.optBoolean("logout")) {
                    tokens.remove(token);
                    return obj("message", "Logged out");
                }
                JSONObject map = b.optJSONObject("name_imei_map");
                if (map == null) throw new Fail("Missing field: name_imei_map");
                if (map.has("name")) u.name = map.optString("name");
                if (!map.optString("reg_id").isEmpty()) u.regId = map.optString("reg_id");
                return obj("message", "User updated", "name", u.name);
            }
            case "new_user": {
                String email = str(b, "email").trim().toLowerCase(), hub = opt(b, "hub_id", "");
                if (!email.contains("@")) throw new Fail("Invalid email address");
                if (user(email) != null) throw new Fail("A user with this email already exists");
                if (!hubs.contains(hub)) throw new Fail("Unknown hub id: " + hub);
                User n = addUser(email, newPassword(), opt(b, "name", ""), hub);
                return obj("message", "Account created for " + email + ". Your password is " + n.password);
            }
            case "forgot_password": {
                User found = must(user(str(b, "email")), "No user with this email");
                found.password = newPassword();
                return obj("message", "A new password was sent to " + found.email + ". Your password is " + found.password);
            }
            case "reset_password": {
                sameUser(u, b);
                if (!u.password.equals(opt(b, "old_password", ""))) throw new Fail("Old password is incorrect");
                String pw = str(b, "password");
                if (!pw.equals(opt(b, "confirm_password", ""))) throw new Fail("Passwords do not match");
                u.password = pw;
                return obj("message", "Password changed successfully");
            }

            case "get_property": {
                String sk = url.queryParameter("property_sk");
                if (sk == null) sk = url.queryParameter("sk");
                JSONArray data = new JSONArray();
                for (Property p : properties) if (sk == null || p.sk.equals(sk)) data.put(json(p));
                if (sk != null && data.length() == 0) throw new Fail("Property not found");
                return obj("data", data);
            }
            case "get_property_types":
                return obj("data", new JSONObject(propertyTypes));
            case "get_device_types":
                return obj("data", new JSONObject(deviceTypes));
            case "set_property":
                return obj("message", "Property added", "data", json(addProperty(u.hubs.isEmpty() ? "" : u.hubs.get(0), b)));
            case "edit_property": {
                Property p = must(find(properties, arg(args, 0)), "Property not found");
                fill(p, b, false);
                return obj("message", "Property updated", "data", json(p));
            }
            case "get_room": {
                String psk = url.queryParameter("prop_sk");
                if (psk != null) must(find(properties, psk), "Property not found");
                JSONArray data = new JSONArray();
                for (Room r : rooms) if (psk == null || r.propertySk.equals(psk)) data.put(json(r));
                return obj("data", data);
            }
            case "set_room": {
                Property p = must(find(properties, str(b, "property_sk")), "Property not found");
                return obj("message", "Room added", "data", json(addRoom(p, str(b, "name"))));
            }
            case "edit_room": {
                Room r = must(find(rooms, arg(args, 0)), "Room not found");
                r.name = str(b, "name");
                if (b.has("image_url")) r.imageUrl = b.optString("image_url");
                return obj("message", "Room updated", "data", json(r));
            }
            case "delete_room": {
                Room r = must(find(rooms, arg(args, 0)), "Room not found");
                for (Appliance a : new ArrayList<>(appliances)) if (a.roomSk.equals(r.sk)) remove(a);
                for (Scene s : new ArrayList<>(scenes)) if (s.roomSk.equals(r.sk)) remove(s);
                rooms.remove(r);
                return obj("message", "Room deleted");
            }

            case "get_device": {
                Set<String> types = new HashSet<>();
                String wanted = url.queryParameter("device_type");
                for (String t : wanted == null ? new String[0] : wanted.split(",")) if (!t.trim().isEmpty()) types.add(t.trim());
                String psk = url.queryParameter("property_sk"), rsk = url.queryParameter("room_sk");
                if (psk != null) must(find(properties, psk), "Property not found");
                if (rsk != null) must(find(rooms, rsk), "Room not found");
                JSONArray data = new JSONArray();
                for (Room r : rooms) {
                    if ((psk != null && !r.propertySk.equals(psk)) || (rsk != null && !r.sk.equals(rsk))) continue;
                    JSONArray devices = new JSONArray();
                    for (Appliance a : appliances) {
                        if (a.roomSk.equals(r.sk) && (types.isEmpty() || types.contains(a.deviceType))) devices.put(json(a));
                    }
                    if (devices.length() > 0 || rsk != null) data.put(obj("room_sk", r.sk, "room_name", r.name, "devices", devices));
                }
                return obj("data", data);
            }
            case "update_device": {
                Appliance a = must(find(appliances, args.isEmpty() ? opt(b, "sk", "") : args.get(0)), "Appliance not found");
                if (b.has("current_value")) a.currentValue = integer(b, "current_value");
                if (b.has("name")) a.name = str(b, "name");
                String type = opt(b, "device_type", a.deviceType);
                if (!deviceTypes.containsKey(type) && !type.equals(a.deviceType)) {
                    throw new Fail("Unknown device type: " + type);
                }
                a.deviceType = type;
                if (b.has("image_url")) a.imageUrl = b.optString("image_url");
                return obj("message", "Appliance updated", "data", json(a));
            }
            case "remove_device":
                remove(must(find(appliances, arg(args, 0)), "Appliance not found"));
                return obj("message", "Appliance removed");
            case "set_device":
            case "set_blinds": {
                String deviceId = str(b, "device_id").trim(), hub = opt(b, "hub_id", "");
                Room r = must(find(rooms, str(b, "room_sk")), "Room not found");
                if (appliances.stream().anyMatch(a -> a.deviceId.equalsIgnoreCase(deviceId))) {
                    throw new Fail("Device " + deviceId + " is already registered");
                }
                if (hub.isEmpty() && !u.hubs.isEmpty()) hub = u.hubs.get(0);
                if (!u.hubs.contains(hub)) throw new Fail("Unknown hub id: " + hub);
                boolean blinds = op.equals("set_blinds");
                JSONArray data = new JSONArray();
                data.put(json(addAppliance(r, hub, deviceId, blinds ? "BLD" : "BTN",
                        deviceId + (blinds ? " Left" : " Switch"), blinds ? "blind1" : null)));
                data.put(json(addAppliance(r, hub, deviceId, blinds ? "BLD" : "DMR",
                        deviceId + (blinds ? " Right" : " Dimmer"), blinds ? "blind1" : null)));
                return obj("message", "Device " + deviceId + " added", "data", data);
            }
            case "get_blinds": {
                JSONArray data = new JSONArray();
                for (Room r : rooms) {
                    // device id to pair name to that pair's blinds
                    Map<String, Map<String, JSONArray>> byDevice = new LinkedHashMap<>();
                    for (Appliance a : appliances) {
                        if (!a.roomSk.equals(r.sk) || a.pair == null) continue;
                        byDevice.computeIfAbsent(a.deviceId, k -> new LinkedHashMap<>())
                                .computeIfAbsent(a.pair, k -> new JSONArray())
                                .put(obj("sk", a.sk, "name", a.name, "image_url", a.imageUrl, "appliance_id", a.applianceId,
                                        "device_type", a.deviceType, "current_value", a.currentValue,
                                        "room", obj("sk", r.sk, "name", r.name)));
                    }
                    JSONArray devices = new JSONArray();
                    for (Map.Entry<String, Map<String, JSONArray>> d : byDevice.entrySet()) {
                        JSONObject pairs = new JSONObject();
                        for (Map.Entry<String, JSONArray> p : d.getValue().entrySet()) {
                            pairs.put(p.getKey(), p.getValue());
                        }
                        if (pairs.length() > 0) devices.put(obj("device_id", d.getKey(), "blinds", pairs));
                    }
                    if (devices.length() > 0) data.put(obj("room_sk", r.sk, "room_name", r.name, "devices", devices));
                }
                return obj("data", data);
            }
            case "get_camera": {
                JSONArray data = new JSONArray();
                for (Camera c : cameras) {
                    data.put(obj("sk", c.sk, "name", c.name, "image_url", c.imageUrl, "camera_urls", new JSONArray(c.urls)));
                }
                return obj("data", data);
            }
            case "get_icons":
                return obj("icons", new JSONArray(icons));

            case "create_home_scene": {
                Room r = must(find(rooms, str(b, "room_sk")), "Room not found");
                Scene s = addScene(r, str(b, "name"));
                for (Appliance a : appliances) {
                    if (a.roomSk.equals(r.sk) && deviceTypes.containsKey(a.deviceType)) s.values.put(a.sk, a.currentValue);
                }
                return obj("message", "Scene created", "data", json(s));
            }
            case "create_scene": {
                Room r = must(find(rooms, str(b, "room_sk")), "Room not found");
                String name = str(b, "name");
                Map<String, Integer> values = sceneValues(b);
                Scene s = addScene(r, name);
                s.values.putAll(values);
                return obj("message", "Scene created", "data", json(s));
            }
            case "get_scene": {
                JSONArray data = new JSONArray();
                for (Scene s : scenes) data.put(json(s));
                return obj("data", data);
            }
            case "get_all_devices_scene": {
                Scene s = must(find(scenes, arg(args, 0)), "Scene not found");
                JSONArray rest = new JSONArray();
                for (Appliance a : appliances) {
                    if (a.roomSk.equals(s.roomSk) && deviceTypes.containsKey(a.deviceType) && !s.values.containsKey(a.sk)) {
                        rest.put(sceneItem(a, a.currentValue));
                    }
                }
                return obj("rem_devices", rest, "scene_devices", json(s).getJSONArray("appliances"));
            }
            case "update_scene": {
                Scene s = must(find(scenes, arg(args, 0)), "Scene not found");
                String name = b.has("name") ? str(b, "name") : s.name;
                Map<String, Integer> values = sceneValues(b);
                s.name = name;
                s.values.clear();
                s.values.putAll(values);
                return obj("message", "Scene updated", "data", json(s));
            }
            case "activate_scene": {
                Scene s = must(find(scenes, arg(args, 0)), "Scene not found");
                boolean on = flag(arg(args, 1));
                s.currentValue = on ? 9 : 0;
                for (Map.Entry<String, Integer> e : s.values.entrySet()) {
                    Appliance a = find(appliances, e.getKey());
                    if (on && a != null) a.currentValue = e.getValue();
                }
                return obj("message", on ? "Scene activated" : "Scene deactivated", "data", json(s));
            }

            case "set_schedule": {
                Schedule s = new Schedule();
                for (String required : new String[] {"entity_type", "entity_sk", "start_time"}) str(b, required);
                update(s, b);
                s.sk = next("sch");
                schedules.add(s);
                return obj("message", "Schedule created", "data", json(s));
            }
            case "get_schedule":
                JSONObject details = obj("appliance", scheduleGroups("appliance"), "scene", scheduleGroups("scene"));
                return obj("error", "", "details", details);
            case "activate_schedule": {
                Schedule s = must(find(schedules, arg(args, 0)), "Schedule not found");
                s.active = flag(arg(args, 1));
                return obj("message", s.active ? "Schedule activated" : "Schedule deactivated", "data", json(s));
            }
            case "update_schedule": {
                Schedule s = must(find(schedules, arg(args, 0)), "Schedule not found");
                update(s, b);
                return obj("message", "Schedule updated", "data", json(s));
            }
            case "delete_schedule":
                schedules.remove(must(find(schedules, arg(args, 0)), "Schedule not found"));
                return obj("message", "Schedule deleted");

            case "contact_us": {
                String message = opt(b, "message", "").trim(), phone = opt(b, "phone", "").trim();
                if (message.isEmpty()) throw new Fail("Please write a message");
                if (phone.isEmpty()) throw new Fail("Please give a phone number");
                contactMessages.add(b);
                return obj("message", "Thank you " + opt(b, "name", u.name) + ", we will call you back on " + phone);
            }
            default:
                throw new Fail(404, "Not found: " + op);
        }
    }

    // ---- reading requests ----

    /** A required, non-blank string field. */
    private static String str(JSONObject b, String key) {
        if (!b.has(key) || b.isNull(key) || b.optString(key).trim().isEmpty()) throw new Fail("Missing field: " + key);
        return b.optString(key);
    }

    private static String opt(JSONObject b, String key, String fallback) {
        return b.has(key) && !b.isNull(key) ? b.optString(key) : fallback;
    }

    private static int integer(JSONObject b, String key) {
        try {
            return b.getInt(key);
        } catch (JSONException e) {
            throw new Fail("Field " + key + " must be a number");
        }
    }

    private static String arg(List<String> args, int i) {
        if (args.size() <= i) throw new Fail("Missing part of the path");
        return args.get(i);
    }

    private static boolean flag(String s) {
        if (!s.equals("true") && !s.equals("false")) throw new Fail("Status must be true or false");
        return s.equals("true");
    }

    private static <T> T must(T value, String message) {
        if (value == null) throw new Fail(message);
        return value;
    }

    private static void sameUser(User u, JSONObject b) {
        if (b.has("email") && !b.optString("email").equalsIgnoreCase(u.email)) throw new Fail("Email is not the user's");
    }

    private void fill(Property p, JSONObject b, boolean create) {
        if (create || b.has("name")) p.name = str(b, "name");
        if (create || (b.has("property_type") && !b.isNull("property_type"))) {
            p.type = str(b, "property_type");
            if (!propertyTypes.containsKey(p.type)) throw new Fail("Unknown property type: " + p.type);
        }
        p.add1 = opt(b, "add1", p.add1);
        p.country = opt(b, "country", p.country);
        p.state = opt(b, "state", p.state);
        p.postalcode = opt(b, "postalcode", p.postalcode);
    }

    /** The "appliances" array of a scene body, as appliance sk to value. */
    private Map<String, Integer> sceneValues(JSONObject b) throws JSONException {
        JSONArray list = b.optJSONArray("appliances");
        if (list == null) throw new Fail("Missing field: appliances");
        Map<String, Integer> values = new LinkedHashMap<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            Appliance a = must(find(appliances, str(item, "sk")), "Appliance not found");
            values.put(a.sk, item.has("current_value") ? integer(item, "current_value") : a.currentValue);
        }
        return values;
    }

    /** Sets the schedule fields the body has; its target must exist. */
    private void update(Schedule s, JSONObject b) throws JSONException {
        String type = b.has("entity_type") ? str(b, "entity_type") : s.entityType;
        String sk = b.has("entity_sk") ? str(b, "entity_sk") : s.entitySk;
        if (!type.equals("appliance") && !type.equals("scene")) throw new Fail("entity_type must be appliance or scene");
        must(type.equals("scene") ? find(scenes, sk) : find(appliances, sk), "Schedule target not found");
        s.entityType = type;
        s.entitySk = sk;
        if (b.has("start_time")) s.startTime = str(b, "start_time");
        if (b.has("end_time")) s.endTime = b.optString("end_time");
        if (b.has("current_value")) s.currentValue = integer(b, "current_value");
        if (b.has("repeat")) s.repeat = b.getBoolean("repeat");
        if (b.has("active")) s.active = b.getBoolean("active");
        if (b.has("repeat_days")) {
            s.repeatDays.clear();
            Object days = b.get("repeat_days"); // a JSON array of day names, or them joined by commas
            JSONArray list = days instanceof JSONArray ? (JSONArray) days
                    : new JSONArray(Arrays.asList(String.valueOf(days).split(",")));
            for (int i = 0; i < list.length(); i++) {
                if (!list.optString(i).trim().isEmpty()) s.repeatDays.add(list.optString(i).trim());
            }
        }
    }

    // ---- writing replies ----

    private static JSONObject obj(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static JSONObject json(Property p) throws JSONException {
        return obj("sk", p.sk, "name", p.name, "property_type", p.type, "add1", p.add1, "country", p.country,
                "state", p.state, "postalcode", p.postalcode, "hub_id", p.hubId);
    }

    private static JSONObject json(Room r) throws JSONException {
        return obj("sk", r.sk, "name", r.name, "image_url", r.imageUrl, "property_sk", r.propertySk);
    }

    /** An appliance as get_device lists it (note the app's key "proprty"). */
    private JSONObject json(Appliance a) throws JSONException {
        Room r = find(rooms, a.roomSk);
        return obj("name", a.name, "appliance_id", a.applianceId, "device_type", a.deviceType,
                "current_value", a.currentValue, "room", obj("sk", a.roomSk, "name", r == null ? "" : r.name,
                        "proprty", obj("sk", r == null ? "" : r.propertySk)),
                "hub_id", a.hubId, "device_id", a.deviceId, "image_url", a.imageUrl, "sk", a.sk);
    }

    private static JSONObject sceneItem(Appliance a, int value) throws JSONException {
        return obj("name", a.name, "appliance_id", a.applianceId, "device_type", a.deviceType,
                "current_value", value, "device_id", a.deviceId, "hub_id", a.hubId, "sk", a.sk);
    }

    private JSONObject json(Scene s) throws JSONException {
        JSONArray items = new JSONArray();
        for (Map.Entry<String, Integer> e : s.values.entrySet()) {
            Appliance a = find(appliances, e.getKey());
            if (a != null) items.put(sceneItem(a, e.getValue()));
        }
        Room r = find(rooms, s.roomSk);
        return obj("sk", s.sk, "id", s.id, "name", s.name, "current_value", s.currentValue, "image_url", s.imageUrl,
                "room_sk", s.roomSk, "room_name", r == null ? "" : r.name, "appliances", items);
    }

    /** A schedule as get_schedule lists it; repeat_days is one string, the days joined by ", ". */
    private JSONObject json(Schedule s) throws JSONException {
        Appliance a = s.entityType.equals("appliance") ? find(appliances, s.entitySk) : null;
        Scene scene = s.entityType.equals("scene") ? find(scenes, s.entitySk) : null;
        String name = a != null ? a.name : scene != null ? scene.name : "";
        return obj("sk", s.sk, "entity_sk", s.entitySk, "entity_name", name,
                "device_type", a != null ? a.deviceType : "SCENE", "entity_type", s.entityType, "repeat", s.repeat,
                "repeat_days", String.join(", ", s.repeatDays), "current_value", s.currentValue, "active", s.active,
                "start_time", s.startTime, "end_time", s.endTime);
    }

    /** The sk of the room of a schedule's target, or null when the target is gone. */
    private String roomOf(Schedule s) {
        Appliance a = s.entityType.equals("appliance") ? find(appliances, s.entitySk) : null;
        Scene scene = s.entityType.equals("scene") ? find(scenes, s.entitySk) : null;
        return a != null ? a.roomSk : scene != null ? scene.roomSk : null;
    }

    /** The schedules of one entity type, grouped by the room of their target (a scene's room for scenes). */
    private JSONArray scheduleGroups(String type) throws JSONException {
        JSONArray groups = new JSONArray();
        for (Room r : rooms) {
            JSONArray list = new JSONArray();
            for (Schedule s : schedules) if (s.entityType.equals(type) && r.sk.equals(roomOf(s))) list.put(json(s));
            if (list.length() > 0) groups.put(obj("room_sk", r.sk, "room_name", r.name, "schedule_data", list));
        }
        return groups;
    }
}
