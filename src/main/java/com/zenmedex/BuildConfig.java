package com.zenmedex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
