/*
 * Runs the person service on a fixed free port and exercises it three ways. It goes through the
 * Feign client PersonAPIService, through raw HTTP for the CSV endpoints, and through RabbitMQ for
 * both outgoing change events and incoming messages. The repository is emptied before each test,
 * so counts and CSV line totals start from zero. The port found in port() feeds both server.port
 * and the client URL, so the client calls this same server.
 */
package org.jalmetro.service.test.feign.feigntest.client;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.UUID;

import org.jalmetro.service.test.api.PersonDTO;
import org.jalmetro.service.test.api.PersonMessage;
import org.jalmetro.service.test.feign.feigntest.client.person.entities.PersonEntity;
import org.jalmetro.service.test.feign.feigntest.client.person.repository.PersonRepository;
import org.jalmetro.service.test.feign.feigntest.client.person.services.PersonAPIService;
import org.jalmetro.service.test.feign.feigntest.client.person.services.PersonJpaService;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** 021 on a free port over a real RabbitMQ broker on localhost, 022's Feign client against it. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT,
        properties = {"autumn.service.name=person-test", "autumn.messaging.type=rabbitmq"})
class PersonRestServerTest {

    @Autowired
    PersonAPIService client;
    @Autowired
    PersonRepository repository;
    @Autowired
    TestRestTemplate rest;
    @Autowired
    RabbitTemplate rabbit;

    // Binds a ServerSocket on port 0 to get a free port, then closes it before the server starts.
    // getLocalPort still returns the bound port after close, so the suppliers give the same number
    // when they are read later.
    @DynamicPropertySource
    static void port(DynamicPropertyRegistry registry) throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            registry.add("server.port", socket::getLocalPort);
            registry.add("bxd.test-rest-client.url", () -> "http://localhost:" + socket.getLocalPort() + "/api/v1/persons");
        }
    }

    // Clears stored persons so each test sees an empty table whatever the test order.
    @BeforeEach
    void empty() {
        repository.deleteAll();
    }

    PersonDTO person(String firstName) {
        return PersonDTO.builder().firstName(firstName).lastName("Lovelace").build();
    }

    // One run through all seven client operations. The random id checks that a missing person
    // comes back as an empty Optional rather than an error.
    @Test
    void sevenOperationsOverFeign() {
        PersonDTO ada = client.create(person("Ada"));
        PersonDTO bob = client.create(person("Bob"));
        ada.setLastName("King");
        assertThat(client.update(ada).getLastName()).isEqualTo("King");
        assertThat(client.findById(ada.getId())).map(PersonDTO::getLastName).contains("King");
        assertThat(client.findById(UUID.randomUUID())).isEmpty();
        assertThat(client.findByIds(List.of(ada.getId(), bob.getId()))).hasSize(2);
        // Page size 1, sorted by firstName descending: of Ada and Bob, page 0 holds only Bob. The
        // total still counts both, and the sort order survives the round trip.
        Page<PersonDTO> page = client.findAll(PageRequest.of(0, 1, Sort.by(Sort.Direction.DESC, "firstName")));
        assertThat(page.getTotalElements()).isEqualTo(2);
        assertThat(page.getContent()).extracting(PersonDTO::getFirstName).containsExactly("Bob");
        assertThat(page.getSort().getOrderFor("firstName").isDescending()).isTrue();
        client.deleteById(ada.getId());
        client.deleteByIds(List.of(bob.getId()));
        // deleteById and deleteByIds together remove both rows.
        assertThat(repository.count()).isZero();
    }

    @Test
    void csvDownloads() {
        List.of("Ada", "Bob", "Cy").forEach(name -> client.create(person(name)));
        String url = "/api/v1/persons";
        // size=2 gives a header plus two rows, which is 3 lines. The header lists the columns
        // alphabetically in camelCase.
        assertThat(rest.getForObject(url + "/csv?size=2&sort=firstName", String.class).lines())
                .hasSize(3).first().isEqualTo("creationDate,firstName,id,lastModifiedDate,lastName");
        // offset=1 skips one of the three rows, leaving a header plus two rows. camelCase=false
        // switches the header to snake_case.
        assertThat(rest.getForObject(url + "/stream?offset=1&camelCase=false", String.class).lines())
                .hasSize(3).first().isEqualTo("creation_date,first_name,id,last_modified_date,last_name");
        // All three rows were created after the since instant, so the result is a header plus 3
        // rows, or 4 lines; the last one contains Cy.
        assertThat(rest.getForObject(url + "/stream/since/2000-01-01T00:00:00?camelCaseHeader=false", String.class).lines())
                .hasSize(4).last().asString().contains("Cy");
        // No person falls in this range, and the body comes back null, so an empty result carries
        // not even a header.
        assertThat(rest.getForObject(url + "/stream/between/2000-01-01T00:00:00/2001-01-01T00:00:00", String.class))
                .isNull();
        // A non-ASCII first name and no last name. With offset=3, only this fourth row follows the
        // header. It ends in a comma because lastName, the final column, is empty, and the name
        // sits between commas because firstName is a middle column.
        client.create(PersonDTO.builder().firstName("Łucja").build());
        assertThat(rest.getForObject(url + "/stream?offset=3", String.class).lines())
                .hasSize(2).last().asString().contains(",Łucja,").endsWith(",");
    }

    // Declares a non-durable probe queue and purges leftovers from earlier runs. Binding it with #
    // to person-test.out.exchange catches every routing key. Create, update and delete through the
    // JPA service must then publish one message each, in that order, keyed person-test.<operation>
    // and carrying the entity's api id.
    @Test
    void changesArePublished(@Autowired PersonJpaService service, @Autowired AmqpAdmin admin,
                             @Autowired ObjectMapper objectMapper) throws IOException {
        String queue = admin.declareQueue(new Queue("person-test.published", false));
        admin.purgeQueue(queue, false);
        admin.declareBinding(new Binding(queue, Binding.DestinationType.QUEUE, "person-test.out.exchange", "#", null));
        PersonEntity entity = new PersonEntity();
        entity.setFirstName("Ada");
        UUID id = service.create(entity).getApiId();
        service.update(service.findByApiId(id).orElseThrow());
        service.deleteByApiId(id);
        for (String operation : List.of("create", "update", "delete")) {
            // receive blocks for up to 10 seconds and returns null if nothing arrives.
            Message message = rabbit.receive(queue, 10_000);
            assertThat(message.getMessageProperties().getReceivedRoutingKey()).isEqualTo("person-test." + operation);
            assertThat(message.getMessageProperties().<String>getHeader("__TypeId__")).isEqualTo(PersonMessage.class.getName());
            assertThat(objectMapper.readValue(message.getBody(), PersonMessage.class).getPayload().getId()).isEqualTo(id);
        }
    }

    @Test
    void messagesArePersisted() {
        PersonDTO ada = person("Ada");
        ada.setId(UUID.randomUUID());
        rabbit.convertAndSend("person-test.in.exchange", "person-test.create", new PersonMessage(ada, UUID.randomUUID()));
        await().untilAsserted(() -> assertThat(repository.findByApiId(ada.getId())).map(PersonEntity::getFirstName).contains("Ada"));
        ada.setFirstName("Augusta");
        rabbit.convertAndSend("person-test.in.exchange", "person-test.update", new PersonMessage(ada, UUID.randomUUID()));
        await().untilAsserted(() -> assertThat(repository.findByApiId(ada.getId())).map(PersonEntity::getFirstName).contains("Augusta"));
        rabbit.convertAndSend("person-test.in.exchange", "person-test.delete", new PersonMessage(ada, UUID.randomUUID()));
        await().untilAsserted(() -> assertThat(repository.count()).isZero());
    }
}
