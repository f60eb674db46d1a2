package vellavio.ru.relaxfm.model.news;

/**
 * One news item. images is false or a list of {path, y, ...} objects; text is the HTML body the
 * details screen shows.
 */
public class News {
    public String id;
    public String title;
    public String pubDateString;
    public String pubTime;
    public String text;
    public Object images;
}
