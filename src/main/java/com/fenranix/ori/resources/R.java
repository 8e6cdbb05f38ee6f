package com.fenranix.ori.resources;

public final class R {

    private R() {}

    public static final class drawable {

        public static final int app_icon_large = 0x7f08005d;

        public static final int app_icon_small = 0x7f08005e;

        private drawable() {}
    }
}
