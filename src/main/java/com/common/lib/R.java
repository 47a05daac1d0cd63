package com.common.lib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020075;
    }
    public static final class layout {
        public static final int main=0x7f030002;
    }
    public static final class string {
        public static final int alert_connection_text=0x7f08003c;
        public static final int alert_connection_title=0x7f08003d;
        public static final int alert_market_amazon=0x7f080040;
        public static final int alert_market_android=0x7f08003e;
        public static final int alert_market_nook=0x7f08003f;
        public static final int app_name=0x7f08002b;
        public static final int arrow=0x7f08002d;
        public static final int arrow_r=0x7f08002e;
        public static final int back=0x7f080037;
        public static final int cancel=0x7f080036;
        public static final int dash=0x7f080033;
        public static final int edit=0x7f080035;
        public static final int min=0x7f080030;
        public static final int newline=0x7f08002f;
        public static final int ok=0x7f080034;
        public static final int ques=0x7f080031;
        public static final int space=0x7f080032;
        public static final int star=0x7f08002c;
        public static final int toast_no_amazon=0x7f08003a;
        public static final int toast_no_android=0x7f080039;
        public static final int toast_no_nook=0x7f08003b;
        public static final int wait=0x7f080038;
    }
}
