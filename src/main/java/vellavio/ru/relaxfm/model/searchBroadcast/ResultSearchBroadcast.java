package vellavio.ru.relaxfm.model.searchBroadcast;

import java.util.ArrayList;

/**
 * The tracks aired in the searched period, and that period.
 */
public class ResultSearchBroadcast {
    private Period period;
    private ArrayList<Tracks> tracks;

    public Period getPeriod() {
        return period;
    }

    public ArrayList<Tracks> getTracks() {
        return tracks;
    }
}
