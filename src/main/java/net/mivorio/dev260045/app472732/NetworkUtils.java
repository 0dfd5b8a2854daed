package net.mivorio.dev260045.app472732;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * NetworkUtils wraps ConnectivityManager API details to provide a less verbose
 * (and simplified) Static interface to determine basic connection information.
 */
public final class NetworkUtils {

    /**
     * isUrlReachable sends a HEAD request to the url and reports whether
     * it answered with HTTP 200.
     *
     * @param url of interest.
     * @return whether that url can be requested.
     */
    public static boolean isUrlReachable(String url) {
        // Null, empty or unparsable input returns false without any request.
        boolean isValid = false;
        if (url != null && url.length() > 0) {

            try {
                // This opens a network connection and blocks, so it must not run on Android's main
                // thread.
                HttpURLConnection connection = (HttpURLConnection) new URI(url).toURL()
                        .openConnection();
                try {
                    connection.setRequestMethod("HEAD");
                    isValid = (HttpURLConnection.HTTP_OK == connection.getResponseCode());
                } finally {
                    // Runs even when getResponseCode throws, so the connection is always closed.
                    // Redirect or error codes count as unreachable.
                    connection.disconnect();
                }
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            } catch (MalformedURLException e2) {
                e2.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException | ClassCastException e3) {
                e3.printStackTrace();
            }
        }
        return isValid;
    }

    /**
     * Returns true when the device's active network is connected; false
     * otherwise.
     *
     * @param context the caller's context
     * @return boolean indicating connection status
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);

        boolean isConnected;

        if (networkInfo == null || networkInfo.isRoaming() || (networkInfo.getType() != ConnectivityManager.TYPE_ETHERNET && networkInfo.getType() != ConnectivityManager.TYPE_WIFI)) {
            // The network is looked up again, so the result comes from this second lookup, not the
            // one tested above.
            networkInfo = getActiveNetworkInfo(context);
            isConnected = networkInfo != null ? networkInfo.isConnected() : false;
        } else {
            isConnected = networkInfo.isConnected();
        }
        return isConnected;
    }

    
    
    private static NetworkInfo getActiveNetworkInfo(Context context)
    {
        // getActiveNetworkInfo returns null when there is no default network; callers handle that.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
    }

    /**
     * resolveUrl resolves "urlStr" with "baseUrl" as a java.net.URI.
     *
     * @param urlStr
     *            to resolve within
     * @param baseUrl
     *            to resolve to
     * @return String representation of the resolved URL or an Empty String if
     *         invalid
     */
    public static String resolveUrl(final String urlStr, final String baseUrl) {
        String url = "";

        // A null urlStr gives "".
        if (urlStr != null) {
            // Absolute http, https and rtsp strings are returned unchanged and are not validated.
            if ((urlStr.length() > 4 && "http:".equalsIgnoreCase(urlStr.substring(0, 5)))
                    || (urlStr.length() > 5 && "https:".equalsIgnoreCase(urlStr
                            .substring(0, 6)))
                    || (urlStr.length() > 4 && "rtsp:".equalsIgnoreCase(urlStr
                            .substring(0, 5)))) {
                // If media url already a URI / URL
                url = urlStr;
            } else {
                try {
                    URI base = new URI(baseUrl);
                    URI media = new URI(urlStr);
                    // A relative name replaces the last path segment of baseUrl, the way a link
                    // inside a page at baseUrl would.
                    base = base.resolve(media);
                    if (base != null) {
                        url = base.toString();
                        // A resolved result that URLUtil rejects collapses to "", the same as a
                        // parse failure.
                        url = (URLUtil.isValidUrl(url)) ? url : "";
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    url = "";
                }
            }
        }
        return url;
    }
}
