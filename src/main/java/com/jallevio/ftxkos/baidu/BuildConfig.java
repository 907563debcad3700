package com.jallevio.ftxkos.baidu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
