package org.jalmetro.service.pageable;

import java.util.Iterator;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.util.CollectionUtils;

/**
 * Iterator over paged results, fetching page after page until an empty page ends the iteration
 *
 * @param <T> type of the elements in the pages
 */
public class PagedIterator<T> implements Iterator<T> {

    private static final Logger log = LoggerFactory.getLogger(PagedIterator.class);

    /**
     * Null marks the end of iteration. Once set, hasNext always returns false and next always
     * throws, so the iterator cannot be restarted. Passing a null pageable gives an iterator that
     * is already finished.
     */
    public final static Pageable PAGEABLE_FINISHED = null;

    private final Function<Pageable, Page<T>> findPaged;

    private Pageable pageable;

    private Page<T> currentPage;
    private Iterator<T> currentPageIterator;

    public PagedIterator(Function<Pageable, Page<T>> findPaged, Pageable pageable) {

        this.findPaged = findPaged;
        this.pageable = pageable;
    }

    @Override
    public boolean hasNext() {

        // If there is no pageable, iterator inactive
        if (pageable == PAGEABLE_FINISHED) {
            log.debug("No pageable, iterator already used once");
            return false;
        }

        // If there is a page in memory ...
        if (currentPage != null && currentPageIterator != null) {

            if (currentPageIterator.hasNext()) {
                log.trace("Current page hasNext");
                return true;
            } else {
                // no next element, setting next page for the next hasNext
                log.trace("Current page {} has no next, selecting next page {}", pageable.getPageNumber(), pageable.getPageNumber() + 1);
                // The page number moves forward only after the current page is used up. The
                // recursive call then fetches that page, so each call recurses at most one level.
                pageable = pageable.next();
                // removing page and iterator for next call
                currentPage = null;
                currentPageIterator = null;
                // Calling recursively to load the next page into memory
                return this.hasNext();
            }

        } else {
            // If there isn't a page in memory, trying to get new page
            log.debug("Fetching page {}, requesting {} items", pageable.getPageNumber(), pageable.getPageSize());
            Page<T> newPage = findPaged.apply(pageable);
            // Only an empty page ends iteration; total page counts are not checked. findPaged must
            // not return null here.
            if (CollectionUtils.isEmpty(newPage.getContent())) {
                // No content found in page, marking pageable as ended
                log.trace("No content found in page, marking pageable as ended");
                pageable = PAGEABLE_FINISHED;
                return false;
            } else {
                log.trace("Found page number {} of {} pages with {} elements ", newPage.getPageable().getPageNumber(),
                        newPage.getTotalPages(), newPage.getNumberOfElements());
                currentPage = newPage;
                currentPageIterator = currentPage.getContent().iterator();
                return true;
            }
        }
    }

    @Override
    public T next() {
        // If there is no pageable, iterator was used and it's completed
        if (pageable == PAGEABLE_FINISHED) {
            throw new IllegalStateException("Next called without checking hasNext(). Iterator already used once and ended.");
        }
        // If there is no currentPage, it means that nothing is actually initialized
        if (currentPage == null || currentPageIterator == null) {
            // next never fetches a page itself. Call hasNext first after each page boundary, or
            // the inner iterator throws.
            throw new IllegalStateException("Next called without checking hasNext(). No pages fetched yet.");
        }

        // else let's do normal stuff, just let the iterator get the next element
        return currentPageIterator.next();
    }
}
