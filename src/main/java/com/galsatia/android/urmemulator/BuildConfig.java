package com.galsatia.android.urmemulator;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
