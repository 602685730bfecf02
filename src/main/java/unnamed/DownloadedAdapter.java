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
 * Downloaded songs (My Music): a click plays, a long click opens the options.
 */
public class DownloadedAdapter extends RecyclerView.Adapter<DownloadedAdapter.SongHolder> {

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
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_downloaded, parent, false);
        return new SongHolder(view);
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        final Track track = tracks.get(position);
        holder.title.setText(track.getTitle());
        holder.title.setTypeface(boldFont);
        holder.artist.setText(track.getArtist());
        holder.artist.setTypeface(lightFont);
        if (!TextUtils.isEmpty(track.getArtwork())) {
            ImageLoader.load(context, holder.artwork, track.getArtwork(), R.drawable.ic_rect_music_default);
        } else {
            holder.artwork.setImageResource(R.drawable.ic_rect_music_default);
        }
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(track);
            }
        });
        holder.itemView.setOnLongClickListener(view -> {
            if (listener != null) {
                listener.onItemLongClick(track);
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return tracks != null ? tracks.size() : 0;
    }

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
    }
}
