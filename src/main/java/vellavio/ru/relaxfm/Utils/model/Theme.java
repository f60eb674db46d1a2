package vellavio.ru.relaxfm.Utils.model;

/**
 * One extra channel from pers.json.
 */
public class Theme {
    public int id;
    public String name;
    public String format;
    public int quality;
}
