package com.pelvavio.musicplayer;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.SeekBar;

import com.pelvavio.musicplayer.view.SwitchView;

import unnamed.AppPrefs;
import unnamed.MusicLibrary;
import unnamed.SeekBarHelper;

/**
 * Turns the audio effects on or off and sets the bass boost strength (0-100). Both are stored in
 * AppPrefs, which MusicService reads for each new track, and applied at once to the effects of the
 * track that is playing.
 */
public class EqualizerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.title_equalizer);
        actionBar.setDisplayHomeAsUpEnabled(true);

        SwitchView equalizerSwitch = (SwitchView) findViewById(R.id.switch_equalizer);
        equalizerSwitch.setChecked(AppPrefs.isEqualizerEnabled(this));
        equalizerSwitch.setOnToggleListener(SwitchListener.create(this));

        SeekBar bassSeek = (SeekBar) findViewById(R.id.seek_bass);
        bassSeek.setProgress(AppPrefs.getBassBoost(this));
        SeekBarHelper.bind(bassSeek, SeekListener.create(this));
    }

    static void onSwitchToggled(EqualizerActivity activity, boolean isChecked) {
        AppPrefs.setEqualizerEnabled(activity, isChecked);
        MusicLibrary library = MusicLibrary.getInstance();
        // MusicService enables all three effects together with the same flag.
        if (library.getEqualizer() != null) library.getEqualizer().setEnabled(isChecked);
        if (library.getBassBoost() != null) library.getBassBoost().setEnabled(isChecked);
        if (library.getVirtualizer() != null) library.getVirtualizer().setEnabled(isChecked);
    }

    static void onSeekChanged(EqualizerActivity activity, int position) {
        AppPrefs.setBassBoost(activity, (short) position);
        // Scaled by 10 into the 0-1000 strength range, as MusicService does.
        if (MusicLibrary.getInstance().getBassBoost() != null) {
            MusicLibrary.getInstance().getBassBoost().setStrength((short) (position * 10));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
