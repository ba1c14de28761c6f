package org.jalmetro.service.state.machine.services;

import java.util.Iterator;

import org.jalmetro.service.state.machine.config.beans.StateMachineConfigBean;
import org.jalmetro.service.state.machine.config.beans.StateTransitionBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.integration.json.JsonPathUtils;
import org.springframework.integration.json.JsonPropertyAccessor;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.statemachine.StateMachine;
import org.springframework.statemachine.service.DefaultStateMachineService;
import org.springframework.statemachine.service.StateMachineService;
import org.springframework.stereotype.Service;

@Service
public class StateDeterminationService {

    private static final Logger log = LoggerFactory.getLogger(StateDeterminationService.class);

    private final StateMachineService<String, String> service;

    private final StateMachineConfigBean configBean;

    public StateDeterminationService(StateMachineService<String, String> service, StateMachineConfigBean configBean) {
        this.service = service;
        this.configBean = configBean;
    }
    
    /**
     * This method retrieves the state machine for the given payload. If no state machine already exists
     * with the determined id, a new one will be created and started.
     *
     * @param payload The payload to determine the state machine for
     * @return The state machine for the payload
     */
    public StateMachine<String, String> getStateMachineForPayload(String payload) {
        return getStateMachineForId(getIdForPayload(payload));
    }

    /**
     * This method retrieves the state machine for the given id. If no state machine already exists
     * with the id, a new one will be created and started.
     *
     * @param id The id to determine the state machine for
     * @return The state machine for the id
     */
    public StateMachine<String, String> getStateMachineForId(String id) {
        // Acquiring with start=false gives a new machine a null state. Blocking on startup
        // guarantees it sits in the initial state before it is returned.
        StateMachine<String, String> machine = service.acquireStateMachine(id, false);
        // We need to start our machine
        if (machine.getState() == null) {
            machine.startReactively().block();
        }
        return machine;
    }

    /**
     * This method finds the current state for the specified id. If the state machine has no state, this method
     * will return null
     *
     * @param id The id to search for
     * @return The current state of the state machine or null
     */
    public String findStateForId(String id) {
        // The existence check stops a lookup from creating a machine. Service implementations
        // other than DefaultStateMachineService skip the check and may create and start one.
        StateMachine<String, String> machine = service instanceof DefaultStateMachineService<String, String> machines
                && !machines.hasStateMachine(id) ? null : getStateMachineForId(id);
        if (machine != null && machine.getState() != null) {
            return machine.getState().getId();
        } else {
            return null;
        }
    }

    /**
     * This method stops the state machine associated with payload
     * @param payload Payload
     */
    public void stopStateMachineForPayload(String payload) {
        stopStateMachineForId(getIdForPayload(payload));
    }

    /**
     * This method stops the state machine associated with the id
     * @param id Id
     */
    public void stopStateMachineForId(String id) {
        service.releaseStateMachine(id);
    }

    /**
     * This method determines the id for the given payload
     * @param payload The payload
     * @return The id of the payload
     */
    public String getIdForPayload(String payload) {
        // idEvaluation is SpEL run against the JSON payload. For example, "id" on {"id":"42"}
        // yields "42".
        return parseExpression(payload, configBean.getIdEvaluation(), String.class);
    }

    /**
     * This method determines the new state
     * @param msg Incoming message
     * @return Message with state changes
     */
    public Message<String> determineState(Message<String> msg) {
        return determineState(getStateMachineForPayload(msg.getPayload()), msg);
    }
    
    /**
     * The machine must already be started, because getState() is read without a null check. At
     * most one event is sent per message.
     */
    public Message<String> determineState(StateMachine<String, String> machine, Message<String> msg) {
        log.debug("Determining state for msg {}", msg);
        String oldState = machine.getState().getId();
        String payload = msg.getPayload();
        // Only transitions leaving the current state are candidates, kept in config order. The
        // first one with any true evaluation wins.
        Iterator<StateTransitionBean> appropriateTransitions = configBean.getTransitions().stream()
                .filter(candidate -> candidate.getFrom().equals(oldState)).iterator();
        StateTransitionBean matchingTransition = null;
        while (matchingTransition == null && appropriateTransitions.hasNext()) {
            StateTransitionBean transition = appropriateTransitions.next();
            for (String evaluation : transition.getEvaluations()) {
                // A null result counts as false.
                boolean evaluationTrue = Boolean.TRUE.equals(parseExpression(payload, evaluation, Boolean.class));
                if (evaluationTrue) {
                    log.trace("Evaluation {} returned TRUE for msg {}", evaluation, msg);
                    Message<String> internalStateChangeMessage =
                            MessageBuilder.withPayload(transition.getTo()).setHeader(configBean.getIdHeader(), getIdForPayload(payload)).build();
                    // The id header lets the listener log which machine changed. If the machine
                    // does not accept the event, the state stays the same and eventNotAccepted
                    // logs it.
                    machine.sendEvent(internalStateChangeMessage);
                    matchingTransition = transition;
                    break;
                } else {
                    log.trace("Evaluation {} returned FALSE for msg {}", evaluation, msg);
                }
            }
        }
        MessageBuilder<String> responseBuilder = MessageBuilder.withPayload(payload).setHeader(configBean.getIdHeader(), getIdForPayload(payload));
        String newState = machine.getState().getId();
        // A null on either side counts as no change.
        boolean stateChanged = oldState != null && newState != null && !oldState.equals(newState);
        // Either we send the state headers every time,
        // or we send them only at a change -> only if changed
        if ((stateChanged && configBean.isOnlySendAtStateChange()) || !configBean.isOnlySendAtStateChange()) {
            responseBuilder.setHeader(configBean.getPreviousStateHeader(), oldState);
            responseBuilder.setHeader(configBean.getCurrentStateHeader(), machine.getState().getId());
        }
        // Headers set above take precedence over incoming headers with the same names.
        return responseBuilder.copyHeadersIfAbsent(msg.getHeaders()).build();
    }

    <T> T parseExpression(String msg, String expression, Class<T> returnType) {
        // A new parser and context are built for every call, so each expression is parsed again
        // each time.
        ExpressionParser expressionParser = new SpelExpressionParser();
        StandardEvaluationContext context = new StandardEvaluationContext(msg);
        context.addPropertyAccessor(new JsonPropertyAccessor());
        // Exposes #jsonPath(...) to expressions, for example #jsonPath(#root, '$.id'), where the
        // root is the payload string.
        context.registerFunction("jsonPath", BeanUtils.resolveSignature("evaluate", JsonPathUtils.class));
        return expressionParser.parseExpression(expression).getValue(context, returnType);
    }
}
