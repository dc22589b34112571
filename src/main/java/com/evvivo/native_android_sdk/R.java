package com.evvivo.native_android_sdk;

public final class R {
    public static final class string {
        public static final int app_name = 2131558565;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131492864;
    }
}
