/*
 * Queue item that names an icon index and the target to notify; the byte constructor argument is
 * ignored.
 */
package net.mivorio.dev260045.app472732;

final class IconRequest {
    public int iconId;
    public DrawableTarget target;
    final IconLoader loader;

    private IconRequest(IconLoader iconLoader) {
        this.loader = iconLoader;
    }

    IconRequest(IconLoader iconLoader, byte b) {
        this(iconLoader);
    }
}
