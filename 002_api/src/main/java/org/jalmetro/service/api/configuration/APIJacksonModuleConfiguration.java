/*
 * Declares three Jackson Module beans, for Spring Data Page, Sort and java.time values; Spring
 * Boot registers Module beans with its auto-configured ObjectMapper.
 */
package org.jalmetro.service.api.configuration;

import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import org.springframework.cloud.openfeign.support.PageJacksonModule;
import org.springframework.cloud.openfeign.support.SortJacksonModule;
import org.springframework.context.annotation.Bean;

public class APIJacksonModuleConfiguration {

    /**
     * Page is an interface, so reading a Page back from JSON needs this module.
     */
    @Bean
    public Module getPageJacksonModule() {
        return new PageJacksonModule();
    }

    @Bean
    public Module getSortJacksonModule() {
        return new SortJacksonModule();
    }

    @Bean
    public Module getTimeModule() {
        return new JavaTimeModule();
    }
}
