package vellavio.ru.relaxfm.model.concreteNews;

/**
 * The news item NewsDetatilsActivity shows, read from the JSON of a News, so its field names are
 * those of News. images is false or a list of {path, ...} objects.
 */
public class ConcreteNews {
    private String title;
    private String text;
    private Object images;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Object getImages() {
        return images;
    }
}
