/*
 * Toggle listener bound to one EqualizerActivity; each change of the switch state goes, with that
 * activity, to the static EqualizerActivity.onSwitchToggled.
 */
package com.pelvavio.musicplayer;

import com.pelvavio.musicplayer.view.SwitchView;

final class SwitchListener implements SwitchView.OnToggleListener
{

    private final EqualizerActivity activity;

    private SwitchListener (final EqualizerActivity activity)
    {
        super ();

        this.activity = activity;
    }

    /**
     * This is the only factory, as the constructor is private.
     */
    public static SwitchView.OnToggleListener create (final EqualizerActivity activity)
    {
        return new SwitchListener (activity);
    }

    @Override
    public void onToggle (final boolean isChecked)
    {
        EqualizerActivity.onSwitchToggled (this.activity, isChecked);
    }
}
