package de.fenrovex.mediapp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
