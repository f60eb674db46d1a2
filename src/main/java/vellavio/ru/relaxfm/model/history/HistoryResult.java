/*
 * Holds result.list of the history answer, one History per track.
 */
package vellavio.ru.relaxfm.model.history;

import java.util.ArrayList;

public class HistoryResult {
    private ArrayList<History> list;

    public ArrayList<History> getList() {
        return list;
    }
}
