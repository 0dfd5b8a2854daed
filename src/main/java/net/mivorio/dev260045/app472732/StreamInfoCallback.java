/*
 * Turns stream metadata for one AudioItem into the track-info fields of a Radio103638 and shows
 * dialog 2, after removing dialog 3 and clearing pendingTrackItem. With usable metadata, the song
 * title is added under the item title, and the shoutcast text lists online status, listener counts
 * and bitrate from string resources. Otherwise only the item title is used and the shoutcast text
 * is empty. Artist, album and year are always emptied, the scroll offset is reset, and
 * trackInfoTask is cleared before the dialog appears.
 */
package net.mivorio.dev260045.app472732;

// Referenced classes of package net.mivorio.dev260045.app472732:
//            StreamMetadataListener, Radio103638, AudioItem, StreamMetadata

final class StreamInfoCallback
    implements StreamMetadataListener
{

    StreamInfoCallback(Radio103638 radio103638, AudioItem item)
    {
        radio = radio103638;
        this.item = item;
    }

    @Override
    public final void onStreamInfoReceived(StreamMetadata streammetadata)
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        // StreamMetadata.empty() is compared by reference, so only that exact object counts as no
        // data.
        if(streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            String title;
            if(streammetadata.getSongTitle().length() > 0)
            {
                Object titleArgs[] = new Object[3];
                titleArgs[0] = item.getTitle();
                titleArgs[1] = lineSeparator;
                titleArgs[2] = streammetadata.getSongTitle();
                // %2$s appears twice, so the result is the item title, two line separators, then
                // the song title; "Station" and "Song" with "\n" give "Station\n\nSong".
                title = String.format("%1$s%2$s%2$s%3$s", titleArgs);
            } else
            {
                title = item.getTitle();
            }
            radio.trackInfoTitle = title;
            String status;
            // Any non-zero online status counts as online.
            if(streammetadata.getOnlineStatus() != 0)
                status = radio.getString(R.string.metadata_status_online);
            else
                status = radio.getString(R.string.metadata_status_offline);
            radio.trackInfoShoutcast = (new StringBuilder()).append(status).append(lineSeparator)
                .append(radio.getString(R.string.metadata_current_listeners, Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners()))).append(lineSeparator)
                .append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streammetadata.getPeakListeners()))).append(lineSeparator)
                .append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(streammetadata.getMaxListeners()))).append(lineSeparator)
                .append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(streammetadata.getBitrate()))).toString();
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

    final Radio103638 radio;
    final AudioItem item;
}
