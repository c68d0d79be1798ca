package com.mivetix.mod.update;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.net.URI;
import java.util.Locale;

/**
 * Opens a web address in the system browser.
 */
public final class BrowserOpener {
    private static final Logger log = LoggerFactory.getLogger(BrowserOpener.class);

    private BrowserOpener() {
    }

    /**
     * Opens {@code url} (http or https only, since it comes from a server) and returns false when
     * it is not a web address or no browser could be started.
     */
    public static boolean open(String url) {
        try {
            URI uri = URI.create(url.trim());
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
            if (!scheme.equals("http") && !scheme.equals("https")) {
                return false;
            }
            // The game usually runs headless for AWT, so the OS launcher is the common path.
            if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()
                    && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(uri);
                return true;
            }
            String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
            String[] command;
            if (os.contains("win")) {
                command = new String[]{"rundll32", "url.dll,FileProtocolHandler", uri.toString()};
            } else if (os.contains("mac")) {
                command = new String[]{"open", uri.toString()};
            } else {
                command = new String[]{"xdg-open", uri.toString()};
            }
            new ProcessBuilder(command).start();
            return true;
        } catch (Exception e) {
            log.warn("Could not open browser for {}: {}", url, e.toString());
            return false;
        }
    }
}
