/*
 * Holds result.list of the chart answer, one ChartItem per track.
 */
package vellavio.ru.relaxfm.model.chart;

import java.util.ArrayList;

public class ChartResult {
    private ArrayList<ChartItem> list;

    public ArrayList<ChartItem> getList() {
        return list;
    }
}
