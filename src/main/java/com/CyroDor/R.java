package com.CyroDor;

public final class R {
    private R() {}

    public static final class drawable{
        private drawable() {}

        public static final int crowdpix48x48 = 0x7f0800b3; //com.CyroDor:drawable/crowdpix48x48
    }

    public static final class string {
        private string() {}
        public static final int app_name = 0x7f10014c; //com.CyroDor:string/app_name
    }
}
