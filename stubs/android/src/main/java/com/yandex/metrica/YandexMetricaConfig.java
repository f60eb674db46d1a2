// Stand-in for AppMetrica's configuration, written from this app's callers: the real SDK would
// report to its maker's servers, which no run here may reach.
package com.yandex.metrica;

public class YandexMetricaConfig {

    public final String apiKey;
    public final boolean firstActivationAsUpdate;

    YandexMetricaConfig(String apiKey, boolean firstActivationAsUpdate) {
        this.apiKey = apiKey;
        this.firstActivationAsUpdate = firstActivationAsUpdate;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {
        private final String apiKey;
        private boolean firstActivationAsUpdate = true;

        Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder handleFirstActivationAsUpdate(boolean value) {
            firstActivationAsUpdate = value;
            return this;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(apiKey, firstActivationAsUpdate);
        }
    }
}
