package com.dradelin.conveyhelper;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
