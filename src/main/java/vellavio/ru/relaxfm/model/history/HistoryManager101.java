package vellavio.ru.relaxfm.model.history;

import java.util.ArrayList;

/**
 * Answer of getHistoryBroadcast101: {result: [History]}, the list with no wrapper.
 */
public class HistoryManager101 {
    private ArrayList<History> result;

    public ArrayList<History> getResult() {
        return result;
    }
}
