package net.mivorio.dev260045.app472732;

/**
 * Turns stream metadata for an item into Radio103625's track-info fields and shows dialog 2. A
 * null result or the shared empty instance yields just the item's title and blank status text.
 * Otherwise the song title is appended to the title and a five-line status block is built. Artist,
 * album and year are always blank, and the info task is cleared before showDialog(2).
 */
final class TrackMetadataCallback
implements StreamMetadataListener
{

    TrackMetadataCallback(Radio103625 radio103625, AudioItem item)
    {
        radio = radio103625;
        this.item = item;
    }

    @Override
    public final void onStreamInfoReceived(StreamMetadata streammetadata)
    {
        radio.removeDialog(3);
        Radio103625.clearTrackInfoItem(radio);
        // The empty case is detected by reference comparison with StreamMetadata.empty(), not by
        // content.
        if(streammetadata == null || streammetadata == StreamMetadata.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            String separator = System.getProperty("line.separator");
            // Example with separator \n: title Radio and song Live give Radio\n\nLive; an empty
            // song title leaves just Radio.
            if(streammetadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = item.getTitle() + separator + separator + streammetadata.getSongTitle();
            else
                radio.trackInfoTitle = item.getTitle();
            StringBuilder stringbuilder = new StringBuilder();
            String status;
            // Any nonzero online status counts as online.
            if(streammetadata.getOnlineStatus() != 0)
                status = radio.getString(R.string.metadata_status_online);
            else
                status = radio.getString(R.string.metadata_status_offline);
            stringbuilder.append(status).append(separator);
            // The current-listeners line gets two values, current and unique listeners, in that
            // order.
            stringbuilder.append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            })).append(separator);
            stringbuilder.append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streammetadata.getPeakListeners())
            })).append(separator);
            stringbuilder.append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streammetadata.getMaxListeners())
            })).append(separator);
            // The bitrate line gets no trailing separator, so the block ends without an empty last
            // line.
            stringbuilder.append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streammetadata.getBitrate())
            }));
            radio.trackInfoShoutcast = stringbuilder.toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio103625.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio103625.clearInfoTask(radio);
        radio.showDialog(2);
    }

    final AudioItem item;
    final Radio103625 radio;
}
