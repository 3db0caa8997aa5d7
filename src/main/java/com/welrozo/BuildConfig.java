package com.welrozo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
