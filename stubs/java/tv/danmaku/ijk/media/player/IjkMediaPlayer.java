/*
 * Stand-in for ijkplayer's IjkMediaPlayer, which no Maven repository serves (a video player is a
 * renderer). Own code written from the app's calls; it holds only the member the app reads.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {

    /** The log level that logs nothing. */
    public static final int IJK_LOG_SILENT = 8;
}
