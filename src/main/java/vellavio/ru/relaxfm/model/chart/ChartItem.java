/*
 * One chart entry; the track details sit under the key shorting.
 */
package vellavio.ru.relaxfm.model.chart;

import vellavio.ru.relaxfm.model.title.Short;

public class ChartItem {
    private Short shorting;

    public Short getShorting() {
        return shorting;
    }
}
