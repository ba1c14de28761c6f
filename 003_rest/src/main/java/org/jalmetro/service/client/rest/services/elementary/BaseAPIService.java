/*
 * Ties an entity type to the repository that the operation interfaces in this package call,
 * passing along a token from an overridable supplier.
 */
package org.jalmetro.service.client.rest.services.elementary;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.api.security.SecurityTokenSupplier;
import org.jalmetro.service.client.rest.repositories.DefaultAPIRepository;

public interface BaseAPIService<T extends Identifiable> extends SecuredAPIService {
    /**
     * Yields a null token, so repository calls get null unless an implementer overrides
     * getSecurityTokenSupplier.
     */
    SecurityTokenSupplier NO_SECURITY_TOKEN_SUPPLIER = () -> null;

    @Override
    default SecurityTokenSupplier getSecurityTokenSupplier() {
        return NO_SECURITY_TOKEN_SUPPLIER;
    }

    DefaultAPIRepository<T> getRepository();

}
