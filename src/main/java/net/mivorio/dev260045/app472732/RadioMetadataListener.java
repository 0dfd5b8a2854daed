/*
 * Turns stream metadata fetched for one item into the text of Radio103536's track-info dialog. It
 * closes dialog 3 and the refresh indicator, then builds a title and a status block from the
 * metadata. It clears the fields that metadata cannot fill, then opens dialog 2.
 */
package net.mivorio.dev260045.app472732;

final class RadioMetadataListener
    implements StreamMetadataListener
{

    final AudioItem item;
    final Radio103536 radio;

    RadioMetadataListener(Radio103536 radio, AudioItem item)
    {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfoReceived(StreamMetadata streammetadata)
    {
        radio.removeDialog(3);
        radio.hideRefreshProgress();
        // A null result and the shared empty instance, matched by identity, both give the item
        // title alone and no status text.
        if(streammetadata == null || streammetadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String s = System.getProperty("line.separator");
            // A non-empty song title goes below the item title after a blank line: "Station" and
            // "Song" become "Station", an empty line, then "Song".
            if(streammetadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // Five lines joined by the platform separator: an online status of 0 reads offline and
            // anything else online, then current and unique listeners, peak, max and bitrate, each
            // formatted through a string resource.
            radio.trackInfoShoutcast = (new StringBuilder()).append(streammetadata.getOnlineStatus() == 0 ? radio.getString(R.string.metadata_status_offline) : radio.getString(R.string.metadata_status_online)).append(s).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
            Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
        })).append(s).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
            Integer.valueOf(streammetadata.getPeakListeners())
        })).append(s).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
            Integer.valueOf(streammetadata.getMaxListeners())
        })).append(s).append(radio.getString(R.string.metadata_bitrate, new Object[] {
            Integer.valueOf(streammetadata.getBitrate())
        })).toString();
        }
        // Metadata supplies no artist, album or year, so these are cleared; the description shows
        // the item's URI.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getUri();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        Radio103536.resetTrackInfo(radio);
        radio.showDialog(2);
    }
}
