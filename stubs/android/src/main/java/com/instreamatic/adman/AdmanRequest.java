// Stand-in for the Instreamatic Adman audio-ad SDK, written from this app's callers, because an
// ad service cannot be reached here: it serves an empty ad (READY, then COMPLETED).
package com.instreamatic.adman;

/**
 * Which ads to ask for: site, region and type.
 */
public final class AdmanRequest {

    private final int siteId;
    private final Region region;
    private final Type type;

    private AdmanRequest(int siteId, Region region, Type type) {
        this.siteId = siteId;
        this.region = region;
        this.type = type;
    }

    public static final class Builder {

        private int siteId;
        private Region region;
        private Type type;

        public Builder() {
        }

        public Builder setSiteId(int siteId) {
            this.siteId = siteId;
            return this;
        }

        public Builder setRegion(Region region) {
            this.region = region;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public AdmanRequest build() {
            return new AdmanRequest(siteId, region, type);
        }
    }
}
