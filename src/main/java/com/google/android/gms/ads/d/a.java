/*
 * Declares seven int constants with consecutive values in a nested class; none of the code here
 * reads or changes them.
 */
package com.google.android.gms.ads.d;

public final class a {
    public static final class a_2 {
        public static final int s1 = 2131361849;
        public static final int s2 = 2131361850;
        public static final int s3 = 2131361851;
        public static final int s4 = 2131361852;
        public static final int s5 = 2131361853;
        public static final int s6 = 2131361854;
        public static final int s7 = 2131361855;
    }
}
