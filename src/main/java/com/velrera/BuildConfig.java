package com.velrera;

/**
 * Автоматически генерируемый класс с константами сборки
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.velrera.parent";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "parent";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0-parent";
}
