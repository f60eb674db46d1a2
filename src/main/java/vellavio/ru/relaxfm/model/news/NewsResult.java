/*
 * list stays Object, because the answer sends false or an array here.
 */
package vellavio.ru.relaxfm.model.news;

public class NewsResult {
    public Object list;
}
