// Stand-in for the PayU payments API (a billing service). It always answers unpaid: every POST
// gets a well-formed PayU response whose transaction is DECLINED (responseCode ENTITY_DECLINED).
// It has no way to approve a payment.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class PayUServer {
    private final AtomicLong orderIds = new AtomicLong(1000);
    private HttpServer server;

    /** Starts on localhost; port 0 picks a free port. Returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            while (in.read() != -1) {
                // the request is read and not used: every payment is declined
            }
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        byte[] bytes = declined().toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject declined() {
        JsonObject extra = new JsonObject();
        extra.addProperty("BANK_REFERENCED_CODE", "");
        JsonObject info = new JsonObject();
        for (String k : new String[]{"paymentNetwork", "rejectionType", "responseNetworkMessage",
                "travelAgencyAuthorizationCode", "cardType"}) info.addProperty(k, "");
        info.addProperty("transactionType", "AUTHORIZATION_AND_CAPTURE");
        JsonObject tx = new JsonObject();
        tx.addProperty("orderId", orderIds.incrementAndGet());
        tx.addProperty("transactionId", UUID.randomUUID().toString());
        tx.addProperty("state", "DECLINED");
        tx.addProperty("responseCode", "ENTITY_DECLINED");
        tx.addProperty("responseMessage", "Transaction declined by the entity");
        tx.addProperty("operationDate", System.currentTimeMillis());
        for (String k : new String[]{"paymentNetworkResponseCode", "paymentNetworkResponseErrorMessage",
                "trazabilityCode", "authorizationCode", "pendingReason", "errorCode", "transactionDate",
                "transactionTime", "referenceQuestionnaire"}) tx.addProperty(k, "");
        tx.add("extraParameters", extra);
        tx.add("additionalInfo", info);
        JsonObject body = new JsonObject();
        body.addProperty("code", "SUCCESS");
        body.addProperty("error", "");
        body.add("transactionResponse", tx);
        return body;
    }
}
