/* Stand-in for Google Cloud, which cannot be reached here: starts the Pub/Sub and Cloud Monitoring
 * gRPC stand-in (-Dport, 8085) and the sign-in token endpoint stand-in (-Dtoken.port, 8086);
 * with "--write-key FILE" it only writes a service-account key file for the token stand-in. */
package org.jalmetro.service.stubs;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleCloudStub {
    private static final Logger log = LoggerFactory.getLogger(GoogleCloudStub.class);

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("port", 8085);
        int tokenPort = Integer.getInteger("token.port", 8086);
        if (args.length == 2 && args[0].equals("--write-key")) {
            TokenStub.writeKey(Path.of(args[1]), tokenPort, System.getProperty("project", "autumn-local"));
            return;
        }
        PubSubStub pubSub = new PubSubStub();
        Server server = NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))
                .addService(pubSub.publisher())
                .addService(pubSub.subscriber())
                .addService(new MonitoringStub(pubSub).metricService())
                .build().start();
        new TokenStub(tokenPort).start();
        log.info("Google Cloud stand-in: Pub/Sub and Cloud Monitoring gRPC on localhost:{}, token endpoint http://localhost:{}/token",
                port, tokenPort);
        server.awaitTermination();
    }
}
