/*
 * Checks that, with gcp authentication, the Feign client attaches a bearer ID token whose audience
 * is the target URL. Before the test, a helper jar is run once to write a key to the path in
 * GOOGLE_APPLICATION_CREDENTIALS, then started again as a long-running process on a token port.
 * The client URL points at port 1, so the request fails, but FULL logging writes its headers to
 * the captured output first.
 */
package org.jalmetro.service.test.feign.feigntest.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;

import feign.RetryableException;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jalmetro.service.test.feign.feigntest.client.person.services.PersonAPIService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/** The example's client with authentication=gcp: the application default credentials are a key of the stand-in. */
@SpringBootTest(classes = PersonClientExample.class, properties = {
        "autumn.rest-client.authentication=gcp", "autumn.rest-client.log-level=FULL",
        "logging.level.org.jalmetro.service.test.feign=DEBUG", "bxd.test-rest-client.url=http://localhost:1/api/v1/persons"})
@ExtendWith(OutputCaptureExtension.class)
class GcpAuthenticationTest {

    static Process standIn;

    @BeforeAll
    static void startStandIn() throws Exception {
        // The child processes run on the same Java runtime as the test.
        String java = System.getProperty("java.home") + "/bin/java";
        String jar = System.getProperty("stand-in.jar");
        int tokenPort = freePort();
        // The first run only writes the key and exits. waitFor ensures the file exists before
        // anything reads it.
        new ProcessBuilder(java, "-Dtoken.port=" + tokenPort, "-jar", jar, "--write-key",
                System.getenv("GOOGLE_APPLICATION_CREDENTIALS")).inheritIO().start().waitFor();
        // The second run stays up, listening on tokenPort, with another free port passed as
        // -Dport.
        standIn = new ProcessBuilder(java, "-Dport=" + freePort(), "-Dtoken.port=" + tokenPort, "-jar", jar).inheritIO().start();
        // Polls until a connection to the token port succeeds; ignoreExceptions absorbs the
        // refusals while the process starts.
        await().ignoreExceptions().until(() -> new Socket("localhost", tokenPort).isConnected());
    }

    @AfterAll
    static void stopStandIn() {
        standIn.destroy();
    }

    // Binds port 0 so the OS picks a free port, then releases it for the child process.
    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    void requestsCarryAnIdTokenForTheTargetUrl(@Autowired PersonAPIService client, CapturedOutput output) {
        assertThatThrownBy(() -> client.findById(UUID.randomUUID())).isInstanceOf(RetryableException.class);
        // A JWT is three base64url segments separated by dots; the group captures the second
        // segment, the claims, from the first logged Authorization header.
        Matcher bearer = Pattern.compile("Authorization: Bearer [^.]+\\.([^.]+)\\.").matcher(output.getOut());
        assertThat(bearer.find()).isTrue();
        // The decoded claims must name the configured client URL as the audience.
        assertThat(new String(Base64.getUrlDecoder().decode(bearer.group(1)), StandardCharsets.UTF_8))
                .contains("\"aud\":\"http://localhost:1/api/v1/persons\"");
    }
}
