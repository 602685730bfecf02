/*
 * Binds suggestion strings to inflated rows. The caller's list goes to ArrayAdapter and is also
 * kept in a field for the filter. Each row gets the given typeface and a click handler that
 * reports its text to the optional listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.pelvavio.musicplayer.R;

import java.util.ArrayList;

/**
 * Drop-down rows of the search field. The server already matched the typed text, so the filter
 * keeps the whole list; a click on a row reports its suggestion.
 */
public class SuggestionAdapter extends ArrayAdapter<String> {

    public interface OnSuggestionClickListener {
        void onSuggestionClick(String suggestion);
    }

    private final int layoutRes;
    private final Typeface typeface;
    private final ArrayList<String> suggestions;
    /**
     * Stays null until set. Clicks made before then do nothing.
     */
    private OnSuggestionClickListener listener;

    public SuggestionAdapter(Context context, int layoutRes, Typeface typeface, ArrayList<String> suggestions) {
        super(context, layoutRes, suggestions);
        this.layoutRes = layoutRes;
        this.typeface = typeface;
        this.suggestions = suggestions;
    }

    public void setOnSuggestionClickListener(OnSuggestionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the text, typeface and click handler are all set again below for
        // the new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        // Final so the lambda reports the text bound here, not the text of a later reuse.
        final String suggestion = getItem(position);
        // The layout given to the constructor must contain this id, or setText throws a
        // NullPointerException.
        TextView text = (TextView) convertView.findViewById(R.id.tv_suggestion);
        text.setText(suggestion);
        text.setTypeface(typeface);
        convertView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onSuggestionClick(suggestion);
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The constraint is ignored. Typing "ab" with 5 suggestions still yields all 5,
                // count 5.
                results.values = suggestions;
                results.count = suggestions.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Redraws only. results.values is never read, because the adapter already shows
                // the shared list.
                notifyDataSetChanged();
            }
        };
    }
}
