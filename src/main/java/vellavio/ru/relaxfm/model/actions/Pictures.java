/*
 * Holds the cover image under the key one, as the JSON names it.
 */
package vellavio.ru.relaxfm.model.actions;

public class Pictures {
    private Picture one;

    public Picture getOne() {
        return one;
    }
}
