package vellavio.ru.relaxfm.Utils.model;

/**
 * The saved state in pers.json: when the last ad ran, the chosen channel, and the extra channels
 * offered when the config's idGroup is 999.
 */
public class PersDO {
    public long adTime;
    private ThematicalChoice thematicalChoice;
    private ThematicalAdditionList thematicalAdditionList;

    public ThematicalChoice getThematicalChoice() {
        return thematicalChoice;
    }

    public ThematicalAdditionList getThematicalAdditionList() {
        return thematicalAdditionList;
    }
}
