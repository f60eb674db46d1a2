package vellavio.ru.relaxfm.model.thematics;

import java.util.List;

/**
 * Answer of listChannels: {result: [Thematics]}, the channels the stream tab offers.
 */
public class ThematicManager {
    private List<Thematics> result;

    public List<Thematics> getResult() {
        return result;
    }

    public void setResult(List<Thematics> result) {
        this.result = result;
    }
}
