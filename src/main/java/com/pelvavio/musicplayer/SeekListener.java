/*
 * Seek-change listener bound to one EqualizerActivity; each reported position goes, with that
 * activity, to the static EqualizerActivity.onSeekChanged, and no range check is made here.
 */
package com.pelvavio.musicplayer;

import unnamed.SeekBarHelper;

final class SeekListener implements SeekBarHelper.OnSeekChangeListener
{

    private final EqualizerActivity activity;

    private SeekListener (final EqualizerActivity activity)
    {
        super ();

        this.activity = activity;
    }

    public static SeekBarHelper.OnSeekChangeListener create (final EqualizerActivity activity)
    {
        return new SeekListener (activity);
    }

    @Override
    public void onSeekChanged (final int position)
    {
        EqualizerActivity.onSeekChanged (this.activity, position);
    }
}
