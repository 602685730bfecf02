package com.pelvavio.musicplayer;

/**
 * Runnable that forwards the activity and the long value fixed at creation to
 * DBFragmentActivity.loadSongTask.
 */
final class SongLoadTask implements Runnable
{

    private final DBFragmentActivity activity;
    private final long value;

    private SongLoadTask (final DBFragmentActivity activity, final long value)
    {
        super ();

        this.activity = activity;
        this.value = value;
    }

    public static Runnable create (final DBFragmentActivity activity, final long value)
    {
        return new SongLoadTask (activity, value);
    }

    @Override
    public void run ()
    {
        DBFragmentActivity.loadSongTask (this.activity, this.value);
    }
}
