package com.brilelor.micmute;

// Aapt此类不拓展，此类用于存储资源文件的id
public final class R {
    private R() {}

    public static final class color {
        public static final int black = 2131034145; // 0x7f050021
        public static final int purple_200 = 2131034690; // 0x7f050242
        public static final int purple_500 = 2131034691; // 0x7f050243
        public static final int purple_700 = 2131034692; // 0x7f050244
        public static final int teal_200 = 2131034706; // 0x7f050252
        public static final int teal_700 = 2131034707; // 0x7f050253
        public static final int white = 2131034713; // 0x7f050259

        private color() {}
    }

    public static final class drawable {
        public static final int background = 2131165272; // 0x7f070058
        public static final int ic_launcher_background = 2131165288; // 0x7f070068
        public static final int ic_launcher_foreground = 2131165289; // 0x7f070069
        public static final int micmuteicon = 2131165315; // 0x7f070083
        public static final int newcamoff = 2131165327; // 0x7f07008f
        public static final int newcamon = 2131165328; // 0x7f070090
        public static final int newmicoff = 2131165329; // 0x7f070091
        public static final int newmicon = 2131165330; // 0x7f070092
        public static final int serviceicon = 2131165343; // 0x7f07009f

        private drawable() {}
    }

    public static final class layout {
        public static final int activity_main = 2131427356; // 0x7f0b001c

        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131492864; // 0x7f0c0000
        public static final int ic_launcher_foreground = 2131492865; // 0x7f0c0001
        public static final int ic_launcher_round = 2131492866; // 0x7f0c0002

        private mipmap() {}
    }

    public static final class string {
        public static final int action_settings = 2131623963; // 0x7f0e001b
        public static final int admin_explanation = 2131623964; // 0x7f0e001c
        public static final int device_admin = 2131623975; // 0x7f0e0027
        public static final int device_admin_description = 2131623976; // 0x7f0e0028
        public static final int hello_world = 2131623981; // 0x7f0e002d

        private string() {}
    }

    public static final class style {
        public static final int Theme_MicMute = 2131690077; // 0x7f0f025d

        private style() {}
    }

    public static final class xml {
        public static final int backup_rules = 2131820544; // 0x7f110000
        public static final int data_extraction_rules = 2131820545; // 0x7f110001
        public static final int device_policy = 2131820546; // 0x7f110002

        private xml() {}
    }
}
