package org.jalmetro.service.state.machine.example;

import org.jalmetro.service.state.machine.StateMachineConfiguration;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

@SpringBootApplication
@Import(StateMachineConfiguration.class)
public class StateMachineExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(StateMachineExampleApplication.class, args);
    }
}
