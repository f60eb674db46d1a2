package vellavio.ru.relaxfm.model.programms;

import vellavio.ru.relaxfm.model.actions.Pictures;
import vellavio.ru.relaxfm.model.actions.StringVal;

/**
 * One program: stringval holds the title (one) and the air time (two), textval the two texts,
 * pictures the cover (one).
 */
public class Programm {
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
