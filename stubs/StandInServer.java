/*
 * STAND-IN, not the real thing: a small replacement for the app's account and update services,
 * which are outside servers that can't be had here. Accounts, SMS codes and tokens live in memory;
 * codes are random and printed on the console (a test reads them with lastCode). Answers are JSON,
 * {"code":0,"data":{..}} or {"code":N,"msg":".."}, to form posts.
 *
 * Run: java stubs/StandInServer.java PORT [NEWEST_VERSION_CODE [NOTES [check-pass]]]
 * "check-pass" makes it verify by password alone, without the SMS step.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StandInServer {
    static final int FAILED = 1;
    static final int UNKNOWN_TOKEN = 2;

    static class Account {
        String passwordHash;
        final long createTimestamp = System.currentTimeMillis();
    }

    private final HttpServer server;
    public volatile int newestVersion;
    public volatile String notes;
    public volatile boolean checkPass;

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public StandInServer(int port, int newestVersion, String notes, boolean checkPass) throws IOException {
        this.newestVersion = newestVersion;
        this.notes = notes;
        this.checkPass = checkPass;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to the number and not yet used. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath(), form);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> form) {
        String phone = form.getOrDefault("phone", "");
        String password = form.getOrDefault("password", "");
        Account account = accounts.get(phone);
        switch (path) {
            case "/update": {
                int version = Integer.parseInt(form.getOrDefault("version", "0"));
                return ok(data("has_update", newestVersion > version, "version", newestVersion, "notes", notes));
            }
            case "/account/check":
                return ok(data("registered", account != null, "is_check_pass", checkPass));
            case "/account/sms": {
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, code);
                System.out.println("SMS code for " + phone + ": " + code);
                return ok(data());
            }
            case "/account/register":
                if (account != null) {
                    return failed(FAILED, "This number is already registered");
                }
                if (password.isEmpty()) {
                    return failed(FAILED, "A password is needed");
                }
                if (!checkPass && !useCode(phone, form.get("code"))) {
                    return failed(FAILED, "Wrong SMS code");
                }
                account = new Account();
                account.passwordHash = hash(password);
                accounts.put(phone, account);
                return loggedIn(phone, account);
            case "/account/login":
                if (account == null) {
                    return failed(FAILED, "This number is not registered");
                }
                if (form.containsKey("password") ? !hash(password).equals(account.passwordHash) : !useCode(phone, form.get("code"))) {
                    return failed(FAILED, form.containsKey("password") ? "Wrong password" : "Wrong SMS code");
                }
                return loggedIn(phone, account);
            case "/account/reset":
                if (account == null || password.isEmpty() || !useCode(phone, form.get("code"))) {
                    return failed(FAILED, account == null ? "This number is not registered" : password.isEmpty() ? "A password is needed" : "Wrong SMS code");
                }
                account.passwordHash = hash(password);
                return ok(data());
            case "/account/info":
            case "/account/delete": {
                String owner = tokens.get(form.getOrDefault("token", ""));
                if (owner == null || !accounts.containsKey(owner)) {
                    return failed(UNKNOWN_TOKEN, "Please log in again");
                }
                if (path.equals("/account/info")) {
                    return ok(data("phone", owner, "create_timestamp", accounts.get(owner).createTimestamp));
                }
                accounts.remove(owner);
                tokens.values().removeIf(owner::equals);
                return ok(data());
            }
            default:
                return failed(FAILED, "Unknown request " + path);
        }
    }

    /** A code matches once: a used code is gone. */
    private boolean useCode(String phone, String code) {
        return code != null && code.equals(codes.get(phone)) && codes.remove(phone) != null;
    }

    private String loggedIn(String phone, Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, phone);
        return ok(data("token", token, "phone", phone, "create_timestamp", account.createTimestamp));
    }

    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> data(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String ok(Map<String, Object> data) {
        return json(data("code", 0, "data", data));
    }

    private static String failed(int code, String message) {
        return json(data("code", code, "msg", message));
    }

    @SuppressWarnings("unchecked")
    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof String) {
            return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
        }
        return String.valueOf(value);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        StandInServer server = new StandInServer(port, args.length > 1 ? Integer.parseInt(args[1]) : 1,
                args.length > 2 ? args[2] : "", args.length > 3 && args[3].equals("check-pass"));
        System.out.println("Stand-in account and update service on http://127.0.0.1:" + server.port());
    }
}
