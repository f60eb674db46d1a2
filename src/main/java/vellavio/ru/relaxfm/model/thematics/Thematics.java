package vellavio.ru.relaxfm.model.thematics;

/**
 * One channel. A quality of 0 means the channel keeps the current format and quality.
 */
public class Thematics {
    private int id;
    private String rusName;
    private int aacFormat;
    public String format;
    public int quality;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRusName() {
        return rusName;
    }

    public void setRusName(String rusName) {
        this.rusName = rusName;
    }

    public void setAacFormat(int aacFormat) {
        this.aacFormat = aacFormat;
    }
}
