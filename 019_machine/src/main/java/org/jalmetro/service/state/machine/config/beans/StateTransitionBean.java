/*
 * One configured transition from one state to another with its evaluation names; Lombok supplies
 * accessors and equality.
 */
package org.jalmetro.service.state.machine.config.beans;

import java.util.List;

import lombok.Data;

@Data
public class StateTransitionBean {
    private String from;
    private String to;
    private List<String> evaluations;
}
