// Stand-in for the PayU payments API (a billing service). It always answers unpaid: every POST
// gets a well-formed PayU response whose transaction is DECLINED (responseCode ENTITY_DECLINED).
// It has no way to approve a payment.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class PayUServer extends JsonServer {
    private final AtomicLong orderIds = new AtomicLong(1000);

    @Override
    void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            while (in.read() != -1) {
                // the request is read and not used: every payment is declined
            }
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        send(exchange, 200, declined());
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
