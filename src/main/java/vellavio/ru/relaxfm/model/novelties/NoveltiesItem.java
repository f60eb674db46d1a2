/*
 * One novelty; the track details sit under the key shorting.
 */
package vellavio.ru.relaxfm.model.novelties;

import vellavio.ru.relaxfm.model.title.Short;

public class NoveltiesItem {
    private Short shorting;

    public Short getShorting() {
        return shorting;
    }
}
