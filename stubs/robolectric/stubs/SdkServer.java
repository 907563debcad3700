/*
 * Stand-in for the SDK and game server and for the Sample channel's pay portal, which can't be
 * had here: a small HTTPS server on 127.0.0.1:8080 (stubs/hosts points server.example,
 * portal.example and stg.portal.example at it). Its key and self-signed certificate, for those
 * three names, are in stubs/server.p12, which the JVM takes as its key and trust store
 * (-Djavax.net.ssl.keyStore and -Djavax.net.ssl.trustStore). It answers the requests the code sends:
 * /sdk/connect, /sdk/init, /sdk/keepEx, /sdk/checkLogin and /sdk/charge/sample.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses each request body as form pairs, dispatches on the path after /sdk/, and always answers
 * with HTTP status 200; failures go in the JSON code field, and a JSONException gives an empty
 * body. If port 8080 is already bound, start returns and leaves server null, so a later call tries
 * again. keepEx accepts an order only when its MD5 sign, made with the package's secret, matches.
 * It keeps accepted orders in this handler's own set, and charge/sample answers success only for
 * those.
 */
public final class SdkServer implements HttpHandler {
    private static final String SERVER_URL = "https://server.example:8080/sdk/";
    /** packageId: appSecret and channel label of the game's channel packages */
    private static final Map<String, String[]> PACKAGES = Map.of(
            "10010100", new String[] {"sample_secret", "sample"},
            "10010200", new String[] {"baidu_secret", "baidu"});
    /** channel userId and token: the server's own user id */
    private static final Map<String, String> ACCOUNTS = Map.of(
            "userId_123456\ntoken_123456_特殊字符测试+ /?%#&=", "ftx_123",
            "userId_654321\ntoken_654321", "ftx_456");
    private static HttpsServer server;
    private final Set<String> orders = ConcurrentHashMap.newKeySet();

    /** Starts the server once; a second start, here or in another class loader, finds it running. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        } catch (BindException e) {
            return;
        }
        try {
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        server.createContext("/sdk/", new SdkServer());
        server.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                params.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
            }
        }
        String answer;
        try {
            answer = answer(exchange.getRequestURI().getPath().substring("/sdk/".length()), params);
        } catch (JSONException e) {
            answer = "";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String answer(String command, Map<String, String> params) throws JSONException {
        String packageId = String.valueOf(params.get("packageId"));
        String[] game = PACKAGES.get(packageId);
        JSONObject data = new JSONObject();
        switch (command) {
        case "charge/sample":
            return orders.contains(String.valueOf(params.get("orderid"))) ? "success" : "unknown order";
        case "connect":
            if (game == null) {
                return error(404, "未知的packageId:" + packageId);
            }
            data.put("status", "1").put("loginServer", SERVER_URL).put("payServer", SERVER_URL);
            break;
        case "init":
            if (game == null) {
                return error(404, "未知的packageId:" + packageId);
            }
            data.put("appSecret", game[0]).put("channelLabel", game[1])
                    .put("paybackUrl", SERVER_URL + "payback/").put("channelConfig", new JSONObject());
            break;
        case "keepEx":
            String orderId = params.get("orderId");
            String sign = md5("exInfo=" + params.get("exInfo") + "&orderId=" + orderId
                    + "&packageId=" + packageId + (game == null ? "" : game[0]));
            if (game == null || !sign.equals(params.get("sign"))) {
                return error(403, "签名错误");
            }
            orders.add(orderId);
            data.put("orderId", orderId);
            break;
        case "checkLogin":
            String userId = ACCOUNTS.get(params.get("userId") + "\n" + params.get("token"));
            if (game == null || userId == null) {
                return error(401, "登录校验失败");
            }
            data.put("userId", userId);
            break;
        default:
            return error(404, "未知的指令:" + command);
        }
        return new JSONObject().put("code", 200).put("message", "ok").put("data", data).toString();
    }

    private static String error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
