/*
 * Exposes state lookup and state determination over HTTP under /states, delegating both to
 * StateDeterminationService.
 */
package org.jalmetro.service.state.machine.controller;

import org.jalmetro.service.state.machine.services.StateDeterminationService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping(value = "/states", produces = "application/json")
@RestController
public class StatePersistRestController {

    private static final Logger log = LoggerFactory.getLogger(StatePersistRestController.class);

    private final StateDeterminationService service;

    public StatePersistRestController(StateDeterminationService service) {
        this.service = service;
    }

    @GetMapping("/{id}")
    public String findById(@PathVariable(name = "id", required = true)String id) {
        log.debug("Retrieving state for id {}", id);
        // This returns null when a DefaultStateMachineService holds no machine for the id, so a
        // lookup does not create a machine in that case.
        return service.findStateForId(id);
    }

    @PostMapping(value = "/", consumes = "application/json", produces = "application/json")
    public String determineId(@RequestBody String msg) {
        log.debug("Determining state for msg {}", msg);
        // The raw JSON body is wrapped as a message with no headers. Only the payload of the
        // result is returned, which is the same body, so the state headers are not part of the
        // HTTP response.
        return service.determineState(MessageBuilder.withPayload(msg).build()).getPayload();
    }
}
