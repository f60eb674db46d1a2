package vellavio.ru.relaxfm.Utils.model;

/**
 * The channel picked on the stream tab: its id (0 for none) and its position in the spinner.
 */
public class ThematicalChoice {
    private int idChannel;
    private int posChannel;

    public int getIdChannel() {
        return idChannel;
    }

    public void setIdChannel(int idChannel) {
        this.idChannel = idChannel;
    }

    public int getPosChannel() {
        return posChannel;
    }

    public void setPosChannel(int posChannel) {
        this.posChannel = posChannel;
    }
}
