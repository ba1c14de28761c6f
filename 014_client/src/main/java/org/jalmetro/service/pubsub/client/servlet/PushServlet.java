/*
 * Receives Pub/Sub push deliveries as HTTP POST requests, rebuilds a PubsubMessage from the JSON
 * envelope and passes it to the delegation service. It answers 200 when handling returns and 500
 * when it throws.
 */
package org.jalmetro.service.pubsub.client.servlet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.google.pubsub.v1.PubsubMessage;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.jalmetro.service.pubsub.api.properties.PubSubApiProperties;
import org.jalmetro.service.pubsub.client.listener.CrudMessageListenerAndDelegationService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebServlet(PubSubApiProperties.PUSH_ENDPOINT)
public class PushServlet extends HttpServlet {

    private static final Logger log = LoggerFactory.getLogger(PushServlet.class);
    private static final long serialVersionUID = 1L;

    private final CrudMessageListenerAndDelegationService delegationService;

    /**
     * Parsing runs outside the try, so a malformed body ends the request with an exception rather
     * than the 500 set below. Messages the service drops, such as those with an unknown class id
     * or operation, still get 200.
     */
    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws IOException, ServletException {
        // get message
        PubsubMessage message = getMessage(req);

        // hand message to the delegation service
        try {
            delegationService.handle(message);
            resp.setStatus(HttpServletResponse.SC_OK);
        } catch (Exception e) {
            // Only the exception message is logged, without the stack trace.
            log.error(e.getMessage());
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Parses Pub/Sub message from the servlet request body.
     * @throws IOException Thrown if the servlet request body cannot be read properly.
     */
    private PubsubMessage getMessage(HttpServletRequest request) throws IOException {
        final String requestBody = request.getReader().lines().collect(Collectors.joining("\n"));

        JsonObject jsonRoot = JsonParser.parseString(requestBody).getAsJsonObject();

        // Expects the push envelope {"message": {"attributes": {...}, "messageId": ..., "data":
        // ...}}. If messageId or data is missing, get returns null and the call on it throws.
        JsonObject jsonMessage = jsonRoot.get("message").getAsJsonObject();

        // The data string is stored as its UTF-8 bytes without decoding; the base64 decoding
        // happens later, in the delegation service's handle.
        PubsubMessage message = PubsubMessage.newBuilder()
                .putAllAttributes(getAttributes(jsonMessage.get("attributes")))
                .setMessageId(jsonMessage.get("messageId").getAsString())
                .setData(ByteString.copyFromUtf8(jsonMessage.get("data").getAsString()))
                .build();

        log.trace("Received and reconstructed message: {}", message);

        return message;
    }

    /**
     * A missing attributes element gives an empty map, and the delegation service then falls back
     * to the create operation. Each value is read with getAsString, so an attribute that is an
     * object or array throws.
     */
    private Map<String, String> getAttributes(JsonElement jsonElement) {
        Map<String, String> attributes = new HashMap<>();
        if (jsonElement != null) {
            jsonElement.getAsJsonObject().entrySet().forEach(e -> attributes.put(e.getKey(), e.getValue().getAsString()));
        }
        return attributes;
    }

    public PushServlet(CrudMessageListenerAndDelegationService delegationService) {
        this.delegationService= delegationService;
    }
}
