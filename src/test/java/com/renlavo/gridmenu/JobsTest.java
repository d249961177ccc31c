/*
 * Each test builds a game dir with Game, runs one or more starts of typed commands, then checks
 * the printed frames and the saved config/gridmenu.json. In these tests frame k of a start is what
 * was drawn after its k-th command, and frame 0 is the title screen. tiles() keeps only names
 * drawn below y 40 in the tile colour at any alpha, so dimmed tiles count too. The TempDir is
 * shared by all starts within one test, so a later run() begins from whatever the earlier ones
 * saved.
 */
package com.renlavo.gridmenu;

import static com.renlavo.gridmenu.Game.tiles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of JOBS.md, each through the stand-in game at 854x480 (4 columns from x=61, rows of 28 px). */
class JobsTest {

	@TempDir
	Path dir;

	@Test
	void choicesHoldAcrossStarts() throws Exception {
		// Mods without a settings screen have their star at x 225 and their eye at x 205, while
		// GridMenu's gear, star and eye sit at 225, 200 and 182. Once extra is a favorite, the
		// rows fall as in the sections test (Favorites 74, Settings 120, No settings 166), so
		// Minecraft, first under No settings, has its eye at y 165.
		Game game = new Game(this.dir).mod("extra", "", null);
		// Favorite extra (its star), hide minecraft (its eye, one row lower once a favorite exists), lock.
		game.run("mods", "click 225 100", "click 205 165", "key A");
		// A fresh start reads back what the first one saved: frame 1 already lacks Minecraft and
		// puts extra first, and frame 2 follows this start's own press of A.
		List<String> frames = game.run("mods", "key A");
		assertEquals(List.of("extra", "GridMenu", "Mod Menu"), tiles(frames.get(1)));
		assertTrue(frames.get(2).contains("3 shown \u00b7 1 hidden"));
	}

	@Test
	void modsOpensTheGridAndDoneGoesBack() throws Exception {
		Game game = new Game(this.dir);
		// Frames 1 to 4 follow the four commands: the grid, Escape back to the title, the grid
		// again, then Done at 800,20 back to the title.
		List<String> frames = game.run("mods", "key ESCAPE", "mods", "click 800 20");
		assertTrue(frames.get(1).startsWith("screen: GridScreen"));
		assertTrue(frames.get(2).startsWith("screen: TitleScreen"));
		assertTrue(frames.get(4).startsWith("screen: TitleScreen"));
		// With preferGridView off in the file, the same command opens Mod Menu's classic list
		// instead.
		game.config("gridmenu.json", "{\"preferGridView\": false}");
		assertTrue(game.run("mods").get(1).startsWith("screen: ModsScreen"));
	}

	@Test
	void sectionsKeepModMenuSortingAndSkipHiddenChildAndLibrary() throws Exception {
		Game game = new Game(this.dir).mod("alpha", "", null).mod("zed", "", null).mod("fav", "", null).mod("gone", "", null)
				.mod("secret", "", null).mod("lib", ",\"custom\":{\"modmenu\":{\"badges\":[\"library\"]}}", null)
				.mod("child", ",\"custom\":{\"modmenu\":{\"parent\":\"zed\"}}", null)
				.config("modmenu.json", "{\"sorting\": \"descending\", \"hidden_mods\": [\"secret\"]}")
				.config("gridmenu.json", "{\"favoriteMods\": [\"fav\"], \"hiddenMods\": [\"gone\"]}");
		String grid = game.run("mods").get(1);
		// Mod Menu's descending sort holds inside a section: zed, Mod Menu, Minecraft, alpha run
		// from z down to a in lower case. secret is hidden by Mod Menu's file and gone by
		// GridMenu's. child is left out as zed's child, and lib as a library, since show_libraries
		// falls back to false.
		assertEquals(List.of("fav", "GridMenu", "zed", "Mod Menu", "Minecraft", "alpha"), tiles(grid));
		// Each section starts a fresh row below its divider.
		for (String line : List.of("text 400,53 ff7a8088 Favorites", "text 85,74 ffe0e0e0 fav", "text 403,99 ff7a8088 Settings",
				"text 85,120 ffe0e0e0 GridMenu", "text 394,145 ff7a8088 No settings", "text 85,166 ffe0e0e0 zed")) {
			assertTrue(grid.contains(line), line);
		}
		// Only gone counts as hidden, so secret, hidden through modmenu.json, is not part of the
		// count.
		assertTrue(grid.contains("6 shown \u00b7 1 hidden"));
	}

	@Test
	void searchKeepsMatchesAndBackspaceWidens() throws Exception {
		// Frame 2 is the click into the search box and frame 3 the whole word MENU, which matches
		// in any case. MENUx in frame 4 matches nothing, and one Backspace restores frame 3's
		// result.
		List<String> frames = new Game(this.dir).run("mods", "click 400 20", "type MENU", "type x", "key BACKSPACE");
		assertEquals(List.of("GridMenu", "Mod Menu"), tiles(frames.get(3)));
		assertEquals(List.of(), tiles(frames.get(4)));
		assertTrue(frames.get(4).contains("0 shown"));
		assertEquals(List.of("GridMenu", "Mod Menu"), tiles(frames.get(5)));
	}

	@Test
	void starMovesAModToFavoritesAndBack() throws Exception {
		Game game = new Game(this.dir);
		// Hovering first makes frame 2 show the outline star and its tooltip; only then does the
		// click make GridMenu a favorite.
		List<String> frames = game.run("mods", "move 200 55", "click 200 55");
		assertTrue(frames.get(2).contains("blit 199,52 ffffffff gridmenu:textures/gui/star_outline.png\n"));
		assertTrue(frames.get(2).contains("tooltip Favorite\n"));
		assertTrue(frames.get(3).contains("Favorites"));
		assertEquals("[\"gridmenu\"]", game.saved().get("favoriteMods").toString());
		// GridMenu now sits under the Favorites divider, so its star is at y 72 instead of 55.
		frames = game.run("mods", "click 200 72");
		assertFalse(frames.get(2).contains("Favorites"));
		assertEquals("[]", game.saved().get("favoriteMods").toString());
	}

	@Test
	void eyeHidesAndTheHeaderEyeShowsHiddenDimmed() throws Exception {
		Game game = new Game(this.dir);
		// The first header-eye click shows hidden mods dimmed (alpha 80 instead of ff) and the
		// second hides them again, so showHidden is saved as false.
		List<String> frames = game.run("mods", "click 182 55", "click 750 20", "click 750 20");
		assertEquals(List.of("Minecraft", "Mod Menu"), tiles(frames.get(2)));
		assertTrue(frames.get(2).contains("2 shown \u00b7 1 hidden"));
		assertTrue(frames.get(3).contains("text 85,56 80e0e0e0 GridMenu"));
		assertEquals(List.of("Minecraft", "Mod Menu"), tiles(frames.get(4)));
		assertEquals("[\"gridmenu\"]", game.saved().get("hiddenMods").toString());
		assertFalse(game.saved().get("showHidden").getAsBoolean());
	}

	@Test
	void gearOpensGridMenuSettingsAndDoneSaves() throws Exception {
		Game game = new Game(this.dir);
		// Frame 2 is the settings screen and frame 3 the hover at 400,50, inside the toggle that
		// the stub lays out 200 px wide, centred, from y 40. Frame 4 follows the toggle, frame 5
		// follows Done at 420,460 (150 px wide, centred, at height minus 28), frame 6 is the title
		// and frame 7 the classic list.
		List<String> frames = game.run("mods", "click 225 55", "move 400 50", "click 400 50", "click 420 460", "key ESCAPE", "mods");
		assertTrue(frames.get(3).contains("Replace mods screen: ON"));
		assertTrue(frames.get(3).contains("tooltip Open the grid instead"));
		assertTrue(frames.get(4).contains("Replace mods screen: OFF"));
		assertTrue(frames.get(5).startsWith("screen: GridScreen"));
		assertTrue(frames.get(7).startsWith("screen: ModsScreen"));
		assertFalse(game.saved().get("replaceModsScreen").getAsBoolean());
	}

	@Test
	void listButtonOpensTheClassicListFromNowOn() throws Exception {
		Game game = new Game(this.dir);
		// The list button at 720,20 saves preferGridView as off, so after Escape the next mods
		// command also lands on the list.
		List<String> frames = game.run("mods", "click 720 20", "key ESCAPE", "mods");
		assertTrue(frames.get(2).startsWith("screen: ModsScreen"));
		assertTrue(frames.get(4).startsWith("screen: ModsScreen"));
		assertFalse(game.saved().get("preferGridView").getAsBoolean());
	}

	@Test
	void gridButtonGoesBackToTheGridFromNowOn() throws Exception {
		Game game = new Game(this.dir).config("gridmenu.json", "{\"preferGridView\": false}");
		// The start shows the list, and 820,30 is its grid button. Escape from the grid goes back
		// to the title, not to the list it came from, and the next mods opens the grid again.
		List<String> frames = game.run("mods", "move 820 30", "click 820 30", "key ESCAPE", "mods");
		assertTrue(frames.get(2).contains("tooltip Grid view"));
		assertTrue(frames.get(3).startsWith("screen: GridScreen"));
		assertTrue(frames.get(4).startsWith("screen: TitleScreen"));
		assertTrue(frames.get(5).startsWith("screen: GridScreen"));
		assertTrue(game.saved().get("preferGridView").getAsBoolean());
	}

	@Test
	void privacyLockHidesLockedModsEverywhereAndUnlocksAsHidden() throws Exception {
		Game game = new Game(this.dir).config("gridmenu.json", "{\"hiddenMods\": [\"minecraft\"], \"showHidden\": true}");
		// Frame 1 shows hidden Minecraft because showHidden is on, and A locks. The list opened at
		// 720,20 then holds no trace of it, even outside tile text. A second A unlocks, and
		// Minecraft returns to the list while staying in hiddenMods.
		List<String> frames = game.run("mods", "key A", "click 720 20", "key A");
		assertTrue(tiles(frames.get(1)).contains("Minecraft"));
		assertFalse(tiles(frames.get(2)).contains("Minecraft"));
		assertFalse(frames.get(3).contains("Minecraft"));
		assertTrue(frames.get(4).contains("Minecraft"));
		assertEquals("[\"minecraft\"]", game.saved().get("hiddenMods").toString());
		assertFalse(game.saved().get("privacyLock").getAsBoolean());
		// An a typed in either search box is text, not the lock key.
		frames = game.run("mods", "click 810 30", "click 400 20", "type a", "click 720 20", "click 50 30", "type a");
		// This start opens the list because preferGridView was saved as off, and 810,30 switches
		// to the grid. Frame 4 is the grid search after typing a. The click at 50,30 then focuses
		// the list's own box at 10,22, whose text is drawn at 14,28.
		assertTrue(tiles(frames.get(4)).contains("Minecraft"));
		assertTrue(frames.get(7).contains("Minecraft") && frames.get(7).contains("text 14,28 ffe0e0e0 a"));
	}

	@Test
	void scrollStopsAtBothEndsAndResizeKeepsTheSearch() throws Exception {
		Game game = new Game(this.dir).mod("more1", "", null).mod("more2", "", null).mod("more3", "", null);
		// At 200x150: one column, a viewport of 92 px and 182 px of tiles, so at most 90 px of scroll.
		List<String> frames = game.run("mods", "click 400 20", "type m", "resize 200 150", "scroll 100 100 -1", "scroll 100 100 -20", "scroll 100 100 20");
		// Frame 4 follows the resize: the m is still in the box, and all six mods contain it. One
		// notch down moves the tiles 18 px (GridMenu from 56 to 38). Twenty notches clamp at the
		// 90 px limit, leaving more3 at 124, and twenty notches up clamp back at 56.
		assertTrue(frames.get(4).contains("text 14,18 ffe0e0e0 m\n"));
		assertTrue(frames.get(4).contains("text 34,56 ffe0e0e0 GridMenu"));
		assertTrue(frames.get(5).contains("text 34,38 ffe0e0e0 GridMenu"));
		assertTrue(frames.get(6).contains("text 34,124 ffe0e0e0 more3"));
		assertTrue(frames.get(7).contains("text 34,56 ffe0e0e0 GridMenu"));
	}

	@Test
	void iconsShowOrFallBackAndAreReleasedOnClose() throws Exception {
		// Any readable PNG serves as iconic's icon, while broken gets two bytes that are not an
		// image.
		byte[] png = GridMenu.class.getResourceAsStream("/assets/gridmenu/textures/gui/star_filled.png").readAllBytes();
		Game game = new Game(this.dir).mod("iconic", ",\"icon\":\"icon.png\"", png).mod("broken", ",\"icon\":\"icon.png\"", new byte[] {1, 2});
		List<String> frames = game.run("mods", "key ESCAPE");
		String grid = frames.get(1);
		// Sorted ascending, broken, iconic and Minecraft fill the second row at x 65, 249 and 433
		// (184 px apart). broken's unreadable bytes and Minecraft's lack of an icon both fall back
		// to the unknown-pack texture, while iconic gets its own registered texture.
		assertTrue(grid.contains("blit 65,98 ffffffff minecraft:textures/misc/unknown_pack.png\ntext 85,102 ffe0e0e0 broken"));
		assertTrue(grid.contains("blit 249,98 ffffffff gridmenu:iconic_icon"));
		assertTrue(grid.contains("blit 433,98 ffffffff minecraft:textures/misc/unknown_pack.png\ntext 453,102 ffe0e0e0 Minecraft"));
		// The textures line lists the ones held while the grid is open, and none is left after
		// Escape in frame 2.
		assertTrue(grid.contains("textures: [gridmenu:iconic_icon]"));
		assertFalse(frames.get(2).contains("textures:"));
	}
}
