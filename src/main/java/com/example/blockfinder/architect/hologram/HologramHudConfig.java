/*
 * Fixed HUD settings: each getter returns a constant, so the HUD is always shown, with the
 * targeted block banner, in full style at the middle right and with no offset.
 */
package com.example.blockfinder.architect.hologram;

/** The hologram HUD's settings, with their plain defaults. */
public class HologramHudConfig {
    public enum HudPosition { TOP_LEFT, TOP_RIGHT, MIDDLE_LEFT, MIDDLE_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

    public enum HudStyle { FULL, COMPACT }

    public static boolean isHudVisible() { return true; }
    public static boolean isShowTargetedBlockBanner() { return true; }
    public static HudPosition getPosition() { return HudPosition.MIDDLE_RIGHT; }
    public static int getOffsetX() { return 0; }
    public static int getOffsetY() { return 0; }
    public static HudStyle getStyle() { return HudStyle.FULL; }
}
