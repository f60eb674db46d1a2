/*
 * finishSong is the end of the track on air, in epoch seconds.
 */
package vellavio.ru.relaxfm.model.title;

public class Stat {
    private long finishSong;

    public long getFinishSong() {
        return finishSong;
    }
}
