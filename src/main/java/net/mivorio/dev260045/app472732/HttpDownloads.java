/*
 * Holds no state. openConnection rejects error statuses, isUnacceptableContentType screens a
 * connected response against a list of types, and writeToFile streams the body to disk while
 * watching the task's cancel flag.
 */
package net.mivorio.dev260045.app472732;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/** The HTTP side of FileDownloader: open a connection, check its content type, fetch the body. */
final class HttpDownloads
{
  /** A progress broadcast is sent at most once per this many bytes, and once at the end. */
  private static final int PROGRESS_STEP = 64 * 1024;

  private HttpDownloads()
  {
  }

  /**
   * Opens and connects a GET request. An HTTP error status throws FileNotFoundException (404) or
   * IOException, so no error page is ever saved.
   */
  static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectTimeoutMs, int readTimeoutMs) throws IOException
  {
    HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
    conn.setConnectTimeout(connectTimeoutMs);
    conn.setReadTimeout(readTimeoutMs);
    if (accept != null)
      conn.setRequestProperty("Accept", accept);
    if (userAgent != null)
      conn.setRequestProperty("User-Agent", userAgent);
    // getResponseCode sends the request and waits for the status, so the timeouts and headers must
    // be set before it.
    int status = conn.getResponseCode();
    // Any status of 400 or more fails; for example, 503 gives IOException "HTTP 503 for " plus the
    // url.
    if (status >= 400)
    {
      conn.disconnect();
      if (status == HttpURLConnection.HTTP_NOT_FOUND)
        throw new FileNotFoundException(url);
      throw new IOException("HTTP " + status + " for " + url);
    }
    return conn;
  }

  /** True when the response's content type starts with one of the given types. */
  static boolean isUnacceptableContentType(HttpURLConnection conn, Collection<String> unacceptableMimeTypes)
  {
    String contentType = conn.getContentType();
    if (contentType == null)
      return false;
    // Both sides are lower-cased with Locale.US, so "Text/HTML; charset=utf-8" matches an entry
    // "text/html"; the prefix match also ignores parameters.
    contentType = contentType.toLowerCase(Locale.US);
    for (String type : unacceptableMimeTypes)
      if (contentType.startsWith(type.toLowerCase(Locale.US)))
        return true;
    return false;
  }

  /**
   * Copies the response body into file, reporting progress to task. A cancelled or failed copy
   * deletes the partial file, so it is never taken for a finished download.
   */
  static void writeToFile(HttpURLConnection conn, File file, DownloadTask task) throws IOException
  {
    // This is -1 when the length is unknown, and that -1 is passed on as the total.
    long total = conn.getContentLength();
    long done = 0;
    long reported = 0;
    boolean complete = false;
    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file))
    {
      byte[] buffer = new byte[8192];
      int n;
      // The flag is checked before each read, so a cancel stops the copy after at most one more
      // buffer.
      while (!task.cancelled && (n = in.read(buffer)) != -1)
      {
        out.write(buffer, 0, n);
        done += n;
        // With full 8192-byte reads, this fires every eighth read, at 65536, 131072 and so on.
        if (done - reported >= PROGRESS_STEP)
        {
          task.onProgress(done, total);
          reported = done;
        }
      }
      complete = !task.cancelled;
    }
    finally
    {
      conn.disconnect();
      // Runs after both streams are closed; an exception during the copy leaves complete false, so
      // the partial file goes.
      if (!complete)
        file.delete();
    }
    // The final report goes out only for a finished copy, even when the last step was under
    // PROGRESS_STEP.
    if (complete)
      task.onProgress(done, total);
  }
}
