package app.error;

import org.videolan.libvlc.util.AndroidUtil;

/**
 * Switches for the interface settings: the orientation, theme and interface entries are enabled
 * only where the platform supports them.
 */
public class UiFeatureFlags {
    public static boolean customizationEnabled = AndroidUtil.isHoneycombOrLater;
}
