/*
 * Shows each pending download as a row inflated from item_downloading, with its title, a progress
 * bar and a text line, all read from the fields stored on the Track when the row is bound. The
 * adapter keeps the caller's list and reads it on every bind, so new progress appears only after
 * the caller updates the tracks and notifies the adapter. A click on a row goes to the listener,
 * read when the click happens.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvavio.musicplayer.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Pending downloads. Progress comes from the track's runtime fields: percent, downloaded bytes and
 * total bytes. A click asks to remove the row.
 */
public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.DownloadingHolder> {

    public interface OnItemListener {
        void onItemClick(Track song);
    }

    private final Context context;
    private final ArrayList<Track> tracks;
    private final Typeface boldFont;
    private final Typeface lightFont;
    private OnItemListener listener;

    public DownloadingAdapter(Context context, ArrayList<Track> tracks, Typeface boldFont, Typeface lightFont) {
        this.context = context;
        this.tracks = tracks;
        this.boldFont = boldFont;
        this.lightFont = lightFont;
    }

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    @Override
    public DownloadingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_downloading, parent, false);
        return new DownloadingHolder(view);
    }

    @Override
    public void onBindViewHolder(DownloadingHolder holder, int position) {
        final Track track = tracks.get(position);
        holder.title.setText(track.getTitle());
        holder.title.setTypeface(boldFont);
        holder.progressText.setTypeface(lightFont);
        holder.progressBar.setProgress(track.getPercent());
        // A total of zero or less means the size is not known yet, so no byte counts are shown.
        // For example, percent 50 with 1572864 of 3145728 bytes gives "50% - 1.50 MB / 3.00 MB";
        // the doubled %% prints a single percent sign.
        if (track.getTotalBytes() > 0) {
            holder.progressText.setText(String.format(Locale.US, "%d%% - %s / %s", track.getPercent(),
                    formatSize(track.getDownloadedBytes()), formatSize(track.getTotalBytes())));
        } else {
            holder.progressText.setText("Waiting...");
        }
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(track);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tracks != null ? tracks.size() : 0;
    }

    /**
     * Bytes as KB below one megabyte, MB from there on.
     */
    private static String formatSize(long bytes) {
        // For example, 512000 bytes shows as 500.0 KB; from 1048576 bytes the MB form is used, so
        // 1048576 gives 1.00 MB.
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024f);
        }
        return String.format(Locale.US, "%.2f MB", bytes / (1024f * 1024f));
    }

    static class DownloadingHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ProgressBar progressBar;
        final TextView progressText;

        DownloadingHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_download);
            progressText = (TextView) view.findViewById(R.id.tv_progress);
        }
    }
}
