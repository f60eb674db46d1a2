/*
 * Programm's text slots one and two; the actions TextVal has only one.
 */
package vellavio.ru.relaxfm.model.programms;

public class TextVal {
    private String one;
    private String two;

    public String getOne() {
        return one;
    }

    public String getTwo() {
        return two;
    }
}
