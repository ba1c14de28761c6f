/*
 * Lambda-friendly source of a security token string, read through get().
 */
package org.jalmetro.service.api.security;

import java.util.function.Supplier;

@FunctionalInterface
public interface SecurityTokenSupplier extends Supplier<String> {

    @Override
    String get();
}
