package vellavio.ru.relaxfm.model.programms;

public class Pictures {
    private Picture one;

    public Picture getOne() {
        return one;
    }
}
