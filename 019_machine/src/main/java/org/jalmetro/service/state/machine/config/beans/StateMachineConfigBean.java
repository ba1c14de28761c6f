/*
 * Holds the state machine definition and the header settings, with accessors generated by Lombok
 * @Data.
 */
package org.jalmetro.service.state.machine.config.beans;

import java.util.List;

import lombok.Data;

@Data
public class StateMachineConfigBean {
    private String initial;
    private List<String> intermediates;
    private List<String> ends;
    private List<StateTransitionBean> transitions;
    /**
     * SpEL expression evaluated on the JSON payload to yield the machine id.
     */
    private String idEvaluation;
    private String idHeader;
    private String previousStateHeader = "previousState";
    private String currentStateHeader = "currentState";
    /**
     * When true, state headers appear only on replies where the state changed.
     */
    private boolean onlySendAtStateChange = true;
}
