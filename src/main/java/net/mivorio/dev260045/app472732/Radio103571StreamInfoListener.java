/*
 * Callback for a stream metadata lookup. It closes progress dialog 3, builds the track info title
 * and the server status text from the metadata, blanks the other fields and opens dialog 2. It
 * also resets the pending item, the task reference and the dialog's scroll offset.
 */
package net.mivorio.dev260045.app472732;

/**
 * Shows dialog 2 for a stream with the server status in trackInfoShoutcast; artist, album and year are
 * always cleared.
 */
final class Radio103571StreamInfoListener
  implements StreamMetadataListener
{
  Radio103571StreamInfoListener(Radio103571 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onStreamInfoReceived(StreamMetadata metadata)
  {
    radio.removeDialog(3);
    // The pending item is cleared because the lookup has now answered.
    radio.trackInfoItem = null;
    // Null metadata, or the shared empty instance (compared by identity), gives the bare title and
    // no status.
    if (metadata != null && metadata != StreamMetadata.empty())
    {
      String separator = System.getProperty("line.separator");
      // A song title goes below the item title after a blank line: "Station", two separators,
      // "Song".
      if (metadata.getSongTitle().length() > 0)
        radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(metadata.getSongTitle()).toString();
      else
        radio.trackInfoTitle = item.getTitle();
      StringBuilder builder = new StringBuilder();
      String status;
      String statusLine;
      String currentListeners;
      String upToCurrent;
      String peakListeners;
      // Any non-zero status counts as online.
      if (metadata.getOnlineStatus() != 0)
        status = radio.getString(R.string.metadata_status_online);
      else
        status = radio.getString(R.string.metadata_status_offline);
      statusLine = builder.append(status).append(separator).toString();
      // The current_listeners format gets two arguments, current listeners then unique listeners,
      // for example 12 and 9.
      currentListeners = radio.getString(R.string.metadata_current_listeners, new Object[] {
          Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
      });
      upToCurrent = (new StringBuilder()).append(statusLine).append(currentListeners).append(separator).toString();
      peakListeners = radio.getString(R.string.metadata_peak_listeners, new Object[] {
          Integer.valueOf(metadata.getPeakListeners())
      });
      Object maxArgs[] = new Object[1];
      maxArgs[0] = Integer.valueOf(metadata.getMaxListeners());
      String maxListeners = radio.getString(R.string.metadata_max_listeners, maxArgs);
      // Result is five lines: status, current and unique listeners, peak, max and bitrate, with no
      // trailing separator.
      radio.trackInfoShoutcast = (new StringBuilder()).append(upToCurrent).append(peakListeners).append(separator).append(maxListeners).append(separator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
          Integer.valueOf(metadata.getBitrate())
      })).toString();
    } else
    {
      // The status is emptied here, so text from an earlier lookup is not shown.
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    }
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();
    // An offset of 0 makes the dialog start at the top rather than at a saved position.
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    // The task reference is cleared before showDialog, marking the lookup as finished.
    radio.trackInfoTask = null;
    radio.showDialog(2);
  }

  final Radio103571 radio;
  final AudioItem item;
}
