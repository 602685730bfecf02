package unnamed;

/**
 * Constants shared by the classes that implement it: the search provider codes.
 */
public interface Constants {
    // Providers DataManager creates, in order: "S1" is Mp3pnProvider, "S2" TubidyProvider.
    String[] PROVIDER_CODES = {"S1", "S2"};
    // Sources the search button cycles through, in order.
    String[] SEARCH_SOURCE = {"S1", "S2"};
}
