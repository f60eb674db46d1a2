/*
 * Unlike the chart and novelties answers, result here is the array itself, with no list wrapper
 * around it.
 */
package vellavio.ru.relaxfm.model.popularTrack;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of getPopularTracks: {status, errorCode, result: [ResultPopular]}.
 */
public class PopularTrackManager {
    private String status;
    private String errorCode;
    /**
     * Maps the JSON key result onto resultPopular, so Gson fills this field.
     */
    @SerializedName("result")
    private ArrayList<ResultPopular> resultPopular;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ArrayList<ResultPopular> getResultPopular() {
        return resultPopular;
    }
}
