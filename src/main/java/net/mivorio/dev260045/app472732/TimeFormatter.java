package net.mivorio.dev260045.app472732;

/** Turns a player position in milliseconds into clock text. */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /** "m:ss", or "h:mm:ss" from one hour up. */
    public static String formatTime(int positionMs) {
        int totalSeconds = positionMs / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }
}
