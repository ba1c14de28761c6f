package org.jalmetro.service.state.machine.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.util.List;

import org.jalmetro.service.state.machine.config.StateMachineAdapterBean;
import org.jalmetro.service.state.machine.config.beans.StateMachineConfigBean;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.statemachine.service.DefaultStateMachineService;
import org.springframework.statemachine.service.StateMachineService;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class StateMachineExampleApplicationTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    StateMachineAdapterBean adapter;
    @Autowired
    StateMachineConfigBean configBean;
    @Autowired
    StateMachineService<String, String> machines;

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void eachIdMovesItsOwnMachine() throws Exception {
        for (String body : new String[]{"{\"id\":\"a\",\"status\":\"paid\"}", "{\"id\":\"b\",\"status\":\"open\"}",
                "{\"id\":\"a\",\"status\":\"shipped\"}", "{\"id\":\"b\",\"status\":\"cancelled\"}", "{\"id\":\"b\",\"status\":\"paid\"}"}) {
            mvc.perform(post("/states/").contentType("application/json").content(body)).andExpect(content().string(body));
        }
        mvc.perform(get("/states/a")).andExpect(content().string("SHIPPED"));
        mvc.perform(get("/states/b")).andExpect(content().string("CANCELLED"));
        mvc.perform(get("/states/unknown")).andExpect(content().string(""));
        assertFalse(((DefaultStateMachineService<String, String>) machines).hasStateMachine("unknown"));
    }

    @Test
    void anEvaluationOfAMissingFieldIsFalse() {
        List<String> evaluations = configBean.getTransitions().get(0).getEvaluations();
        evaluations.add(0, "paid");
        try {
            assertEquals("PAID", adapter.consume(MessageBuilder.withPayload("{\"id\":\"d\",\"status\":\"paid\"}").build())
                    .getHeaders().get("currentState"));
        } finally {
            evaluations.remove(0);
        }
    }

    @Test
    void consumeAddsStateHeaders() {
        Message<String> changed = adapter.consume(MessageBuilder.withPayload("{\"id\":\"c\",\"status\":\"paid\"}").build());
        assertEquals("c", changed.getHeaders().get("orderId"));
        assertEquals("NEW", changed.getHeaders().get("previousState"));
        assertEquals("PAID", changed.getHeaders().get("currentState"));
        assertNull(adapter.consume(MessageBuilder.withPayload("{\"id\":\"c\",\"status\":\"paid\"}").build()).getHeaders().get("currentState"));
        configBean.setOnlySendAtStateChange(false);
        try {
            assertEquals("PAID", adapter.consume(MessageBuilder.withPayload("{\"id\":\"c\",\"status\":\"paid\"}").build()).getHeaders().get("currentState"));
        } finally {
            configBean.setOnlySendAtStateChange(true);
        }
    }
}
