/*
 * Implementers supply an entity service and a DTO mapper; a GET on /csv then reads one page
 * through the service, maps each entity to a DTO and streams the page as CSV. The write goes
 * through ToStringHelper in two calls on the same writer, header first and then rows. Each default
 * method can be overridden to change the mapping, the excluded columns or how the page is fetched.
 */
package org.jalmetro.service.csv.server.controllers.elementary;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;
import java.util.function.Function;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.csv.server.controllers.elementary.helper.ToStringHelper;
import org.jalmetro.service.jpa.entities.ApiEntity;
import org.jalmetro.service.jpa.services.FullApiService;
import org.jalmetro.service.mappers.elementary.DTOMapper;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * CSV download of a page of DTOs: one column a DTO field (sorted by name), a header row first
 */
public interface CsvDownloadController<DTO extends Identifiable, T extends ApiEntity> {

    FullApiService<T> getService();

    DTOMapper<T, DTO> getMapper();

    /**
     * Defaults to the mapper's mapToDTO; override to build different DTOs for the CSV only.
     */
    default Function<T, DTO> getCsvMappingFunction() {
        return getMapper()::mapToDTO;
    }

    /**
     * Field names the helper leaves out of the columns; none are left out by default.
     */
    default List<String> getDtoExcludeFieldNames() {
        return List.of();
    }

    /**
     * Only the requested page's content is written, never the whole table.
     */
    default List<DTO> getDtoCsvContent(Pageable page) {
        return getService().findAll(page).map(getCsvMappingFunction()).getContent();
    }

    @GetMapping(path = "/csv", produces = "text/csv")
    default void downloadDtoCsv(
            Pageable page,
            @RequestParam(name = "camelCase", required = false, defaultValue = "true") boolean camelCaseHeader,
            HttpServletResponse response
    ) throws IOException {
        // The charset goes into the content type before any writing, because the writer's encoding
        // is fixed once it is first obtained.
        List<DTO> content = getDtoCsvContent(page);
        response.setContentType("text/csv; charset=utf-8");
        // An empty page yields a response with only the content type and no header row, since the
        // columns come from a DTO's class.
        if (!content.isEmpty()) {
            // Columns come from the runtime class of the first DTO; camelCase=false is passed
            // through to the helper for the header form.
            ToStringHelper helper = new ToStringHelper(content.get(0).getClass(), getDtoExcludeFieldNames(), camelCaseHeader);
            helper.writeHeader(response.getWriter());
            helper.writeObjects(content, response.getWriter());
        }
    }
}
