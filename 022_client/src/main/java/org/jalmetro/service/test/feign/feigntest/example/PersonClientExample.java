/*
 * Starts a Spring context without a web server, takes the PersonAPIService client from it and runs
 * one create, update, read and delete sequence, printing each result. Try-with-resources closes
 * the context when the sequence ends or throws. Later steps use the ids returned by the two
 * creates, so the call order matters.
 */
package org.jalmetro.service.test.feign.feigntest.example;

import java.util.List;
import java.util.UUID;

import org.jalmetro.service.test.api.PersonDTO;
import org.jalmetro.service.test.feign.feigntest.client.TestRestClientConfiguration;
import org.jalmetro.service.test.feign.feigntest.client.person.services.PersonAPIService;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Import;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

/**
 * Calls the seven operations of {@link PersonAPIService} against a running 021 REST server
 * (at bxd.test-rest-client.url, by default http://localhost:8080/api/v1/persons) and prints each answer.
 */
@SpringBootApplication
@Import(TestRestClientConfiguration.class)
public class PersonClientExample {

    public static void main(String[] args) {
        // WebApplicationType.NONE keeps this from starting its own server. The banner is off and
        // root logging is set to warn, so mainly the printed lines show.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(PersonClientExample.class)
                .web(WebApplicationType.NONE).properties("spring.main.banner-mode=off", "logging.level.root=warn")
                .run(args)) {
            PersonAPIService persons = context.getBean(PersonAPIService.class);
            PersonDTO ada = persons.create(PersonDTO.builder().firstName("Ada").lastName("Lovelace").build());
            System.out.println("create:      " + ada);
            PersonDTO alan = persons.create(PersonDTO.builder().firstName("Alan").lastName("Turing").build());
            System.out.println("create:      " + alan);
            ada.setLastName("King");
            System.out.println("update:      " + persons.update(ada));
            System.out.println("findById:    " + persons.findById(ada.getId()));
            // A random UUID exercises the not-found path of findById.
            System.out.println("findById:    " + persons.findById(UUID.randomUUID()) + " (an id that does not exist)");
            System.out.println("findByIds:   " + persons.findByIds(List.of(ada.getId(), alan.getId())));
            // Page size 2 sorted by lastName: after the update the last names are King and Turing,
            // so both fit on page 0 in that order.
            Page<PersonDTO> page = persons.findAll(PageRequest.of(0, 2, Sort.by("lastName")));
            System.out.println("findAll:     " + page + ", sorted by " + page.getSort() + ": " + page.getContent());
            persons.deleteById(ada.getId());
            // findById is called again after the delete so the output shows whether the person is
            // gone.
            System.out.println("deleteById:  " + persons.findById(ada.getId()));
            persons.deleteByIds(List.of(alan.getId()));
            System.out.println("deleteByIds: " + persons.findByIds(List.of(alan.getId())));
        }
    }
}
