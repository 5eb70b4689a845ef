/*
 * Holds the cloud-to-device message permission name as a constant.
 */
package com.draviria.wzonebeta;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.draviria.wzonebeta.permission.C2D_MESSAGE";
    }
}
