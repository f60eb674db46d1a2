package vellavio.ru.relaxfm.model.chart;

/**
 * Answer of getChartTracks as ChartFragment parses it: {status, errorCode, result: {list: [ChartItem]}}.
 */
public class ChartManager {
    private String status;
    private String errorCode;
    private ChartResult result;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ChartResult getResult() {
        return result;
    }
}
