package vellavio.ru.relaxfm.model.title;

/**
 * The track on air: its details, and stat.finishSong, the time it ends in epoch seconds.
 */
public class Track {
    private Short shorting;
    private Stat stat;

    public Short getShorting() {
        return shorting;
    }

    public Stat getStat() {
        return stat;
    }
}
