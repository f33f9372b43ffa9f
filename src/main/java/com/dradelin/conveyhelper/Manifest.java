/*
 * Defines the app's custom permission name for JPush messages as a string constant.
 */
package com.dradelin.conveyhelper;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dradelin.conveyhelper.permission.JPUSH_MESSAGE";
    }
}
