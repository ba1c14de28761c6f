/*
 * Checks a payload against its Bean Validation constraints, logs a warning and throws
 * ConstraintViolationException with the whole set of violations when any fails. The create, update
 * and delete entry points all run the same check.
 */
package org.jalmetro.service.validation.services;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;
import jakarta.validation.Validator;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Refuses a payload that breaks its jakarta.validation constraints
 */
@Service
public class DefaultValidationService {

    private static final Logger log = LoggerFactory.getLogger(DefaultValidationService.class);

    private final Validator validator;

    public DefaultValidationService(Validator validator) {
        this.validator = validator;
    }

    public <T> void onCreateValidate(T payload) {
        validate(payload);
    }

    public <T> void onUpdateValidate(T payload) {
        validate(payload);
    }

    public <T> void onDeleteValidate(T payload) {
        validate(payload);
    }

    private <T> void validate(T payload) {
        // Validates with no groups, so only Default-group constraints apply; a null payload makes
        // the Validator throw IllegalArgumentException instead.
        Set<ConstraintViolation<T>> violations = validator.validate(payload);
        if (!violations.isEmpty()) {
            log.warn("Refusing invalid payload {}: {}", payload, violations);
            throw new ConstraintViolationException(violations);
        }
    }
}
