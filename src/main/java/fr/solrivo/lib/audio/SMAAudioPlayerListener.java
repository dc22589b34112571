package fr.solrivo.lib.audio;

/**
 * Playback events of SMAAudioPlayer, on the main thread. Times are in milliseconds.
 */
public interface SMAAudioPlayerListener {

    /** Sent regularly while playing, and after a seek. */
    void onSongProgress(int progress, int totalProgress);

    /** Sent when the track has played to its end. */
    void onSongFinish(int totalProgress);
}
