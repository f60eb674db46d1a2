/*
 * Text slots one and two; Action and Programm give them their meanings.
 */
package vellavio.ru.relaxfm.model.actions;

public class StringVal {
    private String one;
    private String two;

    public String getOne() {
        return one;
    }

    public String getTwo() {
        return two;
    }
}
