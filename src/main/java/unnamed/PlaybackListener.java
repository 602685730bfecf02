package unnamed;

/**
 * Player transport controls; repeat mode is an int code and shuffle a flag.
 */
public interface PlaybackListener {
    void next();
    void previous();
    void play();
    void pause();
    void stop();
    void setRepeatMode(int mode);
    void setShuffle(boolean shuffle);
}
