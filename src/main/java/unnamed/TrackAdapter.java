/*
 * Adapter for a RecyclerView of tracks. onCreateViewHolder inflates a row into a TrackHolder.
 * onBindViewHolder fills title, artist and artwork through the inherited SongHolder.bind, then the
 * duration, and wires the row and its download button to the optional listener. The split lets
 * SongHolder's fields and binding serve other lists, while TrackHolder adds the duration and
 * download views.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavio.musicplayer.R;

import java.util.ArrayList;

/**
 * Search results: a row click plays the track, the download button downloads it.
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackHolder> {

    public interface OnTrackListener {
        void onTrackClick(Track track);

        void onDownloadClick(Track track);
    }

    private final Context context;
    /**
     * May be null, which getItemCount treats as no rows.
     */
    private final ArrayList<Track> tracks;
    private final Typeface boldFont;
    private final Typeface lightFont;
    /**
     * Optional. Row and download clicks do nothing while it is null.
     */
    private OnTrackListener listener;

    public TrackAdapter(Context context, ArrayList<Track> tracks, Typeface boldFont, Typeface lightFont) {
        this.context = context;
        this.tracks = tracks;
        this.boldFont = boldFont;
        this.lightFont = lightFont;
    }

    public void setOnTrackListener(OnTrackListener listener) {
        this.listener = listener;
    }

    @Override
    public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params, while
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_track, parent, false);
        return new TrackHolder(view);
    }

    @Override
    public void onBindViewHolder(TrackHolder holder, int position) {
        // Both lambdas capture this track. Holders are reused, so each bind replaces the previous
        // listeners with ones for the new position.
        final Track track = tracks.get(position);
        holder.bind(context, track, boldFont, lightFont);
        holder.duration.setText(track.getDurationStr());
        holder.duration.setTypeface(lightFont);
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onTrackClick(track);
            }
        });
        holder.download.setOnClickListener(view -> {
            if (listener != null) {
                listener.onDownloadClick(track);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields 0, so onBindViewHolder is never reached for it.
        return tracks != null ? tracks.size() : 0;
    }

    /** A song row's artwork, title and artist, as search results and My Music show them. */
    static class SongHolder extends RecyclerView.ViewHolder {
        final ImageView artwork;
        final TextView title;
        final TextView artist;

        SongHolder(View view) {
            super(view);
            artwork = (ImageView) view.findViewById(R.id.img_track);
            title = (TextView) view.findViewById(R.id.tv_title);
            artist = (TextView) view.findViewById(R.id.tv_artist);
        }

        void bind(Context context, Track track, Typeface boldFont, Typeface lightFont) {
            title.setText(track.getTitle());
            title.setTypeface(boldFont);
            artist.setText(track.getArtist());
            artist.setTypeface(lightFont);
            // A null or empty artwork URL skips the loader. Setting the default image explicitly
            // also clears artwork left by a recycled row.
            if (!TextUtils.isEmpty(track.getArtwork())) {
                ImageLoader.load(context, artwork, track.getArtwork(), R.drawable.ic_rect_music_default);
            } else {
                artwork.setImageResource(R.drawable.ic_rect_music_default);
            }
        }
    }

    static class TrackHolder extends SongHolder {
        final TextView duration;
        final View download;

        TrackHolder(View view) {
            super(view);
            duration = (TextView) view.findViewById(R.id.tv_duration);
            // Kept as a plain View because only its click is used.
            download = view.findViewById(R.id.btn_download);
        }
    }
}
