/*
 * Builds the Spring State Machine factory definition from StateMachineConfigBean: the states come
 * from its initial, intermediate and end lists, and each configured transition becomes one
 * external transition. The event for each transition is the name of its target state, so an event
 * whose payload names a target moves the machine there from that target's source. Machines are not
 * started automatically. A listener logs each state change with the id from the configured header,
 * and logs every event that is not accepted.
 */
package org.jalmetro.service.state.machine.config;

import java.util.Iterator;

import org.jalmetro.service.state.machine.config.beans.StateMachineConfigBean;
import org.jalmetro.service.state.machine.config.beans.StateTransitionBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.Message;
import org.springframework.statemachine.StateContext;
import org.springframework.statemachine.config.EnableStateMachineFactory;
import org.springframework.statemachine.config.StateMachineConfigurerAdapter;
import org.springframework.statemachine.config.builders.StateMachineConfigurationConfigurer;
import org.springframework.statemachine.config.builders.StateMachineStateConfigurer;
import org.springframework.statemachine.config.builders.StateMachineTransitionConfigurer;
import org.springframework.statemachine.config.configurers.StateConfigurer;
import org.springframework.statemachine.listener.StateMachineListenerAdapter;
import org.springframework.statemachine.state.State;

@Configuration
@EnableStateMachineFactory
public class StateMachineFactoryConfiguration extends StateMachineConfigurerAdapter<String, String> {

    private static final Logger log = LoggerFactory.getLogger(StateMachineFactoryConfiguration.class);

    private final StateMachineConfigBean configBean;

    public StateMachineFactoryConfiguration(StateMachineConfigBean configBean) {
        this.configBean = configBean;
    }

    @Override
    public void configure(StateMachineConfigurationConfigurer<String, String> config) throws Exception {
        // stateChanged receives only the two states, so the listener keeps the latest StateContext
        // seen on each thread and reads the message headers from it.
        StateMachineListenerAdapter<String, String> adapter = new StateMachineListenerAdapter<>() {

            final ThreadLocal<StateContext<String, String>> stateContext = new ThreadLocal<>();

            @Override
            public void stateContext(StateContext<String, String> stateContext) {
                this.stateContext.set(stateContext);
            }

            @Override
            public void stateChanged(State<String, String> from, State<String, String> to) {
                // StateDeterminationService puts the id under this header name on every event it
                // sends, so the logged id matches the machine instance.
                String id = (String) stateContext.get().getMessageHeader(configBean.getIdHeader());
                log.debug("State changed from {} to {} for id {}", from == null ? null : from.getId(), to == null ? null : to.getId(), id);
            }

            @Override
            public void eventNotAccepted(Message<String> event) {
                log.error("Event not accepted: {}", event);
            }
        };
        // autoStartup is false because StateDeterminationService starts a machine itself when it
        // gets back one with no state.
        config.withConfiguration().autoStartup(false).listener(adapter);
    }

    @Override
    public void configure(StateMachineStateConfigurer<String, String> states) throws Exception {
        StateConfigurer<String, String> configurer = states.withStates();
        configurer.initial(configBean.getInitial());
        // Intermediate and end states must be distinct from the initial state and from each other
        // for the state names to map one to one.
        configBean.getIntermediates().forEach(intermediate -> configurer.state(intermediate));
        configBean.getEnds().forEach(end -> configurer.end(end));
    }

    @Override
    public void configure(StateMachineTransitionConfigurer<String, String> transitions) throws Exception {
        Iterator<StateTransitionBean> transitionIterator = configBean.getTransitions().iterator();
        while(transitionIterator.hasNext()) {
            StateTransitionBean transition = transitionIterator.next();
            log.trace("Adding evaluation: {}", transition);
            // and() returns to the transition configurer so the next transition can be chained;
            // the last transition needs no chaining. For example, with A→B and B→C, event "B"
            // moves A to B and event "C" moves B to C.
            if (transitionIterator.hasNext()) {
                transitions.withExternal().source(transition.getFrom()).target(transition.getTo()).event(transition.getTo()).and();
            } else {
                transitions.withExternal().source(transition.getFrom()).target(transition.getTo()).event(transition.getTo());
            }
        }
    }
}
