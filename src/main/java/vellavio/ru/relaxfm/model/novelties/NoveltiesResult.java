/*
 * Holds result.list of the novelties answer, one NoveltiesItem per track.
 */
package vellavio.ru.relaxfm.model.novelties;

import java.util.ArrayList;

public class NoveltiesResult {
    private ArrayList<NoveltiesItem> list;

    public ArrayList<NoveltiesItem> getList() {
        return list;
    }
}
