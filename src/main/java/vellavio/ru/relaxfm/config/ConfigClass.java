package vellavio.ru.relaxfm.config;

import vellavio.ru.relaxfm.Utils.model.PersDO;

/**
 * Process-wide static settings. Fields without an initializer stay null, false or 0 until
 * something assigns them.
 */
public class ConfigClass {
    public static PersDO persDO;
    /**
     * static final booleans are compile-time constants, so classes that read them must be
     * recompiled after they change.
     */
    public static final boolean ADMAN = true;
    public static final boolean LOG = false;
    public static final boolean VIP = false;

    /**
     * Tag strings for the separate log categories.
     */
    public static final String LOG_RETROFIT = "log_retrofit";
    public static final String LOG_ADAPTER = "log_adapter";
    public static final String LOG_FRAGMENT = "log_fragment";
    public static final String LOG_SPINNER = "log_spinner";
    public static final String LOG_TRACE = "log_trace";
    public static final String LOG_THREADS = "log_threads";
    public static final String LOG_DB = "log_db";
    public static final String LOG_ADMAN = "log_adman";


    /**
     * 43200000 ms = 12 * 60 * 60 * 1000. In the same way, 900000 ms is 15 min, 1200000 ms is 20
     * min, and 7200000 ms is 2 h.
     */
    static public long adTimeout = 43200000;//(12h)
    //переменные для рекламных интервалов во фрагменте
    static public long tempdtAd = 0;
    //Таймаут показа рекламы во фрагменте (15м)
    static public long temptimeOutAd = 900000;
    /**
     * Strings and ids below have no default and are null until set.
     */
    public static String baseUrl;
    // base URL of the second ("101") API
    public static String baseUrl101;
    // title web socket URL
    public static String socketUrl;
    public static String stationFormat;
    public static String vkUrl;
    //    вконтакте
    static public String VkId;
    //    одноклассники
    static public String OkId;
    static public String OkApp;
    //    FaceBook
    static public String FbId;
    static public String bannerScreenAdMob;
    static public String fullScreenAdMob;
    //    Flurry
    static public String flurryBugTracker;
    //    Google Analytics
    static public String googleAnalytic;
    //    Метрика яндекса
    static public String yandexMetrika;
    /**
     * Feature switches. Each section or contact channel presumably shows only when its flag is
     * true.
     */
    static public boolean isAction;
    static public boolean isNews;
    static public boolean isNovelties;
    static public boolean isCall;
    static public boolean isSMS;
    static public String SMSNumber;
    //    почта
    static public String emailAdress;
    static public boolean isEmail;
    //    список программ
    static public boolean isProgramms;
    //    хит-парад
    static public boolean isChart;
    //    что это за песня
    static public boolean isWhatIsSong;
    //    будильник
    static public boolean isAlarm;
    //    история трансляции
    static public boolean isHistory;
    static public boolean isSearchHistory;
    //    VIBER
    static public boolean isViber;
    static public String ViberNumber;
    //WhatsUP
    static public boolean isWhatsUp;
    static public String WhatsUpNumber;
    //Студия
    static public boolean isInStudioInToolbar;
    //Акции
    static public boolean isActionInToolbar;
    //Новости
    static public boolean isNewsInToolbar;
    //Новинки
    static public boolean isNoveltiesInToolbar;
    //Хит-парад
    static public boolean isChartInToolbar;
    //История трансляции
    static public boolean isHistoryInToolbar;
    //Контакты
    static public boolean isContact;
    /**
     * Differs from isInStudioInToolbar only in letter case, so these are two separate fields.
     */
    static public boolean isInstudioInToolbar;
    static public boolean isContactInToolbar;
    static public boolean isWhatIsSongInToolbar;
    //Расписание
    static public boolean isProgrammsInToolbar;
    //Будильник
    static public boolean isAlarmInToolbar;
    //Номер телефона в разделе Студии
    static public String phoneStudio;

    //БД
    static public int channelStd;
    /**
     * Plain ints defaulting to 0 until assigned.
     */
    static public int channelId;
    static public int backgroundDrawable;
    static public int backgroundFileName;
    //          Качество звучания
    static public int quality;
    //    Логотип
    static public int logoFileName;
    //Жанры
    static public int idGroup;
    //таймаут истории трансляции
    static public long timeOutForHistory = 1200000;//(20m)
    //таймаут Новостей
    static public long timeOutForNews = 1200000;//(20m)
    //таймаут обновления заголовка
    static public long timeOutForTitle = 10000;//(10sec)
    //таймаут обновления что это за песня
    static public long timeOutForWhatIsSong = 7200000;//(2h)
    //БД название
    public static String dataBaseName;
    //тип канала
    public static String channleType;
    //ID реклама
    public static Integer admanID = 915;
    //        Название приложения на рус
    public static String AppNameRUS;
    //      Название приложения на англ
    public static String AppName;
}
