package org.jalmetro.service.test.services;

import org.jalmetro.service.api.services.FullService;
import org.jalmetro.service.test.api.PersonDTO;

/**
 * Full service for {@link PersonDTO}s.
 */
public interface PersonService extends FullService<PersonDTO> {


}
