/*
 * Holds one permission name string, scoped under the app package, as a constant.
 */
package com.obnerix.rockpaperscissors;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obnerix.rockpaperscissors.permission.C2D_MESSAGE";
    }
}
