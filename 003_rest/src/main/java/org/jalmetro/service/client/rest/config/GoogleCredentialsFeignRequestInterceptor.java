/*
 * Adds a Google-issued ID token as a bearer Authorization header to each outgoing Feign request.
 * Both constructors accept only credentials that can issue ID tokens and fail at once otherwise.
 * apply then builds token credentials whose audience is the target URL of the request, and
 * refreshes them before reading the token.
 */
package org.jalmetro.service.client.rest.config;

import com.google.api.gax.core.CredentialsProvider;
import com.google.auth.Credentials;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.IdTokenCredentials;
import com.google.auth.oauth2.IdTokenProvider;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleCredentialsFeignRequestInterceptor implements RequestInterceptor {
	private static final Logger log =
			LoggerFactory.getLogger(GoogleCredentialsFeignRequestInterceptor.class);

	private final IdTokenProvider oauthCredentials;

	public GoogleCredentialsFeignRequestInterceptor(CredentialsProvider credentialsProvider) throws IOException {
		Credentials gcpCredentials = credentialsProvider.getCredentials();
		oauthCredentials = getIdTokenProvider(gcpCredentials);
	}

	public GoogleCredentialsFeignRequestInterceptor(GoogleCredentials applicationDefault) {
		oauthCredentials = getIdTokenProvider(applicationDefault);
	}

	/**
	 * Takes Object so both constructors can share it. Null credentials, or credentials that are
	 * not an IdTokenProvider, raise IllegalArgumentException, so a constructed interceptor always
	 * holds a provider.
	 */
	private IdTokenProvider getIdTokenProvider(Object credentials) {
		if(credentials instanceof IdTokenProvider) {
			return (IdTokenProvider) credentials;
		}
		else {
			log.error("Credentials are not an instance of IdTokenProvider.");
			throw new IllegalArgumentException("Credentials are not an instance of IdTokenProvider.");
		}
	}

	public void apply(RequestTemplate template) {
		if(oauthCredentials != null) {
			// A new IdTokenCredentials is built for each request, so the audience follows
			// whichever client base URL that request targets.
			IdTokenCredentials tokenCredential =
					IdTokenCredentials.newBuilder()
							.setIdTokenProvider(oauthCredentials)
							.setTargetAudience(template.feignTarget().url())
							.build();
			try {
				tokenCredential.refreshIfExpired();
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
				throw new IllegalStateException("Failed to refresh the ID token for " + template.feignTarget().url(), e);
			}
			template.header("Authorization", "Bearer " + tokenCredential.getIdToken().getTokenValue());
		}
		else {
			log.trace("No google credentials to be added to feign request");
		}
	}
}
