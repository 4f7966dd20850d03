package com.lornerel.tv;

public final class R {
    private R() {}

    public static final class mipmap {
        public static int ic_launcher       = 0x7f0f0000;
        public static int ic_launcher_round = 0x7f0f0001;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name  = 0x7f11001c;

        private string() {}
    }

    public static final class style {
        public static int Theme_LorneRelIPTV = 0x7f1202e1;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f140000;

        private xml() {}
    }

}
