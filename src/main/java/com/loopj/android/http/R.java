package com.loopj.android.http;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837794;
    }
    public static final class layout {
        public static final int activity_main = 2130903089;
    }
    public static final class string {
        public static final int app_name = 2131427357;
        public static final int hello_world = 2131427358;
    }
}
