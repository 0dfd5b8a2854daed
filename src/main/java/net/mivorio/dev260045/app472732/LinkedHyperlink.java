/*
 * Wraps one URI string and classifies it by its scheme.
 */
package net.mivorio.dev260045.app472732;

/** Where an item's audio comes from, as the cache tasks see it before they download it. */
public class LinkedHyperlink {
    private final String uri;

    LinkedHyperlink(String uri) {
        this.uri = uri;
    }

    /** True unless the URI is an http or https address, so that nothing local is downloaded again. */
    public boolean isLocal() {
        String lower = (uri == null) ? "" : uri.toLowerCase(java.util.Locale.US);
        return !lower.startsWith("http://") && !lower.startsWith("https://");
    }
}
