/*
 * Passes each incoming String message to StateDeterminationService.determineState and returns the
 * message built there. The config bean is only stored through its setter.
 */
package org.jalmetro.service.state.machine.config;

import org.jalmetro.service.state.machine.config.beans.StateMachineConfigBean;
import org.jalmetro.service.state.machine.services.StateDeterminationService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.Message;
import org.springframework.stereotype.Component;

@Component
public class StateMachineAdapterBean {

    private final StateDeterminationService determinationService;

    private StateMachineConfigBean configBean;

    public StateMachineAdapterBean(@Autowired StateDeterminationService determinationService) {
        this.determinationService = determinationService;
    }

    /**
     * The returned message keeps the original payload, adds the id header and, when configured,
     * previous and current state headers; the machine for the payload's id is started first if it
     * has no state.
     */
    public Message<String> consume(Message<String> message) {
        return determinationService.determineState(message);
    }

    public void setConfigBean(StateMachineConfigBean configBean) {
        this.configBean = configBean;
    }
}
