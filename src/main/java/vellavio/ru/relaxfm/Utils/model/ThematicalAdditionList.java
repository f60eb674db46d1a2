/*
 * The extra channels read from pers.json, one Theme per entry.
 */
package vellavio.ru.relaxfm.Utils.model;

import java.util.List;

public class ThematicalAdditionList {
    public List<Theme> theme;
}
