package vellavio.ru.relaxfm.model.concreteNews;

/**
 * Only named as the type of an unused call in NewsDetatilsActivity.
 */
public class ConcreteNewsManager {
}
