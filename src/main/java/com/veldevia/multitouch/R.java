package com.veldevia.multitouch;

public final class R {
    public static final class drawable {
        public static final int border=0x7f02005a;
        public static final int close=0x7f02005e;
        public static final int ic_launcher=0x7f0200d2;
        public static final int pointer=0x7f0201cf;
        public static final int rotation=0x7f02020c;
    }
    public static final class id {
        public static final int clipart=0x7f0c0089;
        public static final int del=0x7f0c008c;
        public static final int image=0x7f0c002e;
        public static final int rotate=0x7f0c008a;
        public static final int sacle=0x7f0c008b;
    }
    public static final class layout {
        public static final int clipart=0x7f03001e;
    }
    public static final class string {
        public static final int app_name=0x7f060029;
        public static final int hello_world=0x7f060032;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080003;
        public static final int AppTheme=0x7f08007f;
    }
}
