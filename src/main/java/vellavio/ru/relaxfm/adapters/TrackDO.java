/*
 * Row data for the history list, holding either a parsed Short with its cover bitmap or plain
 * artist and title strings, depending on which constructor built it.
 */
package vellavio.ru.relaxfm.adapters;

import android.graphics.Bitmap;

import vellavio.ru.relaxfm.model.title.Short;

class TrackDO {
    public Short shorten;
    public Bitmap cover;
    public String titleExecutor;
    public String titleTrack;

    public TrackDO(Short shorten, Bitmap cover) {
        this.shorten = shorten;
        this.cover = cover;
    }

    public TrackDO(String titleExecutor, String titleTrack) {
        this.titleExecutor = titleExecutor;
        this.titleTrack = titleTrack;
    }
}
