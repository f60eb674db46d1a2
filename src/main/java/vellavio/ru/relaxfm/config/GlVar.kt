package vellavio.ru.relaxfm.config

import vellavio.ru.relaxfm.model.searchBroadcast.Tracks

import java.util.ArrayList

/**
 * Данный класс хранит глобальные данные, которые можно использовать в различных целях, через весь жизненый цикл приложения.
 */

class GlVar {
    /**
     * Process-wide values. Each is null until assigned.
     */
    companion object {

        /**
         * Данная переменная хранит список треков со всеми метаданными для вкладки "Что играло".
         */
        var whatIsSongTracks: ArrayList<Tracks>? = null

        /**
         * Date and times are kept as strings.
         */
        var whatIsSongStartDateString: String? = null

        var whatIsSongStartTimeString: String? = null
        var whatIsSongEndTimeString: String? = null
    }
}
