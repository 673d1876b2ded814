package eu.melrito;

public abstract class BuildConfig {
    public static final String[] SERVERS = {
            "fleet.example;mobile.tracker.example:448"
    };
}
