package vellavio.ru.relaxfm.model.title;

/**
 * Cover image URLs of a track, 150 and 400 pixels wide.
 */
public class Cover {
    private String cover150;
    private String cover400;

    public String getCover150() {
        return cover150;
    }

    public String getCover400() {
        return cover400;
    }
}
