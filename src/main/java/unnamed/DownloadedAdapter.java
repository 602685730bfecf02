/*
 * Binds the downloaded-track list to rows inflated from item_downloaded, reusing
 * TrackAdapter.SongHolder to fill each row with the track and the two typefaces. The adapter keeps
 * the list it was given and reads it on every bind and count, so changes to that list appear once
 * the caller notifies the adapter; a null list shows no rows. Click and long-click handlers are
 * set again on each bind and read the listener field when they fire, so a listener set later still
 * gets the events.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvavio.musicplayer.R;

import java.util.ArrayList;

/**
 * Downloaded songs (My Music): a click plays, a long click opens the options.
 */
public class DownloadedAdapter extends RecyclerView.Adapter<TrackAdapter.SongHolder> {

    public interface OnItemActionListener {
        void onItemClick(Track track);

        void onItemLongClick(Track track);
    }

    private final Context context;
    private final ArrayList<Track> tracks;
    private final Typeface boldFont;
    private final Typeface lightFont;
    private OnItemActionListener listener;

    public DownloadedAdapter(Context context, ArrayList<Track> tracks, Typeface boldFont, Typeface lightFont) {
        this.context = context;
        this.tracks = tracks;
        this.boldFont = boldFont;
        this.lightFont = lightFont;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public TrackAdapter.SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_downloaded, parent, false);
        return new TrackAdapter.SongHolder(view);
    }

    @Override
    public void onBindViewHolder(TrackAdapter.SongHolder holder, int position) {
        final Track track = tracks.get(position);
        holder.bind(context, track, boldFont, lightFont);
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(track);
            }
        });
        holder.itemView.setOnLongClickListener(view -> {
            if (listener != null) {
                listener.onItemLongClick(track);
            }
            // Returning true consumes the long press, so a normal click does not also fire when
            // the finger lifts.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return tracks != null ? tracks.size() : 0;
    }
}
