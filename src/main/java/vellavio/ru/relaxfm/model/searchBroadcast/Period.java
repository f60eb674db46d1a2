/*
 * The searched period as text: the start date, and the start and end times, exactly as the answer
 * gives them.
 */
package vellavio.ru.relaxfm.model.searchBroadcast;

public class Period {
    private String startDateString;
    private String startTimeString;
    private String endTimeString;

    public String getStartDateString() {
        return startDateString;
    }

    public String getStartTimeString() {
        return startTimeString;
    }

    public String getEndTimeString() {
        return endTimeString;
    }
}
