// Stand-in for Mojang's LogUtils: hands out a logger that writes to standard error.
package com.mojang.logging;

public final class LogUtils {
    private LogUtils() {
    }

    public static Logger getLogger() {
        return new Logger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getName());
    }

    /** A minimal logger: the mod only warns with a message and an exception. */
    public static final class Logger {
        private final String name;

        private Logger(String name) {
            this.name = name;
        }

        public void warn(String message, Throwable error) {
            System.err.println("[WARN] [" + name + "] " + message);
            if (error != null) error.printStackTrace();
        }
    }
}
