package com.pelvavio.musicplayer;

/**
 * Runnable that forwards the activity and the long songId fixed at creation to
 * DBFragmentActivity.loadSongTask.
 */
final class SongLoadTask implements Runnable
{

    private final DBFragmentActivity activity;
    private final long songId;

    private SongLoadTask (final DBFragmentActivity activity, final long songId)
    {
        super ();

        this.activity = activity;
        this.songId = songId;
    }

    public static Runnable create (final DBFragmentActivity activity, final long songId)
    {
        return new SongLoadTask (activity, songId);
    }

    @Override
    public void run ()
    {
        DBFragmentActivity.loadSongTask (this.activity, this.songId);
    }
}
