package com.syladex.vault;

public final class R {

    private R() {}

    public static final class drawable {
        public static int ic_launcher = 0x7f08007e;

        private drawable() {}
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;

        private string() {}
    }

}
