package com.dalrerio.ctv;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
