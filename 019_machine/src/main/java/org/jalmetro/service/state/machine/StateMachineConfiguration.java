/*
 * Wires the state machine module from the imported factory configuration, determination service,
 * adapter bean and REST controller. It binds external settings into a config bean and exposes a
 * service that hands out machines from the factory.
 */
package org.jalmetro.service.state.machine;

import org.jalmetro.service.state.machine.config.StateMachineAdapterBean;
import org.jalmetro.service.state.machine.config.StateMachineFactoryConfiguration;
import org.jalmetro.service.state.machine.config.beans.StateMachineConfigBean;
import org.jalmetro.service.state.machine.controller.StatePersistRestController;
import org.jalmetro.service.state.machine.services.StateDeterminationService;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.statemachine.config.StateMachineFactory;
import org.springframework.statemachine.service.DefaultStateMachineService;
import org.springframework.statemachine.service.StateMachineService;

/**
 * The state machine module: settings from {@code autumn.state-machine}, one machine per id.
 */
@Configuration
@Import({StateMachineFactoryConfiguration.class, StateDeterminationService.class, StateMachineAdapterBean.class,
        StatePersistRestController.class})
public class StateMachineConfiguration {

    // Spring binds the autumn.state-machine properties onto the returned bean after it is created,
    // so any field defaults are overwritten by configured values.
    @Bean
    @ConfigurationProperties("autumn.state-machine")
    public StateMachineConfigBean stateMachineConfigBean() {
        return new StateMachineConfigBean();
    }

    // DefaultStateMachineService acquires machines from the injected factory by id and keeps each
    // acquired machine until it is released.
    @Bean
    public StateMachineService<String, String> stateMachineService(StateMachineFactory<String, String> stateMachineFactory) {
        return new DefaultStateMachineService<>(stateMachineFactory);
    }
}
