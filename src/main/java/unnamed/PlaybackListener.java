package unnamed;

/**
 * The player service's broadcasts as the screen receives them: playing or not, loading, stopped,
 * the position in ms, a status change, and next after an error.
 */
public interface PlaybackListener {
    void next();
    void onStatusChanged();
    void onStopped();
    void onLoadingStarted();
    void onLoadingFinished();
    void onPositionChanged(int position);
    void onPlayingChanged(boolean playing);
}
