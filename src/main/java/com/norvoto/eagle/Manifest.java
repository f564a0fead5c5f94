/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.norvoto.eagle;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.norvoto.eagle.permission.C2D_MESSAGE";
    }
}
