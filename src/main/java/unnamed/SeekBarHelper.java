/*
 * Turns a SeekBar's three-method listener into a one-method callback. bind installs a fresh helper
 * on the bar, and that helper forwards only progress changes, ignoring touch start and stop.
 */
package unnamed;

import android.widget.SeekBar;

/**
 * Passes the positions a user picks on a SeekBar to an OnSeekChangeListener.
 */
public class SeekBarHelper implements SeekBar.OnSeekBarChangeListener {
    private final OnSeekChangeListener listener;

    public static void bind(SeekBar seekBar, OnSeekChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(new SeekBarHelper(listener));
    }

    private SeekBarHelper(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false and is dropped, so moving the bar in
        // code does not echo back.
        if (fromUser) listener.onSeekChanged(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface OnSeekChangeListener {
        void onSeekChanged(int position);
    }
}
