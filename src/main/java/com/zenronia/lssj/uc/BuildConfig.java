package com.zenronia.lssj.uc;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
