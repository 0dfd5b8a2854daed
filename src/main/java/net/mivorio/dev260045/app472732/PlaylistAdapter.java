/*
 * Feeds a track list from a Playlist held by reference. getCount and getItem read the playlist
 * live, and getView fills a recycled or newly inflated row from the item at its position.
 * setPlaylist swaps the reference and asks the list to redraw, so a new current index shows once
 * it is called.
 */
package net.mivorio.dev260045.app472732;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a screen's track list. Each row is the layout the screen names, holding a TextView
 * android:id/text1 for the title (the URI when there is none), shown in bold on the playlist's
 * current track, and a TextView android:id/text2 for the description.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    /** Shows another playlist, or a new state of this one. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public int getCount() {
        // A null playlist reads as zero rows.
        return (playlist == null) ? 0 : playlist.size();
    }

    public AudioItem getItem(int position) {
        return (playlist == null) ? null : playlist.getItem(position);
    }

    public long getItemId(int position) {
        // The id is the position itself, so ids change when tracks move.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one; inflating with attachToRoot false
        // applies the parent's layout params without adding the row to the parent.
        View row = (convertView != null) ? convertView : inflater.inflate(rowLayoutId, parent, false);
        AudioItem item = getItem(position);
        String title = item.getTitle();
        TextView titleView = (TextView) row.findViewById(android.R.id.text1);
        titleView.setText((title == null || title.length() == 0) ? item.getUri() : title);
        // The typeface is set on every bind, both ways, because a recycled row may still be bold
        // from an earlier position.
        titleView.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
        return row;
    }
}
