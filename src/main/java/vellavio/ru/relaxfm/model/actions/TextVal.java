/*
 * Single text slot one; Action keeps its description here.
 */
package vellavio.ru.relaxfm.model.actions;

public class TextVal {
    private String one;

    public String getOne() {
        return one;
    }
}
