package vellavio.ru.relaxfm.model.actions;

/**
 * One promotion: stringval holds the title (one) and the date (two), textval the description
 * (one), pictures the cover (one).
 */
public class Action {
    private StringVal stringval;
    private TextVal textval;
    private Pictures pictures;

    public StringVal getStringval() {
        return stringval;
    }

    public TextVal getTextval() {
        return textval;
    }

    public Pictures getPictures() {
        return pictures;
    }
}
