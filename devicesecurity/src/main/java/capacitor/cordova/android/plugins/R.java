package capacitor.cordova.android.plugins;

public final class R {

    private R() {}

    public static final class color {
        public static int hint_color = 0x7f060049;
        public static int success_color = 0x7f06006d;
        public static int warning_color = 0x7f060083;

        private color() {}
    }

    public static final class drawable {
        public static int ic_fingerprint_error = 0x7f08007b;
        public static int ic_fingerprint_success = 0x7f08007c;
        public static int ic_fp_40px = 0x7f08007d;

        private drawable() {}
    }

    public static final class id {
        public static int buttonPanel = 0x7f090050;
        public static int cancel_button = 0x7f090055;
        public static int fingerprint_container = 0x7f090073;
        public static int fingerprint_description = 0x7f090074;
        public static int fingerprint_icon = 0x7f090076;
        public static int fingerprint_status = 0x7f090077;
        public static int spacer = 0x7f0900c6;

        private id() {}
    }

    public static final class layout {
        public static int fingerprint_dialog_container = 0x7f0c0025;
        public static int fingerprint_dialog_content = 0x7f0c0026;

        private layout() {}
    }

    public static final class string {
        public static int fingerprint_auth_dialog_title = 0x7f0f003f;
        public static int fingerprint_cancel = 0x7f0f0040;
        public static int fingerprint_description = 0x7f0f0041;
        public static int fingerprint_hint = 0x7f0f0048;
        public static int fingerprint_not_recognized = 0x7f0f0049;
        public static int fingerprint_ok = 0x7f0f004a;
        public static int fingerprint_success = 0x7f0f004b;
        public static int fingerprint_use_backup = 0x7f0f004c;
        public static int new_fingerprint_enrolled_description = 0x7f0f0058;
        public static int secure_lock_screen_required = 0x7f0f005d;

        private string() {}
    }

    public static final class style {
        public static int Splash = 0x7f1000c8;
        public static int Transparent = 0x7f100124;

        private style() {}
    }

}
