/*
 * Nests the aired time, such as "14:05", under the key time.
 */
package vellavio.ru.relaxfm.model.history;

public class WasTime {
    private String time;

    public WasTime() {
    }

    public WasTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
