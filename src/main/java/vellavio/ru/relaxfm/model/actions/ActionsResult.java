/*
 * Holds result.list of the getListActions answer: the promotions, in order.
 */
package vellavio.ru.relaxfm.model.actions;

import java.util.ArrayList;

public class ActionsResult {
    private ArrayList<Action> list;

    public ArrayList<Action> getList() {
        return list;
    }
}
