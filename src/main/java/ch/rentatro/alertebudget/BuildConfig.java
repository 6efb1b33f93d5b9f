package ch.rentatro.alertebudget;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
