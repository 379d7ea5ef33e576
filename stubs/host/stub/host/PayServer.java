/*
 * Requests are routed by the path segment after the server index, any index accepted; other paths
 * get 404 with no body. Both request and query pass through signed first, so a missing or wrong
 * sign gives 1003 before any other check. Orders live only in memory, keyed by out_trade_no, and
 * putIfAbsent makes a reused number fail with 1005 without replacing the kept order.
 */
package stub.host;

import android.content.Context;
import android.net.Uri;

import com.game.jni.MiscHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the pay SDK's server (a billing service), on this machine at the app's PAY_SERVER
 * setting. It answers the SDK's three calls under /{server index}/:
 * <ul>
 * <li>reqeust: checks the order's parameters and its MD5 sign (of the parameters followed by the
 * partner's key this server was started with), keeps the order and answers its pay-page URL, or an
 * error code: 1002 a parameter missing, 1003 a wrong sign, 1004 money not above 0, 1005 an order
 * number already used;</li>
 * <li>query: "unpaid", or "paid" once a test's own {@link #markPaid} call marked the order; 1003 a
 * wrong sign, 1009 an unknown order;</li>
 * <li>init: the server index to use, 1.</li>
 * </ul>
 */
public final class PayServer {
    private static final String[] REQUIRED = {"partner_id", "app_id", "money", "out_trade_no"};
    private final HttpServer server;
    private final String key;
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();

    /** Starts the server at the port of the app's PAY_SERVER setting. */
    public static PayServer start(Context context, String partnerKey) throws IOException {
        return new PayServer(Uri.parse(MiscHelper.getAppInterMetaStr(context, "PAY_SERVER")).getPort(), partnerKey);
    }

    public PayServer(int port, String partnerKey) throws IOException {
        key = partnerKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The kept order's parameters, or null. */
    public Map<String, String> order(String tradeNo) {
        return orders.get(tradeNo);
    }

    /** Only a test's own call marks an order paid. */
    public void markPaid(String tradeNo) {
        paid.add(tradeNo);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String query = exchange.getRequestURI().getQuery();
        String type = path.length == 3 ? path[2] : "";
        String answer;
        if (type.equals("reqeust")) {
            answer = request(query == null ? "" : query);
        } else if (type.equals("query")) {
            answer = query(query == null ? "" : query);
        } else if (type.equals("init")) {
            answer = "1";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String request(String query) {
        Map<String, String> order = signed(query);
        if (order == null) {
            return "1003";
        }
        for (String name : REQUIRED) {
            if (order.getOrDefault(name, "").isEmpty()) {
                return "1002";
            }
        }
        try {
            if (Double.parseDouble(order.get("money")) <= 0) {
                return "1004";
            }
        } catch (NumberFormatException e) {
            return "1004";
        }
        String tradeNo = order.get("out_trade_no");
        if (orders.putIfAbsent(tradeNo, order) != null) {
            return "1005";
        }
        return "https://localhost:" + server.getAddress().getPort() + "/page?out_trade_no=" + tradeNo
                + "&money=" + order.get("money");
    }

    private String query(String query) {
        Map<String, String> order = signed(query);
        if (order == null) {
            return "1003";
        }
        String tradeNo = order.get("out_trade_no");
        if (tradeNo == null || !orders.containsKey(tradeNo)) {
            return "1009";
        }
        return paid.contains(tradeNo) ? "paid" : "unpaid";
    }

    /** The parameters before "&sign=", or null when the sign is missing or not theirs with the key. */
    private Map<String, String> signed(String query) {
        int at = query.lastIndexOf("&sign=");
        if (at < 0) {
            return null;
        }
        String data = query.substring(0, at);
        // The expected sign is 32 lowercase hex digits (%032x keeps leading zeros), compared as
        // text, so an uppercase sign fails.
        if (!md5(data + key).equals(query.substring(at + "&sign=".length()))) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : data.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
