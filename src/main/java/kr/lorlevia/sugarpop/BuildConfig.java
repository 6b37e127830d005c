package kr.lorlevia.sugarpop;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
