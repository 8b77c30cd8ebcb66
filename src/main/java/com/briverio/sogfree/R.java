package com.briverio.sogfree;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int WebView01=0x7f060001;
        public static final int glsurfaceview=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int alert=0x7f040000;
        public static final int altimeter=0x7f040001;
        public static final int beep1=0x7f040002;
        public static final int biggun=0x7f040003;
        public static final int bomb=0x7f040004;
        public static final int bulletshot1=0x7f040005;
        public static final int bulletshot2=0x7f040006;
        public static final int emptychamber=0x7f040007;
        public static final int engine=0x7f040008;
        public static final int flakcanon=0x7f040009;
        public static final int flakrocket=0x7f04000a;
        public static final int groundexplosion=0x7f04000b;
        public static final int menu_back=0x7f04000c;
        public static final int menu_click=0x7f04000d;
        public static final int menu_scroll=0x7f04000e;
        public static final int menu_shot=0x7f04000f;
        public static final int missile=0x7f040010;
        public static final int nojoy=0x7f040011;
        public static final int smallgun=0x7f040012;
        public static final int spedometer=0x7f040013;
        public static final int thunder=0x7f040014;
        public static final int watersplash=0x7f040015;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
