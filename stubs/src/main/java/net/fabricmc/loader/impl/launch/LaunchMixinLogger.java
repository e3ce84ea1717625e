// Stand-in for Fabric Loader's mixin log adapter: prints warnings and errors to stderr, the rest only when asked.
package net.fabricmc.loader.impl.launch;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

import java.util.Locale;

public final class LaunchMixinLogger extends LoggerAdapterAbstract {
    /** Lowest level printed; -Dbelmeren.mixinLog=DEBUG (or INFO, TRACE) shows more. */
    private static final Level THRESHOLD = threshold();

    public LaunchMixinLogger(String name) {
        super(name);
    }

    private static Level threshold() {
        try {
            return Level.valueOf(System.getProperty("belmeren.mixinLog", "WARN").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return Level.WARN;
        }
    }

    private static boolean shown(Level level) {
        // Level runs FATAL, ERROR, WARN, INFO, DEBUG, TRACE.
        return level.ordinal() <= THRESHOLD.ordinal();
    }

    @Override
    public String getType() {
        return "stderr (" + THRESHOLD + " and above)";
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        if (!shown(level)) {
            return;
        }
        FormattedMessage formatted = new FormattedMessage(message, params);
        log(level, formatted.getMessage(), formatted.hasThrowable() ? formatted.getThrowable() : null);
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        if (!shown(level)) {
            return;
        }
        System.err.println("[" + getId() + "/" + level + "] " + message);
        if (t != null) {
            t.printStackTrace(System.err);
        }
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        log(Level.WARN, "Throwing " + t, t);
        return t;
    }
}
