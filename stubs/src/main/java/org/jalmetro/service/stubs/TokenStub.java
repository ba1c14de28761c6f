/* Stand-in for Google's sign-in token service (the token_uri of a service-account key): answers the
 * JWT-bearer token request of google-auth-library's ServiceAccountCredentials with an unsigned,
 * JWT-shaped ID token (when the assertion asks for a target_audience) or access token. No signing,
 * no check. Also writes a service-account key file whose token_uri points here. */
package org.jalmetro.service.stubs;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenStub {
    private static final Logger log = LoggerFactory.getLogger(TokenStub.class);
    private static final long LIFETIME_SECONDS = 3600;
    private final int port;

    public TokenStub(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/token", this::token);
        server.start();
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        JsonObject answer = new JsonObject();
        int status = 200;
        String[] assertion = form.getOrDefault("assertion", "").split("\\.");
        if (assertion.length < 2) {
            status = 400;
            answer.addProperty("error", "invalid_request");
            log.info("Token request without a JWT assertion refused");
        } else {
            JsonObject claims = JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(assertion[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            String account = claims.has("iss") ? claims.get("iss").getAsString() : "";
            if (claims.has("target_audience")) {
                String audience = claims.get("target_audience").getAsString();
                answer.addProperty("id_token", jwt(account, audience));
                log.info("Issued ID token for audience {} to {}", audience, account);
            } else {
                String audience = claims.has("scope") ? claims.get("scope").getAsString() : claims.get("aud").getAsString();
                answer.addProperty("access_token", jwt(account, audience));
                answer.addProperty("expires_in", LIFETIME_SECONDS);
                answer.addProperty("token_type", "Bearer");
                log.info("Issued access token for {} to {}", audience, account);
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** A JWT-shaped token for the account and audience, with a fake signature. */
    static String jwt(String account, String audience) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", "https://accounts.google.com");
        claims.addProperty("aud", audience);
        claims.addProperty("sub", account);
        claims.addProperty("email", account);
        claims.addProperty("email_verified", true);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + LIFETIME_SECONDS);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JWT\",\"kid\":\"stand-in\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString("not signed".getBytes(StandardCharsets.UTF_8));
    }

    /** Writes a service-account key file with a new RSA key whose token_uri is this stand-in. */
    static void writeKey(Path file, int port, String project) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        String pem = "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(keyPair.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        String email = "stand-in@" + project + ".iam.gserviceaccount.com";
        JsonObject key = new JsonObject();
        key.addProperty("type", "service_account");
        key.addProperty("project_id", project);
        key.addProperty("private_key_id", UUID.randomUUID().toString().replace("-", ""));
        key.addProperty("private_key", pem);
        key.addProperty("client_email", email);
        key.addProperty("client_id", Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits())));
        key.addProperty("token_uri", "http://localhost:" + port + "/token");
        Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(key));
        Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
        log.info("Wrote service-account key {} for {} with token_uri http://localhost:{}/token", file, email, port);
    }
}
