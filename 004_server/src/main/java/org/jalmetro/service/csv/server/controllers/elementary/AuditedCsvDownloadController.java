/*
 * Serves entity records as CSV text over three GET endpoints: all records, records modified after
 * a date, or records modified within a range. Each endpoint chooses an entity stream from the
 * service or its repository and hands it to streamCsv. streamCsv maps each entity to a DTO and
 * detaches it, skips the first offset rows, and writes a header from the first DTO's class before
 * the data rows. StreamHelper carries the writer and a lazily built ToStringHelper across the
 * forEach lambda, and the whole interface runs in a read-only transaction.
 */
package org.jalmetro.service.csv.server.controllers.elementary;

import jakarta.persistence.EntityManager;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.time.LocalDateTime;
import java.util.stream.Stream;

import lombok.Data;
import org.jalmetro.service.api.dtos.AuditedIdentifiable;
import org.jalmetro.service.csv.server.controllers.elementary.helper.ToStringHelper;
import org.jalmetro.service.jpa.entities.ApiEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.NonNull;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

@Transactional(readOnly = true)
public interface AuditedCsvDownloadController<DTO extends AuditedIdentifiable, T extends ApiEntity> extends CsvDownloadController<DTO, T> {

    /**
     * Shared with StreamHelper, which logs each write failure before rethrowing it.
     */
    Logger log = LoggerFactory.getLogger(AuditedCsvDownloadController.class);

    /**
     * Implementations supply the EntityManager that mapAndDetach uses to detach each entity once
     * it has been mapped.
     */
    EntityManager getEntityManager();

    /**
     * On this endpoint the header flag arrives as the camelCase parameter, while the two dated
     * endpoints name it camelCaseHeader.
     */
    @GetMapping(path = "/stream", produces = "text/event-stream")
    default void streamDtoCsv(
            @RequestParam(name="offset", required = false, defaultValue = "0") int offset,
            @RequestParam(name="camelCase", required = false, defaultValue = "true") boolean camelCaseHeader,
            HttpServletResponse response
    ) throws IOException {
        streamCsv(getDtoCsvContentStream(), response, offset, camelCaseHeader);
    }

    /**
     * Writes records whose last modified date is after the path date, ordered by creation date.
     */
    @GetMapping(path = "/stream/since/{date}", produces = "text/event-stream")
    default void streamDtoCsv(
            @PathVariable(name = "date", required = true) LocalDateTime date,
            @RequestParam(name="offset", required = false, defaultValue = "0") int offset,
            @RequestParam(name="camelCaseHeader", required = false, defaultValue = "true") boolean camelCaseHeader,
            HttpServletResponse response
    ) throws IOException {
        streamCsv(getDtoCsvContentStream(date), response, offset, camelCaseHeader);
    }

    @GetMapping(path="/stream/between/{start}/{end}", produces = "text/event-stream")
    default void streamDtoCsv(
            @PathVariable(name="start", required = true) LocalDateTime start,
            @PathVariable(name="end", required = true) LocalDateTime end,
            @RequestParam(name="offset", required = false, defaultValue = "0") int offset,
            @RequestParam(name="camelCaseHeader", required = false, defaultValue = "true") boolean camelCaseHeader,
            HttpServletResponse response
    ) throws IOException {
        streamCsv(getDtoCsvContentStream(start, end), response, offset, camelCaseHeader);
    }



    default Stream<T> getDtoCsvContentStream() {
        return getService().streamAll();
    }

    /**
     * The date must be non-null because it is passed straight into the repository query.
     */
    default Stream<T> getDtoCsvContentStream(@NonNull LocalDateTime date) {
        return getService().getRepository().streamAllByLastModifiedDateAfterOrderByCreationDate(date);
    }

    default Stream<T> getDtoCsvContentStream(@NonNull LocalDateTime start, @NonNull LocalDateTime end) {
        return getService().getRepository().streamAllByLastModifiedDateBetweenOrderByCreationDate(start, end);
    }


    /**
     * The character encoding is set before getWriter is called, because a servlet writer takes its
     * encoding at the moment it is obtained.
     */
    default void streamCsv(Stream<T> records, HttpServletResponse response, int offset, boolean camelCaseHeader) throws IOException {
        response.setCharacterEncoding("utf-8");
        final var writer = response.getWriter();
        final StreamHelper<DTO> helper = new StreamHelper<>();
        helper.setWriter(writer);
        // The try-with-resources block closes the record stream, even when a write throws partway
        // through.
        try (records) {
            // The skip comes after map, so skipped records are still mapped and detached; with
            // offset 10 over 25 records, the output is the header plus 15 rows.
            records
                    .map(this::mapAndDetach)
                    .skip(offset)
                    .forEach(r -> {
                        // The header is written once, when the first unskipped DTO arrives; an
                        // empty stream, or an offset at or past the record count, writes nothing
                        // and leaves the content type unset.
                        if (helper.getHelper() == null) {
                            // Columns are taken from the runtime class of the first DTO and are
                            // then used for every later row.
                            helper.setHelper(new ToStringHelper(r.getClass(), getDtoExcludeFieldNames(), camelCaseHeader));
                            response.setContentType("text/event-stream; charset=utf-8");
                            helper.writeHeader();
                        }
                        helper.writeObject(r);
                    });
        }
    }

    /**
     * Mapping happens while the entity is still managed, so lazy fields can be read; detaching
     * afterwards stops the persistence context from keeping every streamed entity.
     */
    default DTO mapAndDetach(T entity) {
        var dto = getCsvMappingFunction().apply(entity);
        getEntityManager().detach(entity);
        return dto;
    }

    @Data
    class StreamHelper<DTO> {
        ToStringHelper helper = null;
        Writer writer = null;

        /**
         * The IOException is rethrown unchecked because the forEach lambda that calls this method
         * cannot throw checked exceptions.
         */
        public void writeHeader() {
            try {
                this.helper.writeHeader(this.writer);
            } catch (IOException ioe) {
                log.error(ioe.getMessage(), ioe);
                throw new UncheckedIOException(ioe);
            }
        }

        /**
         * Reflection and I/O failures are wrapped in IllegalStateException, which ends the stream
         * after any rows already written.
         */
        public void writeObject(DTO d) {
            try {
                this.helper.writeObject(d, this.writer);
            } catch (IOException |IllegalAccessException ioe) {
                log.error(ioe.getMessage(), ioe);
                throw new IllegalStateException(ioe.getMessage(), ioe);
            }
        }
    }
}
