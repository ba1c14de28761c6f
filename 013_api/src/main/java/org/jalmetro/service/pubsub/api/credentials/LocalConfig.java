/*
 * Under the local profile, imports the Pub/Sub emulator, Pub/Sub and core GCP auto-configurations
 * and supplies a credentials provider that yields no credentials, since the emulator needs none.
 * The class is ordered before GcpContextAutoConfiguration so its credentials provider bean is in
 * place when that configuration is processed.
 */
package org.jalmetro.service.pubsub.api.credentials;

import com.google.api.gax.core.CredentialsProvider;
import com.google.api.gax.core.NoCredentialsProvider;
import com.google.cloud.spring.autoconfigure.core.GcpContextAutoConfiguration;
import com.google.cloud.spring.autoconfigure.pubsub.GcpPubSubAutoConfiguration;
import com.google.cloud.spring.autoconfigure.pubsub.GcpPubSubEmulatorAutoConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile({"local"})
@Import({
        GcpPubSubEmulatorAutoConfiguration.class,
        GcpPubSubAutoConfiguration.class,
        GcpContextAutoConfiguration.class
})
@AutoConfigureBefore({GcpContextAutoConfiguration.class})
public class LocalConfig {
    private static final Logger log = LoggerFactory.getLogger(LocalConfig.class);

    @Bean
    public CredentialsProvider credentialsProvider() {
        // Logged at warn level so it is plain in the output that no real Google Cloud credentials
        // are in use.
        log.warn("*** Creating NoCredentialsProvider to use as Google Cloud credentials provider ***");
        return NoCredentialsProvider.create();
    }

}
