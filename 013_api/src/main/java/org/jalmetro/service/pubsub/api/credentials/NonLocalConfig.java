/*
 * Active for every profile set that lacks local, importing the Pub/Sub and core GCP
 * auto-configurations without the emulator or a replacement credentials provider, so credential
 * lookup is left to them.
 */
package org.jalmetro.service.pubsub.api.credentials;

import com.google.cloud.spring.autoconfigure.core.GcpContextAutoConfiguration;
import com.google.cloud.spring.autoconfigure.pubsub.GcpPubSubAutoConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;

@Configuration
@Import({
        GcpPubSubAutoConfiguration.class,
        GcpContextAutoConfiguration.class
})
@Profile({"!local"})
public class NonLocalConfig {

}
