/*
 * Binding port 0 lets the system choose a free port, so getUrl must be asked for the address after
 * construction, and stop releases the port.
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's pay-sign server, on 127.0.0.1. It answers GET ?method=pay_sign with a
 * PaySignResponse JSON computed from the request: the billing index from shopid, the order number
 * from uid and reqtime. Any of these missing gives HTTP 400. Each request is printed.
 */
public class PaySignServer implements HttpHandler {

    private final HttpServer server;

    public PaySignServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pay.php", this);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay.php";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        System.out.println("PaySignServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String shopId = query.get("shopid");
        String uid = query.get("uid");
        String reqTime = query.get("reqtime");
        int status = 400;
        String body = "{\"error\":\"bad request\"}";
        if ("pay_sign".equals(query.get("method")) && !isEmpty(shopId) && !isEmpty(uid) && !isEmpty(reqTime)) {
            status = 200;
            body = "{\"content\":{\"billingIndex\":\"" + shopId + "\",\"orderno\":\"" + uid + reqTime + "\"}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
