/*
 * One popular track; its details sit under the key shorting.
 */
package vellavio.ru.relaxfm.model.popularTrack;

import vellavio.ru.relaxfm.model.title.Short;

public class ResultPopular {
    private Short shorting;

    public Short getShorting() {
        return shorting;
    }
}
