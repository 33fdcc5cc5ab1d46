/*
 * Draws the hologram HUD each frame from one static entry point, keeping no state of its own and
 * reading everything from WorldImportManager, HologramManager and HologramHudConfig. render checks
 * its cases in priority order and stops at the first that applies: the import-adjust banner alone,
 * nothing when the hologram is inactive, or the transform banner alone while a build is pending.
 * Otherwise it draws the optional transform banner, then the targeted-block banner and a compact
 * or full status card. Both card styles are placed by computeCardOrigin, which resolves the
 * configured anchor, adds offsets and clamps to the screen. Secondary text is drawn inside a
 * pushed, translated and scaled pose so it shrinks around its own origin, and each push is paired
 * with a pop.
 */
package com.example.blockfinder.architect.hologram;

import com.example.blockfinder.KeyBindings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

/**
 * On-screen HUD for the Ghost ESP hologram system with smart inventory
 * integration, anchored corner positioning, and project cycling info.
 */
public class HologramHudOverlay {

	public static void render(GuiGraphics guiGraphics, int screenWidth, int screenHeight) {
		Minecraft mc = Minecraft.getInstance();
		// Later steps call methods on mc.player and mc.level, such as countBlockInInventory and
		// getGameTime, so both must exist before anything is drawn.
		if (mc.player == null || mc.level == null)
			return;

		Font font = mc.font;

		// Import Adjustment HUD (highest priority - replaces all other ghost UI)
		if (WorldImportManager.isActive()) {
			renderImportAdjustBanner(guiGraphics, font, screenWidth);
			// Returning here means no hologram banner or card is drawn while import adjustment is
			// active, even if the hologram itself is active.
			return;
		}

		// Guards
		if (!HologramManager.isActive() || HologramManager.getVolume() == null) {
			return; // Do not render anything else when deactivated or no volume is set
		}

		// --- Build-pending mode: show only the transform banner, skip all status info ---
		if (HologramManager.isBuildPending()) {
			// This return comes before the HUD visibility guard, so the build banner still shows
			// when the HUD is configured as hidden.
			renderTransformModeBanner(guiGraphics, font, screenWidth);
			return;
		}

		// Transform mode banner (persistent, top-center)
		boolean isTransform = HologramManager.isTransformMode();
		if (isTransform) {
			// This is also drawn before the visibility guard. The same isTransform flag is passed
			// to the card so top-anchored cards move below this banner.
			renderTransformModeBanner(guiGraphics, font, screenWidth);
		}

		// -- HUD visibility guard --
		if (!HologramHudConfig.isHudVisible())
			return;

		// --- Targeted ghost block banner (with inventory check) -------------------
		HologramManager.TargetedGhostBlock target = HologramManager.getTargetedGhostBlock();
		if (target != null && HologramHudConfig.isShowTargetedBlockBanner()) {
			// In full style, the status card also draws a sub-banner for the same target under the
			// same config flag, so both banners appear together.
			renderTargetedGhostBanner(guiGraphics, font, mc, target, screenWidth, screenHeight);
		}

		// --- Compact/Full status card ---------------------------------------------
		renderStatusCard(guiGraphics, font, mc, target, screenWidth, screenHeight, isTransform);
	}

	// --- Import Adjust Mode live HUD ---------------------------------------------

	private static void renderImportAdjustBanner(GuiGraphics guiGraphics, Font font, int screenWidth) {
		// The width is capped at 360 and keeps 8 px on each side of narrow screens. For example, a
		// 300 px screen gives a 284 px banner at x = 8.
		int bannerW = Math.min(screenWidth - 16, 360);
		int bannerH = 50;
		int bx = (screenWidth - bannerW) / 2;
		int by = 8;

		// Dark translucent panel
		guiGraphics.fill(bx, by, bx + bannerW, by + bannerH, 0xF010141E);
		guiGraphics.renderOutline(bx, by, bannerW, bannerH, 0xFF00E5FF);

		// Title
		String title = I18n.get("architect.world_import.live_hud_title");
		guiGraphics.drawString(font, title, bx + 8, by + 4, 0xFF00E5FF, false);

		// Telemetry line
		BlockPos anchor = WorldImportManager.getAnchorPos();
		String telemetry = I18n.get("architect.world_import.live_hud_telemetry",
			anchor.getX(), anchor.getY(), anchor.getZ(),
			WorldImportManager.getSizeX(),
			WorldImportManager.getSizeY(),
			WorldImportManager.getSizeZ(),
			WorldImportManager.getRotationDeg(),
			WorldImportManager.getCachedNonAirCount());

		guiGraphics.pose().pushPose();
		guiGraphics.pose().translate(bx + 8, by + 16, 0);
		guiGraphics.pose().scale(0.72f, 0.72f, 1.0f);
		guiGraphics.drawString(font, telemetry, 0, 0, 0xFF52DE97, false);
		guiGraphics.drawString(font, I18n.get("architect.world_import.live_hud_nav"), 0, 12, 0xFFE0E6ED, false);
		guiGraphics.drawString(font, I18n.get("architect.world_import.live_hud_action"), 0, 23, 0xFFFFFFFF, false);
		guiGraphics.pose().popPose();
	}

	// --- Transform mode indicator (persistent top-center banner) ----------------

	private static void renderTransformModeBanner(GuiGraphics guiGraphics, Font font, int screenWidth) {
		int transW = 320, transH = 38;
		int transX = (screenWidth - transW) / 2;
		int transY = 8;

		// The same banner serves both modes. A pending build switches the outline and header to
		// green and swaps the header and action strings.
		boolean isBuild = HologramManager.isBuildPending();

		guiGraphics.fill(transX, transY, transX + transW, transY + transH, 0xF010141E);
		guiGraphics.renderOutline(transX, transY, transW, transH, isBuild ? 0xFF00E575 : 0xFFFF9E00);

		String header = isBuild
			? I18n.get("architect.hud.live_preview_title")
			: I18n.get("architect.hud.transform_title");
		guiGraphics.drawString(font, header, transX + 8, transY + 4, isBuild ? 0xFF00E575 : 0xFFFFB703, false);

		guiGraphics.pose().pushPose();
		guiGraphics.pose().translate(transX + 8, transY + 16, 0);
		guiGraphics.pose().scale(0.72f, 0.72f, 1.0f);
		guiGraphics.drawString(font, I18n.get("architect.hud.transform_nav"), 0, 0, 0xFFE0E6ED, false);
		String actionText = isBuild ? I18n.get("architect.hud.action_build") : I18n.get("architect.hud.action_transform");
		guiGraphics.drawString(font, actionText, 0, 11, 0xFFFFFFFF, false);
		guiGraphics.pose().popPose();
	}

	// --- Targeted ghost block banner (compact single line) ----------------------

	private static void renderTargetedGhostBanner(GuiGraphics guiGraphics, Font font, Minecraft mc,
			HologramManager.TargetedGhostBlock target, int screenWidth, int screenHeight) {
		Block block = target.state.getBlock();
		String blockName = block.getName().getString();
		int invCount = HologramManager.countBlockInInventory(mc.player, block);
		boolean isCreative = mc.player.isCreative();

		String middleAction = isCreative
			? I18n.get("architect.hud.action_middle_creative")
			: (invCount > 0
				? I18n.get("architect.hud.action_middle_inventory")
				: I18n.get("architect.hud.action_not_in_inventory"));
		String countStr = isCreative
			? I18n.get("architect.hud.creative")
			: "✔ " + invCount + " " + I18n.get("architect.hud.count_suffix");

		String fullBanner = "🎯 " + blockName + "  |  " + countStr + "  |  " + middleAction;

		// The width follows the text plus 7 px of padding on each side, and the banner is centred
		// horizontally 64 px above the bottom edge, 14 px tall.
		int bw = font.width(fullBanner) + 14;
		int bx = (screenWidth - bw) / 2;
		int by = screenHeight - 64;
		guiGraphics.fill(bx, by, bx + bw, by + 14, 0xEE0E131D);
		// A red outline appears only for a non-creative player holding none of the targeted block.
		guiGraphics.renderOutline(bx, by, bw, 14, invCount > 0 || isCreative ? 0xFF00FFCC : 0xFFFF5555);
		guiGraphics.drawString(font, fullBanner, bx + 7, by + 3, 0xFFFFFFFF, false);
	}

	// --- Status card (compact or full) with anchor positioning ------------------

	private static int[] computeCardOrigin(int cardW, int cardH, int screenWidth, int screenHeight, boolean isTransform) {
		// Returns {x, y} for a card of the given size. Top anchors drop to y = 50 in transform
		// mode because the transform banner spans y 8 to 46, which leaves a 4 px gap. The default
		// case places the card on the right edge, vertically centred.
		HologramHudConfig.HudPosition pos = HologramHudConfig.getPosition();
		int margin = 8;
		int x, y;

		switch (pos) {
			case TOP_RIGHT:
				x = screenWidth - cardW - margin;
				y = isTransform ? 50 : margin;
				break;
			case TOP_LEFT:
				x = margin;
				y = isTransform ? 50 : margin;
				break;
			case MIDDLE_LEFT:
				x = margin;
				y = (screenHeight - cardH) / 2;
				break;
			case BOTTOM_RIGHT:
				x = screenWidth - cardW - margin;
				y = screenHeight - cardH - 12;
				break;
			case BOTTOM_LEFT:
				x = margin;
				y = screenHeight - cardH - 28;
				break;
			default:
				x = screenWidth - cardW - margin;
				y = (screenHeight - cardH) / 2;
				break;
		}

		// Apply manual offsets from config
		x += HologramHudConfig.getOffsetX();
		y += HologramHudConfig.getOffsetY();

		// Clamp to screen bounds so the card never goes off-screen
		x = Math.max(2, Math.min(Math.max(2, screenWidth - cardW - 2), x));
		y = Math.max(2, Math.min(Math.max(2, screenHeight - cardH - 2), y));

		return new int[] { x, y };
	}

	private static void renderStatusCard(GuiGraphics guiGraphics, Font font, Minecraft mc,
			HologramManager.TargetedGhostBlock target, int screenWidth, int screenHeight, boolean isTransform) {
		// Without a focused project no card is drawn, but any banners above have already been
		// rendered.
		HologramManager.HologramProject focused = HologramManager.getFocusedProject();
		if (focused == null)
			return;

		if (HologramHudConfig.getStyle() == HologramHudConfig.HudStyle.COMPACT) {
			renderCompactStatusCard(guiGraphics, font, mc, focused, screenWidth, screenHeight, isTransform);
		} else {
			renderFullStatusCard(guiGraphics, font, mc, focused, target, screenWidth, screenHeight, isTransform);
		}
	}

	// --- Compact style (single-line minimal HUD) --------------------------------

	private static void renderCompactStatusCard(GuiGraphics guiGraphics, Font font, Minecraft mc,
			HologramManager.HologramProject focused, int screenWidth, int screenHeight, boolean isTransform) {
		int wrong = focused.getWrongCount();
		float pct = focused.getProgressPercentage();
		int totalProjects = HologramManager.getActiveProjects().size();
		int focusedIdx = HologramManager.getFocusedIndex();
		boolean isCelebration = focused.isCelebrationActive(mc.level.getGameTime());

		int badgeW = 166, badgeH = 22;
		int[] origin = computeCardOrigin(badgeW, badgeH, screenWidth, screenHeight, isTransform);
		int badgeX = origin[0];
		int badgeY = origin[1];

		// The celebration badge shows a full green bar whatever the percentage, and its name is
		// cut to 16 characters by truncate.
		if (isCelebration) {
			guiGraphics.fill(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, 0xEE162214);
			guiGraphics.renderOutline(badgeX, badgeY, badgeW, badgeH, 0xFFFFD700);
			String celebTitle = "🎉 " + truncate(focused.getName(), 16) + " 100%";
			guiGraphics.pose().pushPose();
			guiGraphics.pose().translate(badgeX + 6, badgeY + 4, 0);
			guiGraphics.pose().scale(0.78f, 0.78f, 1.0f);
			guiGraphics.drawString(font, celebTitle, 0, 0, 0xFFFFD700, false);
			guiGraphics.pose().popPose();
			int barX = badgeX + 6, barY = badgeY + badgeH - 7;
			int barW = badgeW - 12, barH = 3;
			guiGraphics.fill(barX, barY, barX + barW, barY + barH, 0xFF00E575);
			guiGraphics.renderOutline(barX, barY, barW, barH, 0xFF52DE97);
			return;
		}

		// Normal compact
		guiGraphics.fill(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, 0xDD141822);
		guiGraphics.renderOutline(badgeX, badgeY, badgeW, badgeH, 0xFF00E5FF);

		String pctStr = String.format("%.0f%%", pct);
		String wrongStr = (wrong > 0) ? (" ⚠" + wrong) : "";
		String rightText = pctStr + wrongStr;

		// Keep the right side fully visible and truncate only the project name.
		float textScale = 0.76f;
		// The right-hand text is measured at its drawn scale. For example, if it is 40 px
		// unscaled, rightScaledW = ceil(30.4) = 31 and maxLeftPx = 166 - 14 - 31 = 121.
		int rightScaledW = (int) Math.ceil(font.width(rightText) * textScale);
		String idxPart = (totalProjects > 1) ? (" (" + (focusedIdx + 1) + "/" + totalProjects + ")") : "";
		String prefix = "👻 ";
		int maxLeftPx = Math.max(24, badgeW - 14 - rightScaledW);
		int fixedPx = (int) Math.ceil(font.width(prefix + idxPart) * textScale);
		// The scaled pixel budget is divided by the scale to get back to the unscaled units that
		// font.width uses, with a floor of 12.
		int availNameUnscaled = Math.max(12, (int) ((maxLeftPx - fixedPx) / textScale));

		String projName = focused.getName() != null ? focused.getName() : "";
		String trimmedName = projName;
		if (font.width(projName) > availNameUnscaled) {
			int ellipsisW = font.width("…");
			// The ellipsis width is reserved before cutting so the "…" still fits.
			// plainSubstrByWidth keeps the longest prefix within the width, and the floor of 6
			// lets a little of the name survive on very tight budgets.
			trimmedName = font.plainSubstrByWidth(projName, Math.max(6, availNameUnscaled - ellipsisW)) + "…";
		}
		String leftTitle = prefix + trimmedName + idxPart;

		guiGraphics.pose().pushPose();
		guiGraphics.pose().translate(badgeX + 6, badgeY + 4, 0);
		guiGraphics.pose().scale(textScale, textScale, 1.0f);
		guiGraphics.drawString(font, leftTitle, 0, 0, 0xFF00E5FF, false);
		guiGraphics.pose().popPose();

		// The percentage block is right-aligned: badge right edge, minus 6 px padding, minus its
		// scaled width.
		int rightX = badgeX + badgeW - 6 - rightScaledW;
		guiGraphics.pose().pushPose();
		guiGraphics.pose().translate(rightX, badgeY + 4, 0);
		guiGraphics.pose().scale(textScale, textScale, 1.0f);
		guiGraphics.drawString(font, pctStr, 0, 0, 0xFF52DE97, false);
		if (wrong > 0) {
			// The x value is in scaled units because it is inside the scaled pose, so the warning
			// starts exactly where pctStr ends.
			guiGraphics.drawString(font, wrongStr, font.width(pctStr), 0, 0xFFFF4444, false);
		}
		guiGraphics.pose().popPose();

		int barX = badgeX + 6, barY = badgeY + badgeH - 7;
		int barW = badgeW - 12, barH = 3;
		guiGraphics.fill(barX, barY, barX + barW, barY + barH, 0xFF0A0C10);
		// The fill is truncated toward zero. For example, pct 37.5 with barW 154 gives (int) 57.75
		// = 57 px.
		int fillW = (int) (barW * (pct / 100.0f));
		if (fillW > 0)
			guiGraphics.fill(barX, barY, barX + fillW, barY + barH, 0xFF00E575);
		guiGraphics.renderOutline(barX, barY, barW, barH, 0xFF353D50);
	}

	// --- Full style (detailed multi-line HUD) -----------------------------------

	private static void renderFullStatusCard(GuiGraphics guiGraphics, Font font, Minecraft mc,
			HologramManager.HologramProject focused, HologramManager.TargetedGhostBlock target,
			int screenWidth, int screenHeight, boolean isTransform) {

		int total = focused.getTotalBlockCount();
		int completed = focused.getCompletedCount();
		int wrong = focused.getWrongCount();
		float pct = focused.getProgressPercentage();
		BlockPos anchor = focused.getAnchorPos();
		String modeName = focused.getDisplayMode().getLabel();

		int totalProjects = HologramManager.getActiveProjects().size();
		int focusedIdx = HologramManager.getFocusedIndex();

		String toggleKey = KeyBindings.TOGGLE_HOLOGRAM_KEY.getTranslatedKeyMessage().getString();
		String cycleKey = KeyBindings.CYCLE_HOLOGRAM_MODE_KEY.getTranslatedKeyMessage().getString();

		String hints;
		// With several projects the hint uses only the cycle key. A single project gets both the
		// toggle and the cycle key.
		if (totalProjects > 1) {
			hints = I18n.get("architect.hud.hints_multi", cycleKey);
		} else {
			hints = I18n.get("architect.hud.hints_single", toggleKey, cycleKey);
		}

		boolean isCelebration = focused.isCelebrationActive(mc.level.getGameTime());

		int badgeW = 224;
		// The base height is 36. A wrong-block count adds 10 px for the extra red line drawn at
		// scaled y 18, and the celebration layout uses 42.
		int badgeH = isCelebration ? 42 : (wrong > 0 ? 46 : 36);
		int[] origin = computeCardOrigin(badgeW, badgeH, screenWidth, screenHeight, isTransform);
		int badgeX = origin[0];
		int badgeY = origin[1];

		if (isCelebration) {
			guiGraphics.fill(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, 0xEE162214);
			guiGraphics.renderOutline(badgeX, badgeY, badgeW, badgeH, 0xFFFFD700);

			guiGraphics.drawString(font, I18n.get("architect.hud.congrats"), badgeX + 6, badgeY + 4, 0xFFFFD700, false);

			int barX = badgeX + 6, barY = badgeY + 16;
			int barW = badgeW - 12, barH = 5;
			guiGraphics.fill(barX, barY, barX + barW, barY + barH, 0xFF00E575);
			guiGraphics.renderOutline(barX, barY, barW, barH, 0xFF52DE97);

			guiGraphics.pose().pushPose();
			guiGraphics.pose().translate(badgeX + 6, badgeY + 25, 0);
			guiGraphics.pose().scale(0.75f, 0.75f, 1.0f);
			guiGraphics.drawString(font, I18n.get("architect.hud.completed_desc", focused.getName(), total), 0, 0, 0xFFE0E6ED, false);
			guiGraphics.drawString(font, hints, 0, 9, 0xFF8A99AD, false);
			guiGraphics.pose().popPose();
			return;
		} else {
			guiGraphics.fill(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, 0xDD141822);
			guiGraphics.renderOutline(badgeX, badgeY, badgeW, badgeH, 0xFF00E5FF);

			String title;
			if (totalProjects > 1) {
				// This title is built with String.format instead of I18n and cuts the project name
				// to 14 characters so the index and mode still fit.
				title = String.format("👻 %s (%d/%d) [%s]", truncate(focused.getName(), 14), focusedIdx + 1, totalProjects, modeName);
			} else {
				title = I18n.get("architect.hud.ghost_title_single", modeName);
			}
			guiGraphics.drawString(font, title, badgeX + 6, badgeY + 4, 0xFF00E5FF, false);

			int barX = badgeX + 6, barY = badgeY + 16;
			int barW = badgeW - 12, barH = 5;
			guiGraphics.fill(barX, barY, barX + barW, barY + barH, 0xFF0A0C10);
			// This uses the same truncating fill rule as the compact bar, but with a 5 px tall
			// bar.
			int fillW = (int) (barW * (pct / 100.0f));
			if (fillW > 0)
				guiGraphics.fill(barX, barY, barX + fillW, barY + barH, 0xFF00E575);
			guiGraphics.renderOutline(barX, barY, barW, barH, 0xFF353D50);

			String progress = I18n.get("architect.hud.progress", completed, total, pct);
			String posInfo = I18n.get("architect.hud.pos_info", anchor.getX(), anchor.getY(), anchor.getZ(), focused.getRotationDeg());
			guiGraphics.pose().pushPose();
			guiGraphics.pose().translate(badgeX + 6, badgeY + 24, 0);
			guiGraphics.pose().scale(0.75f, 0.75f, 1.0f);
			guiGraphics.drawString(font, progress + " | " + posInfo, 0, 0, 0xFFE0E6ED, false);
			guiGraphics.drawString(font, hints, 0, 9, 0xFF8A99AD, false);
			if (wrong > 0) {
				guiGraphics.drawString(font, I18n.get("architect.hud.wrong_blocks", wrong), 0, 18, 0xFFFF4444, false);
			}
			guiGraphics.pose().popPose();
		}

		// --- Targeted block sub-banner (full style only, below or above card) ------
		if (target != null && HologramHudConfig.isShowTargetedBlockBanner()) {
			int tW = badgeW, tH = 24;
			HologramHudConfig.HudPosition pos = HologramHudConfig.getPosition();
			// The sub-banner goes above the card for bottom anchors, or when placing it below
			// would cross the bottom edge. For example, screenHeight 240, badgeY 190 and badgeH 36
			// give 190 + 36 + 4 + 24 = 254 > 238, so tY = max(2, 162) = 162.
			boolean flipAbove = (pos == HologramHudConfig.HudPosition.BOTTOM_LEFT
					|| pos == HologramHudConfig.HudPosition.BOTTOM_RIGHT
					|| badgeY + badgeH + 4 + tH > screenHeight - 2);
			int tY = flipAbove ? Math.max(2, badgeY - tH - 4) : (badgeY + badgeH + 4);

			guiGraphics.fill(badgeX, tY, badgeX + tW, tY + tH, 0xEE111827);
			guiGraphics.renderOutline(badgeX, tY, tW, tH, 0xFF00FFCC);

			Block block = target.state.getBlock();
			String bName = block.getName().getString();
			int inInv = HologramManager.countBlockInInventory(mc.player, block);
			boolean isCreative = mc.player.isCreative();

			guiGraphics.drawString(font, "🎯 " + bName, badgeX + 6, tY + 3, 0xFF00FFCC, false);

			guiGraphics.pose().pushPose();
			guiGraphics.pose().translate(badgeX + 6, tY + 13, 0);
			guiGraphics.pose().scale(0.75f, 0.75f, 1.0f);
			String invText;
			int invColor;
			// Creative mode is checked first, so a creative player sees the creative text even
			// when the inventory also holds the block.
			if (isCreative) {
				invText = I18n.get("architect.hud.inv_creative");
				invColor = 0xFFFFD700;
			} else if (inInv > 0) {
				invText = I18n.get("architect.hud.inv_available", inInv);
				invColor = 0xFF00E575;
			} else {
				invText = I18n.get("architect.hud.inv_missing");
				invColor = 0xFFFF4444;
			}
			guiGraphics.drawString(font, invText, 0, 0, invColor, false);
			guiGraphics.pose().popPose();
		}
	}

	/**
	 * Returns maxLen - 1 characters plus "…", so the result is maxLen characters long. For
	 * example, a 16-character name with maxLen 14 keeps 13 characters and adds the ellipsis. A
	 * null input returns an empty string, and maxLen must be at least 1.
	 */
	private static String truncate(String text, int maxLen) {
		if (text == null)
			return "";
		return text.length() > maxLen ? text.substring(0, maxLen - 1) + "…" : text;
	}
}
