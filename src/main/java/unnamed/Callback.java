package unnamed;

/**
 * A step to run once some work or a dialog choice has completed.
 */
public interface Callback {
    void onComplete();
}
