/*
 * Event metadata holding one mutable messageChainId; Lombok generates the builder used to create
 * it.
 */
package org.jalmetro.service.event.metadata;

import java.util.UUID;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Builder
@ToString
public class EventMetaData {

    @Getter
    @Setter
    private UUID messageChainId;
}
