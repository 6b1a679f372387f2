/*
 * Groups raw resource ids in nested holders; Sounds holds the family_01 resource.
 */
package com.tencent.famliyguardian;

public final class Constants {
    private Constants() {
    }

    public static final class Sounds {
        public static final int FAMILY_01 = R.raw.family_01;

        private Sounds() {
        }
    }
}
