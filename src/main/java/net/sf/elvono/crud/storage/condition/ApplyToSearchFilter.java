package net.sf.elvono.crud.storage.condition;

/**
 * Callback that an AdditionnalFilter uses instead of its own bean-to-condition building; it edits
 * the given SearchFilter directly.
 */
public interface ApplyToSearchFilter {

    /**
     * This method will be invoked by the {@link AdditionnalFilter}
     * @param filter {@link AdditionnalFilter} containing the extra info about the current filter
     * @param searchFilter {@link SearchFilter} the current filter
     * @param entity the entity passed to check if the filter must be applied
     *
     * @throws Exception
     */
    public void applyToSearchFilter(AdditionnalFilter filter, SearchFilter<?> searchFilter, Object entity) throws Exception;
}
