/*
 * Shows ModMenu's mods as a scrollable grid. The grid is filtered by ModMenu's hidden flag, the
 * library setting, the privacy lock, per-mod hiding and the search query, then split into
 * favorites, mods with a config screen, and mods without one. rebuildList produces the ordered
 * visible list and two boundary counts. The layout helpers turn those counts plus yOffset into
 * tile and divider positions, and both rendering and mouseClicked use these helpers, so hit areas
 * always match what is drawn. Clicks on header or tile controls change GridMenu's config, save it
 * and rebuild the list. Icon textures are registered lazily, cached per mod id and released in
 * removed().
 */
package com.renlavo.gridmenu.gui;

import com.renlavo.gridmenu.GridMenu;
import com.renlavo.gridmenu.config.GridMenuConfig;
import com.terraformersmc.modmenu.ModMenu;
import com.terraformersmc.modmenu.config.ModMenuConfig;
import com.terraformersmc.modmenu.gui.ModsScreen;
import com.terraformersmc.modmenu.util.mod.Mod;
import com.terraformersmc.modmenu.util.mod.fabric.FabricIconHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/**
 * A grid view of the installed mods, grouped into favorites, mods with settings and mods without.
 * Each tile offers a gear to open the mod's config, plus hide and favorite toggles on hover.
 */
public class GridScreen extends Screen {

	/**
	 * Height of the opaque header bar; the tile viewport starts 4 px below it, at y 48.
	 */
	private static final int HEADER_H = 44;
	private static final int MARGIN = 10;
	/**
	 * Together with GAP and MARGIN this sets the column count, so changing it reflows every
	 * section.
	 */
	private static final int TILE_W = 180;
	private static final int TILE_H = 24;
	private static final int GAP = 4;
	private static final int ICON_SIZE = 16;
	/**
	 * Also used as the square size of both header buttons, for drawing and for hit testing.
	 */
	private static final int GEAR_SIZE = 20;
	/**
	 * Each visible section label adds this many pixels to the content height and pushes the later
	 * sections down.
	 */
	private static final int DIVIDER_H = 18;
	/**
	 * One wheel notch (scrollY 1.0) moves the content 18 px.
	 */
	private static final int SCROLL_STEP = 18;

	/**
	 * Used when a mod has no icon, when loading its icon threw, or when drawing it failed.
	 */
	private static final Identifier FALLBACK_ICON = Identifier.withDefaultNamespace("textures/misc/unknown_pack.png");
	/**
	 * Legacy combined gear sprite: 32x64, normal upper half, hovered lower half.
	 */
	private static final Identifier CONFIGURE_BUTTON_TEXTURE = Identifier.fromNamespaceAndPath("modmenu", "textures/gui/configure_button.png");
	/**
	 * Used instead of the legacy sheet when useLegacyGearSheet finds no such resource.
	 */
	private static final Identifier CONFIGURE_SPRITE_ENABLED = Identifier.fromNamespaceAndPath("modmenu", "configure/enabled");
	private static final Identifier CONFIGURE_SPRITE_FOCUSED = Identifier.fromNamespaceAndPath("modmenu", "configure/focused");

	/**
	 * On a tile the open eye marks a mod that is currently hidden (the click unhides it); in the
	 * header it marks showHidden as on.
	 */
	private static final Identifier OPEN_EYE_TEXTURE = Identifier.fromNamespaceAndPath("gridmenu", "textures/gui/eye_open.png");
	private static final Identifier HIDDEN_EYE_TEXTURE = Identifier.fromNamespaceAndPath("gridmenu", "textures/gui/eye_hidden.png");
	private static final int EYE_SIZE = 16;

	private static final Identifier STAR_FILLED_TEXTURE = Identifier.fromNamespaceAndPath("gridmenu", "textures/gui/star_filled.png");
	private static final Identifier STAR_OUTLINE_TEXTURE = Identifier.fromNamespaceAndPath("gridmenu", "textures/gui/star_outline.png");
	private static final int STAR_SIZE = 16;

	/**
	 * Returned to by onClose, and handed to ModsScreen when switching back to the list view.
	 */
	private final Screen parent;
	/**
	 * Maps a mod id to its registered texture or to FALLBACK_ICON; entries in the gridmenu
	 * namespace are released in removed().
	 */
	private final Map<String, Identifier> iconCache = new HashMap<>();
	/**
	 * Ids listed here skip icon loading and get the fallback until removed() clears the set.
	 */
	private final Set<String> brokenIcons = new HashSet<>();
	/**
	 * Memoises ModMenu.hasConfigScreen per mod id for the lifetime of this screen instance,
	 * including false results from failures.
	 */
	private final Map<String, Boolean> hasConfigCache = new HashMap<>();

	private EditBox searchBox;
	/**
	 * Kept outside the EditBox so that init, which recreates the widgets on resize, can restore
	 * the text.
	 */
	private String query = "";
	/**
	 * Ordered as favorites, then with-config, then no-config, each section sorted; favoriteCount
	 * and aboveDividerCount mark the section boundaries.
	 */
	private List<Mod> visible = List.of();
	private int favoriteCount = 0;

	/** Number of entries in {@link #visible} before the "no settings" section begins. */
	private int aboveDividerCount = 0;

	/**
	 * Pixels scrolled down from the top; clampScroll keeps it between 0 and contentHeight minus
	 * the viewport height.
	 */
	private double yOffset = 0.0;

	/** Library visibility modes derived from ModMenu's SHOW_LIBRARIES option. */
	private static final int LIBRARIES_HIDE = 0;
	/**
	 * Library mods are listed only if they have a config screen.
	 */
	private static final int LIBRARIES_WITH_CONFIG = 1;
	private static final int LIBRARIES_SHOW = 2;

	/**
	 * Created on the first icon load and closed and nulled in removed().
	 */
	private FabricIconHandler iconHandler;
	/** null = unknown, true/false = resolved once from ModMenu's gear resource. */
	private Boolean legacyGearSheet;

	public GridScreen(Screen parent) {
		super(Component.literal("Mods"));
		this.parent = parent;
	}

	/**
	 * Runs when the screen opens and again on resize. The value is set before the responder is
	 * attached, so restoring it does not trigger a rebuild, and rebuildList is instead called once
	 * at the end.
	 */
	@Override
	protected void init() {
		this.searchBox = new EditBox(this.font, this.width / 2 - 90, 13, 180, 18, Component.literal("Search"));
		this.searchBox.setValue(this.query);
		this.searchBox.setResponder(text -> {
			this.query = text;
			this.rebuildList();
		});
		this.addRenderableWidget(this.searchBox);
		// The Done button is 76 px wide at the right margin; headerEyeX and headerListX derive
		// their positions from the same numbers.
		this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> this.onClose())
				.bounds(this.width - MARGIN - 76, 12, 76, 20).build());
		this.rebuildList();
	}

	/**
	 * Filters all ModMenu mods, partitions them into three sections, sorts each section with
	 * ModMenu's comparator, and records the boundaries. Favorite membership wins over config
	 * status, so a favorite without settings still goes to the first section.
	 */
	private void rebuildList() {
		GridMenuConfig cfg = GridMenu.config();
		int libraries = this.libraryVisibilityMode();
		String q = this.query.toLowerCase(Locale.ROOT);
		List<Mod> mods = new ArrayList<>();
		for (Mod m : ModMenu.MODS.values()) {
			if (m.isHidden()) continue;
			if (ModMenu.PARENT_MAP.containsValue(m)) continue; // badged children, not top level
			// The library checks apply only below LIBRARIES_SHOW: in HIDE mode every library is
			// dropped, and in WITH_CONFIG mode only libraries without a config screen are dropped.
			if (libraries < LIBRARIES_SHOW && m.getBadges().contains(Mod.Badge.LIBRARY)) {
				if (libraries == LIBRARIES_HIDE || !this.hasConfig(m.getId())) {
					continue;
				}
			}
			// With the privacy lock on, locked mods are dropped even when showHidden is set.
			if (cfg.privacyLock && cfg.lockedHidden.contains(m.getId())) continue;
			if (!cfg.showHidden && cfg.hiddenMods.contains(m.getId())) continue;
			if (!this.matchesSearch(m, q)) continue;
			mods.add(m);
		}

		List<Mod> favorite = new ArrayList<>();
		List<Mod> withConfig = new ArrayList<>();
		List<Mod> noConfig = new ArrayList<>();
		for (Mod m : mods) {
			if (cfg.favoriteMods.contains(m.getId())) favorite.add(m);
			else if (this.hasConfig(m.getId())) withConfig.add(m);
			else noConfig.add(m);
		}
		// Keep ModMenu's sort order.
		Comparator<Mod> comparator = ModMenuConfig.SORTING.getValue().getComparator();
		favorite.sort(comparator);
		withConfig.sort(comparator);
		noConfig.sort(comparator);

		// The favorite list is reused as the combined list. For example, 2 favorites, 5 with
		// config and 3 without give favoriteCount 2, aboveDividerCount 7 and 10 visible entries.
		this.favoriteCount = favorite.size();
		favorite.addAll(withConfig);
		this.aboveDividerCount = favorite.size();
		favorite.addAll(noConfig);

		this.visible = favorite;
		// A shorter list can leave yOffset past the new maximum, so it is clamped again here.
		this.clampScroll();
	}

	/**
	 * The query arrives already lower-cased. Name and id share one try block, so if the name
	 * lookup throws, the id is not checked. Authors, summary and description each have their own
	 * try block, so a failure in one still lets the later fields match.
	 */
	private boolean matchesSearch(Mod mod, String q) {
		if (q.isEmpty()) return true;
		try {
			if (mod.getTranslatedName().toLowerCase(Locale.ROOT).contains(q)) return true;
			if (mod.getId().toLowerCase(Locale.ROOT).contains(q)) return true;
		} catch (Throwable ignored) {
		}
		try {
			for (String a : mod.getAuthors()) {
				if (a != null && a.toLowerCase(Locale.ROOT).contains(q)) return true;
			}
		} catch (Throwable ignored) {
		}
		try {
			String sum = mod.getTranslatedSummary();
			if (sum != null && sum.toLowerCase(Locale.ROOT).contains(q)) return true;
		} catch (Throwable ignored) {
		}
		try {
			String desc = mod.getTranslatedDescription();
			return desc != null && desc.toLowerCase(Locale.ROOT).contains(q);
		} catch (Throwable ignored) {
		}
		return false;
	}

	/**
	 * Reads ModMenu's {@code SHOW_LIBRARIES} regardless of whether the option serializes as a legacy
	 * boolean or the newer enum. Unknown values are treated as "show libraries".
	 */
	private int libraryVisibilityMode() {
		try {
			// Looked up by reflection because the option's value type differs between ModMenu
			// versions; the field is static, so get(null) is used.
			Field field = ModMenuConfig.class.getField("SHOW_LIBRARIES");
			Object option = field.get(null);
			Object value = option.getClass().getMethod("getValue").invoke(option);
			if (value instanceof Boolean b) {
				return b ? LIBRARIES_SHOW : LIBRARIES_HIDE;
			}
			// The value is matched by its string form, so enum constant names select the mode; a
			// null value becomes "null" and falls to SHOW.
			return switch (String.valueOf(value)) {
				case "FALSE" -> LIBRARIES_HIDE;
				case "WITH_CONFIG" -> LIBRARIES_WITH_CONFIG;
				default -> LIBRARIES_SHOW;
			};
		} catch (Throwable ignored) {
			return LIBRARIES_SHOW;
		}
	}

	/** Cached per mod id; a failing lookup counts as no config screen. */
	private boolean hasConfig(String modId) {
		// computeIfAbsent also stores the false returned after an exception, so a failing lookup
		// is not retried.
		return this.hasConfigCache.computeIfAbsent(modId, id -> {
			try {
				return ModMenu.hasConfigScreen(id);
			} catch (Throwable ignored) {
				return false;
			}
		});
	}

	private int columns() {
		// Example: at width 854, (854 - 20 + 4) / 184 = 4 columns; Math.max keeps at least one
		// column in a very narrow window.
		return Math.max(1, (this.width - MARGIN * 2 + GAP) / (TILE_W + GAP));
	}

	private int gridLeft() {
		int cols = this.columns();
		// Centres the grid: 4 columns span 4*180 + 3*4 = 732 px, so at width 854 the left edge is
		// (854 - 732) / 2 = 61.
		return (this.width - (cols * TILE_W + (cols - 1) * GAP)) / 2;
	}

	private int viewportTop() {
		return HEADER_H + 4;
	}

	private int viewportBottom() {
		return this.height - MARGIN;
	}

	private int rowsFor(int count) {
		int cols = this.columns();
		// Ceiling division: 5 tiles in 4 columns take 2 rows, and 0 tiles take 0 rows.
		return (count + cols - 1) / cols;
	}

	private int favoriteHeaderHeight() {
		return this.favoriteCount > 0 ? DIVIDER_H : 0;
	}

	private int favoriteSeparatorHeight() {
		// The "Settings" label appears only when favorites exist above it and the with-config
		// section is not empty.
		return this.favoriteCount > 0 && this.aboveDividerCount > this.favoriteCount ? DIVIDER_H : 0;
	}

	private int dividerHeight() {
		// The "No settings" label needs entries both above and below it; if every entry lacks
		// settings, no label is drawn.
		return this.aboveDividerCount > 0 && this.aboveDividerCount < this.visible.size() ? DIVIDER_H : 0;
	}

	/**
	 * The trailing GAP is removed after the last row. Example with 4 columns and sections of
	 * 2/5/3: 1+2+1 rows give 4*28 - 4 = 108, plus three 18 px labels, for 162. An empty list
	 * yields -4, which clampScroll turns into a maximum of 0.
	 */
	private int contentHeight() {
		int favoriteRows = this.rowsFor(this.favoriteCount);
		int configuredRows = this.rowsFor(this.aboveDividerCount - this.favoriteCount);
		int noConfigRows = this.rowsFor(this.visible.size() - this.aboveDividerCount);
		return this.favoriteHeaderHeight()
				+ this.favoriteSeparatorHeight()
				+ this.dividerHeight()
				+ (favoriteRows + configuredRows + noConfigRows) * (TILE_H + GAP) - GAP;
	}

	private void clampScroll() {
		int viewport = this.viewportBottom() - this.viewportTop();
		double max = Math.max(0, this.contentHeight() - viewport);
		this.yOffset = Math.max(0.0, Math.min(this.yOffset, max));
	}

	/**
	 * Gives the position within the entry's own section, so each section starts a fresh row at
	 * column 0.
	 */
	private int tierIndex(int index) {
		if (index < this.favoriteCount) return index;
		if (index < this.aboveDividerCount) return index - this.favoriteCount;
		return index - this.aboveDividerCount;
	}

	private int tileX(int index) {
		return this.gridLeft() + (this.tierIndex(index) % this.columns()) * (TILE_W + GAP);
	}

	/**
	 * Adds the heights of earlier sections and labels, mirroring contentHeight. Example: counts
	 * 2/7 with 4 columns, index 3 has section index 1 and row 0, so y = 48 + 18 + 28 + 18 = 112,
	 * minus yOffset.
	 */
	private int tileY(int index) {
		int y = this.viewportTop() - (int) this.yOffset + this.favoriteHeaderHeight();
		int row = this.tierIndex(index) / this.columns();
		if (index >= this.favoriteCount) {
			y += this.rowsFor(this.favoriteCount) * (TILE_H + GAP) + this.favoriteSeparatorHeight();
		}
		if (index >= this.aboveDividerCount) {
			y += this.rowsFor(this.aboveDividerCount - this.favoriteCount) * (TILE_H + GAP)
					+ this.dividerHeight();
		}
		return y + row * (TILE_H + GAP);
	}

	private int favoriteHeaderY() {
		return this.viewportTop() - (int) this.yOffset;
	}

	/**
	 * Sits right below the favorite rows, where tileY places the with-config section's label gap.
	 */
	private int favoriteSeparatorY() {
		return this.viewportTop() - (int) this.yOffset
				+ this.favoriteHeaderHeight()
				+ this.rowsFor(this.favoriteCount) * (TILE_H + GAP);
	}

	/**
	 * Offsets match those tileY adds for entries at or beyond aboveDividerCount.
	 */
	private int dividerY() {
		return this.viewportTop() - (int) this.yOffset
				+ this.favoriteHeaderHeight()
				+ this.favoriteSeparatorHeight()
				+ (this.rowsFor(this.favoriteCount) + this.rowsFor(this.aboveDividerCount - this.favoriteCount))
				* (TILE_H + GAP);
	}

	/**
	 * Header-bar control positions, shared by rendering and click handling so the buttons
	 * cannot drift apart.
	 */
	private int headerEyeX() {
		return this.width - MARGIN - 76 - 26; // 26 px to the left of "Done"
	}

	/**
	 * Same y as the Done button, so the three header controls line up.
	 */
	private int headerEyeY() {
		return 12;
	}

	private int headerListX() {
		// Example: at width 854 the eye button sits at x 742 and this button at x 716.
		return this.headerEyeX() - 26; // a second header button, left of the visibility toggle
	}

	/**
	 * Draws the whole screen in this order: dimming fill, clipped tiles and labels, then the
	 * header bar and its controls.
	 */
	@Override
	public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
		super.extractBackground(g, mouseX, mouseY, delta);

		g.fill(0, 0, this.width, this.height, 0xB0101014);

		// Tiles render first so the opaque header paints over any partially scrolled-out tile.
		g.enableScissor(0, this.viewportTop(), this.width, this.viewportBottom());
		for (int i = 0; i < this.visible.size(); i++) {
			int y = this.tileY(i);
			// Tiles wholly outside the viewport are skipped; partly visible ones are drawn and
			// clipped by the scissor.
			if (y + TILE_H <= this.viewportTop() || y >= this.viewportBottom()) continue;
			this.renderTile(g, this.visible.get(i), this.tileX(i), y, mouseX, mouseY);
		}
		// Drawn while the scissor is still on, so labels are clipped like tiles.
		if (this.favoriteHeaderHeight() > 0) {
			this.renderDivider(g, "Favorites", this.favoriteHeaderY());
		}
		if (this.favoriteSeparatorHeight() > 0) {
			this.renderDivider(g, "Settings", this.favoriteSeparatorY());
		}
		if (this.dividerHeight() > 0) {
			this.renderDivider(g, "No settings", this.dividerY());
		}
		g.disableScissor();

		boolean showHidden = GridMenu.config().showHidden;

		// Opaque header drawn after the tiles so it sits above them.
		g.fill(0, 0, this.width, HEADER_H, 0xE8161A1E);
		g.fill(0, HEADER_H, this.width, HEADER_H + 1, 0xFF000000);

		// Counts every id in hiddenMods, whether or not that mod passed the other filters, for
		// example "12 shown · 3 hidden".
		int hidden = GridMenu.config().hiddenMods.size();
		String subtitle = this.visible.size() + " shown";
		if (!showHidden && hidden > 0) subtitle += " \u00b7 " + hidden + " hidden";
		int titleY = 18;
		g.text(this.font, "Mods", MARGIN + 2, titleY, 0xFFFFFFFF);
		int titleWidth = this.font.width("Mods");
		g.text(this.font, subtitle, MARGIN + 2 + titleWidth + 8, titleY, 0xFF8A9098);

		int lx = this.headerListX();
		int ly = this.headerEyeY();
		boolean listHov = mouseX >= lx && mouseX < lx + GEAR_SIZE && mouseY >= ly && mouseY < ly + GEAR_SIZE;
		g.fill(lx, ly, lx + GEAR_SIZE, ly + GEAR_SIZE, 0xC02A2E36);
		g.outline(lx, ly, GEAR_SIZE, GEAR_SIZE, listHov ? 0xFFFFFFFF : 0xFF5A5F6A);
		int lineColor = listHov ? 0xFFFFFFFF : 0xFFB8BCC4;
		// The list icon is built from fills: three rows 4 px apart, starting 5 px down, each with
		// a 2 px bullet and an 8 px line.
		for (int row = 0; row < 3; row++) {
			int ry = ly + 5 + row * 4;
			g.fill(lx + 4, ry, lx + 6, ry + 2, lineColor);   // bullet
			g.fill(lx + 8, ry, lx + 16, ry + 2, lineColor);  // entry line
		}
		if (listHov) {
			g.setTooltipForNextFrame(this.font, Component.literal("Classic list view"), mouseX, mouseY);
		}

		int ex = this.headerEyeX();
		int ey = this.headerEyeY();
		boolean eyeHovered = mouseX >= ex && mouseX < ex + GEAR_SIZE && mouseY >= ey && mouseY < ey + GEAR_SIZE;
		// The button background and border stay highlighted while showHidden is on, regardless of
		// hover.
		g.fill(ex, ey, ex + GEAR_SIZE, ey + GEAR_SIZE, showHidden ? 0xE8404550 : 0xC02A2E36);
		g.outline(ex, ey, GEAR_SIZE, GEAR_SIZE, showHidden ? 0xFFFFD75F : (eyeHovered ? 0xFFFFFFFF : 0xFF5A5F6A));
		blitControl(g, showHidden ? OPEN_EYE_TEXTURE : HIDDEN_EYE_TEXTURE, ex + 2, ey + 2, 0xFFFFFFFF);
		if (eyeHovered) {
			g.setTooltipForNextFrame(this.font, Component.literal("Show hidden mods"), mouseX, mouseY);
		}
	}

	/** Whether ModMenu ships the legacy {@code configure_button.png} sheet; resolved once. */
	private boolean useLegacyGearSheet() {
		// The result, including false after a failed lookup, is stored on the first call, so the
		// resource manager is queried only once per screen.
		if (this.legacyGearSheet == null) {
			boolean present;
			try {
				present = Minecraft.getInstance().getResourceManager().getResource(CONFIGURE_BUTTON_TEXTURE).isPresent();
			} catch (Throwable ignored) {
				present = false;
			}
			this.legacyGearSheet = present;
		}
		return this.legacyGearSheet;
	}

	private void renderDivider(GuiGraphicsExtractor g, String label, int dy) {
		// Labels wholly outside the viewport are skipped. The line spans the grid width and leaves
		// a 6 px gap on each side of the centred label.
		if (dy + DIVIDER_H <= this.viewportTop() || dy >= this.viewportBottom()) return;
		int lineY = dy + DIVIDER_H / 2;
		int left = this.gridLeft();
		int right = this.width - left;
		if (label.isEmpty()) {
			g.fill(left, lineY, right, lineY + 1, 0xFF3A3F47);
			return;
		}
		int textWidth = this.font.width(label);
		int textLeft = (this.width - textWidth) / 2;
		g.fill(left, lineY, textLeft - 6, lineY + 1, 0xFF3A3F47);
		g.fill(textLeft + textWidth + 6, lineY, right, lineY + 1, 0xFF3A3F47);
		g.text(this.font, label, textLeft, lineY - 4, 0xFF7A8088);
	}

	/**
	 * Always draws the full texture scaled to ICON_SIZE square, which matches the eye and star
	 * sizes.
	 */
	private static void blitControl(GuiGraphicsExtractor g, Identifier texture, int x, int y, int argb) {
		g.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE, argb);
	}

	private int gearX(int tileX) {
		// Right-aligned with a 2 px inset, at tileX + 158.
		return tileX + TILE_W - GEAR_SIZE - 2;
	}

	private int tileStarX(int tileX, boolean hasConfig) {
		// At tileX + 138 when there is a gear, or tileX + 160 when there is none.
		return hasConfig
				? this.gearX(tileX) - STAR_SIZE - 4   // just left of the gear button
				: tileX + TILE_W - STAR_SIZE - 4;
	}

	private int tileEyeX(int tileX, boolean hasConfig) {
		// At tileX + 118 with a gear, or tileX + 140 without.
		return this.tileStarX(tileX, hasConfig) - EYE_SIZE - 4; // just left of the star
	}

	private void renderTile(GuiGraphicsExtractor g, Mod mod, int x, int y, int mouseX, int mouseY) {
		// Blocks hover effects on tile parts that are scrolled under the header or below the
		// viewport.
		boolean inViewport = mouseY >= this.viewportTop() && mouseY < this.viewportBottom();
		boolean hovered = inViewport && mouseX >= x && mouseX < x + TILE_W && mouseY >= y && mouseY < y + TILE_H;
		boolean isHidden = GridMenu.config().hiddenMods.contains(mod.getId());

		g.fill(x, y, x + TILE_W, y + TILE_H, 0xC0202329);
		g.outline(x, y, TILE_W, TILE_H, hovered ? 0xFFFFFFFF : 0xFF5A5F6A);

		// Hidden mods are drawn with a lower alpha for both the icon and the text.
		int dim = isHidden ? 0x80FFFFFF : 0xFFFFFFFF;
		int textColor = isHidden ? 0x80E0E0E0 : 0xFFE0E0E0;

		this.blitIcon(g, mod, x + 4, y + 4, dim);

		boolean hasConfig = this.hasConfig(mod.getId());
		boolean isFav = GridMenu.config().favoriteMods.contains(mod.getId());
		int eyeX = this.tileEyeX(x, hasConfig);
		int starX = this.tileStarX(x, hasConfig);

		// Mod name on the tile, truncated to fit and leaving space for the controls on hover.
		int nameLeft = x + 4 + ICON_SIZE + 4;
		// Example for a configurable mod: idle, nameRight is x + 156, leaving 132 px after
		// nameLeft x + 24; on hover it shrinks to x + 116, leaving 92 px so the name does not run
		// under the eye and star.
		int nameRight = hovered ? (eyeX - 2) : (hasConfig ? (this.gearX(x) - 2) : (x + TILE_W - 4));
		String name = this.font.plainSubstrByWidth(mod.getTranslatedName(), nameRight - nameLeft);
		g.text(this.font, name, nameLeft, y + (TILE_H - 8) / 2, textColor);

		// Gear opens the mod's config straight from the grid.
		if (hasConfig) {
			int gx = this.gearX(x);
			// Centres the 20 px gear in the 24 px tile, so it starts 2 px down.
			int gy = y + (TILE_H - GEAR_SIZE) / 2;
			boolean gearHovered = inViewport && mouseX >= gx && mouseX < gx + GEAR_SIZE
					&& mouseY >= gy && mouseY < gy + GEAR_SIZE;
			if (this.useLegacyGearSheet()) {
				// 32x64: normal in the top half, hovered in the bottom half.
				int vOffset = gearHovered ? 32 : 0;
				// The 32x32 half is drawn GEAR_SIZE square, read from a texture declared as 32x64.
				g.blit(RenderPipelines.GUI_TEXTURED, CONFIGURE_BUTTON_TEXTURE, gx, gy, 0, vOffset, GEAR_SIZE, GEAR_SIZE, 32, 32, 32, 64);
			} else {
				g.blitSprite(RenderPipelines.GUI_TEXTURED,
						gearHovered ? CONFIGURE_SPRITE_FOCUSED : CONFIGURE_SPRITE_ENABLED,
						gx, gy, GEAR_SIZE, GEAR_SIZE);
			}
			if (gearHovered) {
				g.setTooltipForNextFrame(this.font, Component.literal("Configure " + mod.getTranslatedName()), mouseX, mouseY);
			}
		}

		// Eye toggles per-mod hiding; only drawn while hovering.
		if (hovered) {
			int ey = y + (TILE_H - EYE_SIZE) / 2;
			boolean eyeHovered = mouseX >= eyeX && mouseX < eyeX + EYE_SIZE && mouseY >= ey && mouseY < ey + EYE_SIZE;
			blitControl(g, isHidden ? OPEN_EYE_TEXTURE : HIDDEN_EYE_TEXTURE, eyeX, ey, eyeHovered ? 0xFFFFFFFF : 0xB0FFFFFF);
			if (eyeHovered) {
				g.setTooltipForNextFrame(this.font, Component.literal(isHidden ? "Unhide" : "Hide"), mouseX, mouseY);
			}
		}

		// Star marks favorites; favorites sort to the front of the grid.
		if (hovered) {
			int sy = y + (TILE_H - STAR_SIZE) / 2;
			boolean starHovered = mouseX >= starX && mouseX < starX + STAR_SIZE && mouseY >= sy && mouseY < sy + STAR_SIZE;
			blitControl(g, isFav ? STAR_FILLED_TEXTURE : STAR_OUTLINE_TEXTURE, starX, sy, starHovered ? 0xFFFFFFFF : 0xB0FFFFFF);
			if (starHovered) {
				g.setTooltipForNextFrame(this.font, Component.literal(isFav ? "Unfavorite" : "Favorite"), mouseX, mouseY);
			}
		}
	}

	/**
	 * Blits the mod's icon tinted via {@code argb}; if drawing fails, the mod is marked broken and the
	 * fallback icon is drawn instead.
	 */
	private void blitIcon(GuiGraphicsExtractor g, Mod mod, int x, int y, int argb) {
		// iconFor may already have returned the fallback for this mod.
		Identifier texture = this.iconFor(mod);
		try {
			g.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE, argb);
		} catch (Throwable broken) {
			// The cache entry is dropped so that on the next frame iconFor sees the broken flag
			// and returns the fallback straight away.
			this.brokenIcons.add(mod.getId());
			this.iconCache.remove(mod.getId());
			g.blit(RenderPipelines.GUI_TEXTURED, FALLBACK_ICON, x, y, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE, argb);
		}
	}

	/**
	 * Registers and caches a texture for the mod's icon; mods without an icon use the fallback.
	 */
	private Identifier iconFor(Mod mod) {
		// The checks run in order: broken ids get the fallback, then any cached result is used,
		// then the icon is loaded.
		String id = mod.getId();
		if (this.brokenIcons.contains(id)) return FALLBACK_ICON;
		Identifier cached = this.iconCache.get(id);
		if (cached != null) return cached;

		Identifier result;
		try {
			if (this.iconHandler == null) {
				this.iconHandler = new FabricIconHandler();
			}
			DynamicTexture texture = mod.getIcon(this.iconHandler, 64);
			if (texture != null) {
				// The path is the mod id lower-cased, with each character outside a-z, 0-9, '_',
				// '.' and '-' replaced by '_', so "My Mod" becomes "my_mod_icon".
				result = Identifier.fromNamespaceAndPath("gridmenu", id.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_") + "_icon");
				Minecraft.getInstance().getTextureManager().register(result, texture);
			} else {
				// The fallback is also cached, so mods without an icon are not reloaded every
				// frame.
				result = FALLBACK_ICON;
			}
		} catch (Throwable ignored) {
			// Never let one failing icon break the menu.
			this.brokenIcons.add(id);
			return FALLBACK_ICON;
		}
		this.iconCache.put(id, result);
		return result;
	}


	/**
	 * Widgets such as the search box and Done get the click first, then the two header buttons,
	 * then the tiles.
	 */
	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (super.mouseClicked(event, doubleClick)) return true;
		if (event.button() != 0) return false; // only left clicks reach the grid controls

		double mx = event.x();
		double my = event.y();

		// Switch back to the stock list view. Prefer-grid is cleared so Mod Menu's own screen
		// will not bounce straight back.
		int lx = this.headerListX();
		int ly = this.headerEyeY();
		if (mx >= lx && mx < lx + GEAR_SIZE && my >= ly && my < ly + GEAR_SIZE) {
			GridMenu.config().preferGridView = false;
			GridMenu.saveConfig();
			// Suppress the swap so openScreen does not redirect the ModsScreen back to this grid.
			GridMenu.suppressSwap = true;
			try {
				// The grid's own parent is passed on, so the list view returns to the same screen.
				GridMenu.openScreen(this.minecraft, new ModsScreen(this.parent));
			} finally {
				GridMenu.suppressSwap = false;
			}
			return true;
		}

		// Header eye: reveal hidden mods globally. Always clickable, even when none are hidden.
		int hx = this.headerEyeX();
		int hy = this.headerEyeY();
		if (mx >= hx && mx < hx + GEAR_SIZE && my >= hy && my < hy + GEAR_SIZE) {
			// Flips the global flag, saves it, and rebuilds the list so hidden mods appear or
			// disappear at once.
			GridMenu.config().showHidden = !GridMenu.config().showHidden;
			GridMenu.saveConfig();
			this.rebuildList();
			return true;
		}

		// Ignores clicks in the header band that missed both buttons, so tiles scrolled under the
		// header cannot be clicked.
		if (my < this.viewportTop() || my >= this.viewportBottom()) return false;
		for (int i = 0; i < this.visible.size(); i++) {
			int x = this.tileX(i);
			int y = this.tileY(i);
			// Tiles never overlap, so at most one tile passes this test; the return at the end of
			// the loop body ends the search.
			if (mx < x || mx >= x + TILE_W || my < y || my >= y + TILE_H) continue;
			Mod mod = this.visible.get(i);
			boolean hasConfig = this.hasConfig(mod.getId());

			if (hasConfig) {
				int gx = this.gearX(x);
				int gy = y + (TILE_H - GEAR_SIZE) / 2;
				if (mx >= gx && mx < gx + GEAR_SIZE && my >= gy && my < gy + GEAR_SIZE) {
					// This grid is passed as the parent screen. The click is consumed even when no
					// config screen is returned.
					Screen configScreen = ModMenu.getConfigScreen(mod.getId(), this);
					if (configScreen != null) {
						GridMenu.openScreen(this.minecraft, configScreen);
					}
					return true;
				}
			}

			// Eye toggles per-mod hiding (stored in our config, independent of Mod Menu).
			int ex = this.tileEyeX(x, hasConfig);
			int ey = y + (TILE_H - EYE_SIZE) / 2;
			if (mx >= ex && mx < ex + EYE_SIZE && my >= ey && my < ey + EYE_SIZE) {
				var hiddenMods = GridMenu.config().hiddenMods;
				// remove returns false when the id was absent, so one call either clears or sets
				// the flag.
				if (!hiddenMods.remove(mod.getId())) hiddenMods.add(mod.getId());
				GridMenu.saveConfig();
				// Rebuilding drops a newly hidden mod from the grid unless showHidden is on.
				this.rebuildList();
				return true;
			}

			// Star toggles favorite. Favorites sort to the front of the grid.
			int sx = this.tileStarX(x, hasConfig);
			int sy = y + (TILE_H - STAR_SIZE) / 2;
			if (mx >= sx && mx < sx + STAR_SIZE && my >= sy && my < sy + STAR_SIZE) {
				var favorites = GridMenu.config().favoriteMods;
				if (!favorites.remove(mod.getId())) favorites.add(mod.getId());
				GridMenu.saveConfig();
				// Rebuilding moves the mod into or out of the favorites section.
				this.rebuildList();
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// The A key toggles the privacy lock unless the search box has focus, so an "a" can still
		// be typed into a query.
		if (event.key() == GLFW.GLFW_KEY_A && this.getFocused() != this.searchBox) {
			GridMenu.togglePrivacyLock();
			this.rebuildList();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
		// A positive scrollY lowers yOffset and moves the view toward the top; clampScroll stops
		// it at either end.
		this.yOffset -= scrollY * SCROLL_STEP;
		this.clampScroll();
		return true;
	}

	@Override
	public void onClose() {
		// Goes through GridMenu.openScreen, as the other screen switches in this class do.
		GridMenu.openScreen(this.minecraft, this.parent);
	}

	@Override
	public void removed() {
		for (Identifier texture : this.iconCache.values()) {
			// The fallback icon uses the default namespace, so only textures this screen
			// registered are released.
			if (texture != null && "gridmenu".equals(texture.getNamespace())) {
				Minecraft.getInstance().getTextureManager().release(texture);
			}
		}
		this.iconCache.clear();
		this.brokenIcons.clear();
		// Close the icon handler so its resources are released.
		if (this.iconHandler != null) {
			this.iconHandler.close();
			// Nulled so that a later iconFor call creates a fresh handler instead of reusing the
			// closed one.
			this.iconHandler = null;
		}
		super.removed();
	}
}
