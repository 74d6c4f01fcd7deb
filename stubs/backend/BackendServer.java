// Stand-in for the app's own backend, which can't be had here: the PHP scripts under /test/fri/
// (users, incidents) and the SMS gateway (sendSMS.php and the codes and passwords it texts).
// It keeps everything in memory and prints each SMS it "sends". It serves any host name: the app
// reaches it unchanged through the JVM's proxy settings http.proxyHost=localhost, http.proxyPort=PORT.
// Run alone: java stubs/backend/BackendServer.java PORT [blacklisted phone ...]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringJoiner;

public class BackendServer implements HttpHandler {
    static final long CHANGE_PAUSE = 30 * 60 * 1000L;
    static final long RECOVERY_PAUSE = 3 * 60 * 60 * 1000L;
    // Where the accident reports go
    public static final String TRAFFIC_POLICE = "GAI";

    private final HttpServer server;
    private final Set<String> blacklist;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Long> lastChange = new HashMap<>();
    private final Random random = new Random();
    // The incidents as the app posted them, with the date they were added
    public final List<Map<String, String>> incidents = new ArrayList<>();
    // Each SMS sent: {number, text}
    public final List<String[]> sms = new ArrayList<>();

    static class User {
        String id, phone, password, code;
        long lastRecovery;
    }

    public BackendServer(int port, String... blacklisted) throws IOException {
        blacklist = new HashSet<>(Arrays.asList(blacklisted));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Backend stand-in on port " + backend.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
        p.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath();
        String reply;
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "user_registration_gai.php":
                reply = "20101".equals(p.get("kod")) ? confirm(p.get("checkuser")) : register(p.get("phone"), p.get("password"));
                break;
            case "user_login_gai.php":
                reply = login(p.get("phone"), p.get("password"));
                break;
            case "user_recovery_gai.php":
                reply = recover(p.get("phone"));
                break;
            case "get_all_products.php":
                reply = incidents(p.get("id"));
                break;
            case "create_product.php":
                reply = create(p);
                break;
            case "delete_product.php":
                reply = delete(p);
                break;
            case "sendSMS.php":
                sms(TRAFFIC_POLICE, "Accident: " + decode(p.get("AvariaCoor")) + "; driver's phone: " + p.get("PhoneNumber"));
                reply = "{}";
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String register(String phone, String password) {
        if (users.containsKey(phone)) {
            return success("6");
        }
        User user = new User();
        user.id = String.valueOf(users.size() + 1);
        user.phone = phone;
        user.password = password;
        do {
            user.code = String.format("%04d", random.nextInt(10000));
        } while (unconfirmed(user.code) != null);
        users.put(phone, user);
        sms(phone, "Registration code: " + user.code);
        return success("8");
    }

    private User unconfirmed(String code) {
        for (User user : users.values()) {
            if (user.code != null && user.code.equals(code)) {
                return user;
            }
        }
        return null;
    }

    private String confirm(String code) {
        User user = unconfirmed(code);
        if (user == null) {
            return success("12");
        }
        user.code = null;
        return success("10");
    }

    private String login(String phone, String password) {
        User user = users.get(phone);
        if (user == null) {
            return success("2");
        }
        if (!user.password.equals(password)) {
            return success("3");
        }
        if (blacklist.contains(phone)) {
            return success("5");
        }
        if (user.code != null) {
            return success("9");
        }
        return "{\"success\":\"4\",\"id\":\"" + user.id + "\"}";
    }

    private String recover(String phone) {
        User user = users.get(phone);
        if (user == null) {
            return success("13");
        }
        long now = System.currentTimeMillis();
        if (now - user.lastRecovery < RECOVERY_PAUSE) {
            return success("15");
        }
        user.lastRecovery = now;
        user.password = String.format("%06d", random.nextInt(1000000));
        sms(phone, "New password: " + user.password);
        return success("14");
    }

    private String incidents(String id) {
        for (User user : users.values()) {
            if (user.id.equals(id) && blacklist.contains(user.phone)) {
                return "{\"blacklistFalse\":\"0\"}";
            }
        }
        StringJoiner coordination = new StringJoiner(",", "{\"blacklistFalse\":\"1\",\"coordination\":[", "]}");
        for (Map<String, String> incident : incidents) {
            coordination.add("{\"lat\":" + Double.parseDouble(incident.get("NewCoor1"))
                    + ",\"lng\":" + Double.parseDouble(incident.get("NewCoor2"))
                    + ",\"MarkerTipValue\":" + quote(incident.get("MarkerTipValue"))
                    + ",\"dataUser\":" + quote(incident.get("dataUser")) + "}");
        }
        return coordination.toString();
    }

    // A user may add or delete one incident in 30 minutes
    private boolean changedLately(String id) {
        Long last = lastChange.get(id);
        return last != null && System.currentTimeMillis() - last < CHANGE_PAUSE;
    }

    private String create(Map<String, String> p) {
        if (changedLately(p.get("id"))) {
            return success("31");
        }
        p.put("UserMapClickAddress", decode(p.get("UserMapClickAddress")));
        p.put("dataUser", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        incidents.add(p);
        lastChange.put(p.get("id"), System.currentTimeMillis());
        return success("32");
    }

    private String delete(Map<String, String> p) {
        if (changedLately(p.get("id"))) {
            return success("31");
        }
        double lat = Double.parseDouble(p.get("DeleteCoor1"));
        double lng = Double.parseDouble(p.get("DeleteCoor2"));
        incidents.removeIf(incident -> Double.parseDouble(incident.get("NewCoor1")) == lat
                && Double.parseDouble(incident.get("NewCoor2")) == lng);
        lastChange.put(p.get("id"), System.currentTimeMillis());
        return success("32");
    }

    private void sms(String number, String text) {
        System.out.println("SMS to " + number + ": " + text);
        sms.add(new String[]{number, text});
    }

    private static String success(String code) {
        return "{\"success\":\"" + code + "\"}";
    }

    private static String quote(String value) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            json.append(c < 0x20 || c > 0x7e || c == '"' || c == '\\' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return json.append('"').toString();
    }

    // The app encodes the addresses itself before they are form-encoded
    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
            }
        }
        return params;
    }
}
