package com.valmevik.headsetmain;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
