/*
 * Ties one running download to its FileDownloader, carrying the URL so each progress call is
 * forwarded with it.
 */
package net.mivorio.dev260045.app472732;

/**
 * The download FileDownloader is running: HttpDownloads.writeToFile stops once cancelled is set
 * and reports its progress here.
 */
final class DownloadTask
{
  private final FileDownloader downloader;
  private final String url;
  /**
   * Volatile so that a cancel set on another thread is seen by the copy loop.
   */
  volatile boolean cancelled;

  DownloadTask(FileDownloader downloader, String url)
  {
    this.downloader = downloader;
    this.url = url;
  }

  void onProgress(long bytesTransferred, long totalBytes)
  {
    this.downloader.broadcastProgress(this.url, bytesTransferred, totalBytes);
  }
}
