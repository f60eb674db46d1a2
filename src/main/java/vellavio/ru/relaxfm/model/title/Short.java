package vellavio.ru.relaxfm.model.title;

/**
 * The details of one track. cover is false or the object callers turn into a Cover; sample is
 * the URL of a short sample, or "false" when there is none; advertising is "1" for an ad block.
 */
public class Short {
    private String title;
    private String titleExecutor;
    private String titleExecutorFull;
    private String titleTrack;
    private String mdbUidTrack;
    private String sample;
    private String advertising;
    private Object cover;

    public String getTitle() {
        return title;
    }

    public String getTitleExecutor() {
        return titleExecutor;
    }

    public String getTitleExecutorFull() {
        return titleExecutorFull;
    }

    public String getTitleTrack() {
        return titleTrack;
    }

    public String getMdbUidTrack() {
        return mdbUidTrack;
    }

    public String getSample() {
        return sample;
    }

    public String getAdvertising() {
        return advertising;
    }

    public Object getCover() {
        return cover;
    }
}
