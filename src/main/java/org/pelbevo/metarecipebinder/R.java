package org.pelbevo.metarecipebinder;

/**
 * Utility class that keeps references to all resources.
 */
public final class R {
    private R() {
    }

    public final static class xml {
        private xml() {
        }

        public static int backup_rules = 2131492864;

        public static int data_extraction_rules = 2131492865;
    }

    public final static class string {
        private string() {
        }

        public static int app_name = 2131296257;
    }

    public final static class style {
        private style() {
        }

        public static int Theme_MetaRecipeBinder = 2131361800;
    }

    public final static class color {
        private color() {
        }

        public static int black = 2130837506;

        public static int ic_banner_background = 2130837513;

        public static int ic_launcher_background = 2130837514;

        public static int purple_200 = 2130837517;

        public static int purple_500 = 2130837518;

        public static int purple_700 = 2130837519;

        public static int teal_200 = 2130837520;

        public static int teal_700 = 2130837521;

        public static int white = 2130837524;
    }

    public final static class mipmap {
        private mipmap() {
        }

        public static int ic_banner = 2131230720;

        public static int ic_banner_foreground = 2131230721;

        public static int ic_channel = 2131230722;

        public static int ic_channel_foreground = 2131230723;

        public static int ic_launcher = 2131230724;

        public static int ic_launcher_foreground = 2131230725;

        public static int ic_launcher_round = 2131230726;
    }

    public final static class layout {
        private layout() {
        }

        public static int main_activity = 2131165189;
    }

    public final static class id {
        private id() {
        }

        public static int btn = 2131034158;

        public static int btn_search = 2131034159;

        public static int button_register_device = 2131034160;

        public static int edit_search = 2131034165;

        public static int info = 2131034172;

        public static int label_collection = 2131034176;

        public static int label_device_name = 2131034177;

        public static int label_password = 2131034178;

        public static int label_user = 2131034179;

        public static int text_collection = 2131034205;

        public static int text_device_name = 2131034206;

        public static int text_log = 2131034207;

        public static int text_password = 2131034208;

        public static int text_user = 2131034209;

        public static int title = 2131034211;
    }

    public final static class drawable {
        private drawable() {
        }

        public static int ic_action_name = 2130968577;

        public static int ic_channel_background = 2130968584;

        public static int ic_launcher_background = 2130968585;

        public static int ic_launcher_foreground = 2130968586;

        public static int ic_stat_name = 2130968587;
    }

}
