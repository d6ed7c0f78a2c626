// Stand-in of Minecraft's Util: the clock and the platform's link opener (no browser here: links are logged and kept).
package net.minecraft;

import com.mojang.logging.LogUtils;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class Util {
    /** Links handed to the platform, in order. */
    public static final List<URI> OPENED_LINKS = new ArrayList<>();

    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

    public static OS getPlatform() { return OS.LINUX; }

    public enum OS {
        LINUX;

        public void openUri(URI uri) {
            LogUtils.getLogger().info("Opening link {}", uri);
            OPENED_LINKS.add(uri);
        }
    }
}
