package com.quadavan.library.net;

/**
 * The older name of OKHttp's builder: mode and type both pick the cache type.
 */
public class NetClient {

    public static class Builder extends OKHttp.Builder {

        public Builder(Object tag) {
            super(tag);
        }

        public Builder mode(int mode) {
            cacheType(mode);
            return this;
        }

        public Builder setType(int type) {
            cacheType(type);
            return this;
        }
    }
}
