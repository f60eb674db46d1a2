/*
 * One image object from a news item's images list, read by path.
 */
package vellavio.ru.relaxfm.model.concreteNews;

public class ConcreteNewsImages {
    private String path;

    public String getPath() {
        return path;
    }
}
