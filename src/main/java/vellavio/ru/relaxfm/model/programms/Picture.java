package vellavio.ru.relaxfm.model.programms;

public class Picture {
    private String src;
    private int height;

    public String getSrc() {
        return src;
    }

    public int getHeight() {
        return height;
    }
}
