/*
 * Returns the configured token supplier and builds a T for a caller-given supplier.
 */
package org.jalmetro.service.api.services.elementary;

import org.jalmetro.service.api.security.SecurityTokenSupplier;

public interface AuthorizedInstanceService<T> {

    SecurityTokenSupplier getSecurityTokenSupplier();

    T authorizedInstance(SecurityTokenSupplier tokenSupplier);
}
