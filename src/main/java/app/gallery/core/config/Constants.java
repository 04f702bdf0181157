package app.gallery.core.config;

public class Constants {
    public static final int VALUE = 0;
}
