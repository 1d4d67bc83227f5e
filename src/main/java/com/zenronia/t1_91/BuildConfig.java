package com.zenronia.t1_91;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
