// Stand-in for the app's remote API (api.php), written for this project: a small HTTP server that
// decrypts the app's requests and answers them through ApiFunctions. Run by the tests and the
// start command on 127.0.0.1.
package stub.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final ApiFunctions api;
    private HttpServer server;
    private ExecutorService executor;
    private volatile String baseUrl;

    public ApiServer(String dataFile) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            api = new ApiFunctions(JsonParser.parseReader(in).getAsJsonObject());
        }
    }

    public String start() throws IOException {
        return start(0);
    }

    private String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    public String activationCode(String mobile) {
        return api.activationCode(mobile);
    }

    public String pushToken(String deviceID) {
        return api.pushToken(deviceID);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/")) {
                send(exchange, "text/plain; charset=utf-8", "stub api is running\n".getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("POST") && path.equals("/api.php")) {
                answer(exchange);
            } else if (method.equals("GET") && path.startsWith("/images/") && path.endsWith(".jpg")) {
                byte[] image = api.image(path.substring("/images/".length(), path.length() - ".jpg".length()));
                if (image != null) {
                    send(exchange, "image/jpeg", image);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query;
        Map<String, String> body;
        try {
            query = parseForm(exchange.getRequestURI().getRawQuery());
            body = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            sendJson(exchange, ApiFunctions.error("Invalid Request", "The request could not be read."));
            return;
        }

        // Body values first, then the query's, so category/function/table come from the query when there.
        String key = body.get("oauth");
        String iv = body.get("token");
        Map<String, String> p = new HashMap<String, String>();
        boolean readable = decryptInto(body, key, iv, p);
        readable = decryptInto(query, key, iv, p) && readable;
        String category = p.get("category");
        String function = p.get("function");

        if ("delivery".equals(category) && "checkout".equals(function)) {
            String html = readable ? api.checkout(p)
                    : ApiFunctions.errorPage("The checkout request could not be read.");
            send(exchange, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject reply;
        if (!readable) {
            reply = ApiFunctions.error("Invalid Request", "The request could not be decrypted.");
        } else {
            reply = api.call(category, function, p, baseUrl);
            if (reply == null) {
                reply = ApiFunctions.error("Unknown Function",
                        "There is no function " + category + "/" + function + ".");
            }
        }
        sendJson(exchange, reply);
    }

    /** Decrypts every value except oauth and token into p; false if any of them didn't decrypt. */
    private static boolean decryptInto(Map<String, String> values, String key, String iv, Map<String, String> p) {
        if (key == null || iv == null) {
            return false;
        }
        boolean ok = true;
        for (Map.Entry<String, String> value : values.entrySet()) {
            if (value.getKey().equals("oauth") || value.getKey().equals("token")) {
                continue;
            }
            try {
                p.put(value.getKey(), decrypt(value.getValue(), key, iv));
            } catch (GeneralSecurityException | CharacterCodingException | IllegalArgumentException e) {
                ok = false;
            }
        }
        return ok;
    }

    /** Base64 of AES/CBC/PKCS5Padding over UTF-8 text; the key and IV are the UTF-8 bytes of oauth and token. */
    static String decrypt(String value, String key, String iv)
            throws GeneralSecurityException, CharacterCodingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(value));
        return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(plain)).toString();
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (form == null) {
            return values;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JsonObject reply) throws IOException {
        JsonArray replies = new JsonArray();
        replies.add(reply);
        send(exchange, "application/json; charset=utf-8", GSON.toJson(replies).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String dataFile = args.length > 1 ? args[1] : "stubs/api-data.json";
        try {
            ApiServer server = new ApiServer(dataFile);
            System.out.println("[stub api] listening on " + server.start(port));
        } catch (IOException e) {
            System.err.println("[stub api] could not start: " + e);
            System.exit(1);
        }
    }
}
