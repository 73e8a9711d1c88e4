package lorbeza.payment;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
