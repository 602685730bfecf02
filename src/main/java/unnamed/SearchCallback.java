package unnamed;

/**
 * Search view events: opened, query text changed, query submitted, closed.
 */
public interface SearchCallback {
    void onSearchOpen();
    void onQueryChange(String query);
    void onSearchClose();
    void onQuerySubmit(String query);
}
