/*
 * Offers a token supplier hook whose default yields null, so calls pass a null token unless
 * overridden.
 */
package org.jalmetro.service.client.rest.services.elementary;

import org.jalmetro.service.api.security.SecurityTokenSupplier;

public interface SecuredAPIService {

    SecurityTokenSupplier NO_SECURITY_TOKEN_SUPPLIER = () -> null;

    default SecurityTokenSupplier getSecurityTokenSupplier() {
        return NO_SECURITY_TOKEN_SUPPLIER;
    }

}
