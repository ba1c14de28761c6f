/*
 * Supplies the Feign beans for REST clients: the log level taken from the bound properties, the
 * Spring MVC annotation contract, an optional query-map encoder for nested objects and pageables,
 * and a request interceptor that adds Google ID tokens. Which interceptor exists depends on the
 * autumn.rest-client.authentication property. With "oauth2" it is built from a CredentialsProvider
 * bean, which falls back to a NoCredentialsProvider when no other provider is defined. With "gcp"
 * it is built from the application default Google credentials.
 */
package org.jalmetro.service.client.rest.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.gax.core.CredentialsProvider;
import com.google.api.gax.core.NoCredentialsProvider;
import com.google.auth.oauth2.GoogleCredentials;

import feign.Contract;
import feign.RequestInterceptor;

import java.io.IOException;

import org.jalmetro.service.client.rest.config.feignsupport.NestedObjectsToQueryMapEncoder;
import org.jalmetro.service.client.rest.config.feignsupport.ObjectToQueryParametersMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.data.web.SpringDataWebProperties;
import org.springframework.cloud.openfeign.support.SpringMvcContract;
import org.springframework.context.annotation.Bean;

/**
 * rest client default feign configuration<br>
 * to override either override/define your feign config under your properties file namespace
 */
public class FeignClientConfiguration {

	private static final Logger log = LoggerFactory.getLogger(FeignClientConfiguration.class);

	/**
	 * Bound from the autumn.rest-client namespace, which FeignConfiguration enables, and passed in
	 * through the constructor.
	 */
	private FeignProperties feignProperties;

	/**
	 * Optional, so it stays null when no such bean exists; the encoder then keeps its default
	 * page, size and sort parameter names.
	 */
	@Autowired(required = false)
	private SpringDataWebProperties springDataWebProperties;
	
	public FeignClientConfiguration(FeignProperties feignProperties) {
		this.feignProperties = feignProperties;
	}

	/**
	 * Default feign logger level
	 * 
	 * @return - configured feign log level
	 */
	@Bean
	public feign.Logger.Level feignLoggerLevel() {
		return feignProperties.getLogLevel();
	}

	/**
	 * Allow Spring MVC annotations to be used in the Feign client interfaces
	 * 
	 * @return SpringMvcContract
	 */
	@Bean
	public Contract feignContract() {
		return new SpringMvcContract();
	}

	/**
	 * Created only when the use-nested-objects-mapper property is present and not "false"; it
	 * reuses the application's Jackson ObjectMapper to flatten objects into query parameters.
	 */
	@Bean
	@ConditionalOnProperty(prefix = "autumn.rest-client", name = "use-nested-objects-mapper")
	public NestedObjectsToQueryMapEncoder nestedObjectsToQueryMapEncoder(ObjectMapper objectMapper) {
		return new NestedObjectsToQueryMapEncoder(new ObjectToQueryParametersMapper(objectMapper), this.springDataWebProperties);
	}
	
	/**
	 * Fallback for oauth2 mode, registered only when no other CredentialsProvider bean exists, so
	 * an application-supplied provider takes precedence.
	 */
	@Bean
	@ConditionalOnMissingBean
	@ConditionalOnProperty(prefix = "autumn.rest-client", name = "authentication", havingValue = "oauth2")
	public CredentialsProvider googleCredentials() {
		log.warn("*** Creating NoCredentialsProvider to use as Google Cloud credentials provider ***");
		return NoCredentialsProvider.create();
	}

	@Bean
	@ConditionalOnBean(CredentialsProvider.class)
	@ConditionalOnProperty(prefix = "autumn.rest-client", name = "authentication", havingValue = "oauth2")
	public RequestInterceptor requestInterceptorSpringCloud(CredentialsProvider credentialsProvider) throws IOException {
		log.info("Feign google cloud credentials request interception");
		// A NoCredentialsProvider has no credentials that can issue ID tokens, and the interceptor
		// constructor rejects anything that is not an IdTokenProvider, so no interceptor is built
		// for it.
		if(credentialsProvider instanceof NoCredentialsProvider) {
				log.error("Not adding a requestInterceptor for NoCredentialsProvider");
				return null;
		}
		else {
			return new GoogleCredentialsFeignRequestInterceptor(credentialsProvider);
		}
	}
	@Bean
	@ConditionalOnProperty(prefix = "autumn.rest-client", name = "authentication", havingValue = "gcp")
	@ConditionalOnClass(GoogleCredentials.class)
	public RequestInterceptor requestInterceptorOAuth() throws IOException {
		log.info("Feign oauth2 request interception");
		// getApplicationDefault throws IOException when no default credentials can be found, which
		// makes creation of this bean fail.
		return new GoogleCredentialsFeignRequestInterceptor(GoogleCredentials.getApplicationDefault());
	}
}
