/*
 * Checks edge rules through the same Game harness: dividers appear only around sections that hold
 * mods, Mod Menu's show_libraries modes apply, search covers author and the full description in
 * any case, and stray input leaves both the grid and the saved file untouched.
 */
package com.renlavo.gridmenu;

import static com.renlavo.gridmenu.Game.tiles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that the jobs rest on, where a fault would not show in JobsTest. */
class RulesTest {

	private static final String LIBRARY = ",\"custom\":{\"modmenu\":{\"badges\":[\"library\"]}}";

	@TempDir
	Path dir;

	@Test
	void dividersShowOnlyBetweenSectionsThatHoldMods() throws Exception {
		// GridMenu, the only mod with settings, as a favorite: no "Settings" divider; then hidden: no divider at all.
		Game game = new Game(this.dir).config("gridmenu.json", "{\"favoriteMods\": [\"gridmenu\"]}");
		// 182,72 is GridMenu's eye in the Favorites row, so this click hides the only favorite.
		List<String> frames = game.run("mods", "click 182 72");
		// The leading space and the line end tie each check to a whole divider label.
		assertTrue(frames.get(1).contains(" Favorites\n") && frames.get(1).contains(" No settings\n"));
		assertFalse(frames.get(1).contains(" Settings\n"));
		assertEquals(List.of("Minecraft", "Mod Menu"), tiles(frames.get(2)));
		assertFalse(frames.get(2).contains(" Favorites\n") || frames.get(2).contains(" No settings\n"));
	}

	@Test
	void librariesFollowModMenusShowLibrariesSetting() throws Exception {
		// libcfg names GridMenu's integration class as its modmenu entrypoint, so it has a config
		// screen and is the library that WITH_CONFIG keeps.
		Game game = new Game(this.dir).mod("lib", LIBRARY, null)
				.mod("libcfg", LIBRARY + ",\"entrypoints\":{\"modmenu\":[\"com.renlavo.gridmenu.config.GridMenuModMenuIntegration\"]}", null);
		// With both libraries shown, the order is libcfg then lib rather than alphabetical,
		// because libcfg sorts into the Settings section ahead of No settings.
		for (String[] mode : new String[][] {{"false", ""}, {"with_config", "libcfg"}, {"true", "libcfg lib"}}) {
			game.config("modmenu.json", "{\"show_libraries\": \"" + mode[0] + "\"}");
			List<String> libraries = tiles(game.run("mods").get(1)).stream().filter(name -> name.startsWith("lib")).toList();
			assertEquals(mode[1], String.join(" ", libraries), mode[0]);
		}
	}

	@Test
	void searchLooksInNameIdAuthorAndDescriptionInAnyCase() throws Exception {
		// deep sits on the description's second line, past the first-line summary.
		Game game = new Game(this.dir).mod("xid", ",\"name\":\"Other\",\"authors\":[\"Alice\"],\"description\":\"Shiny\\nDeep\"", null);
		List<String> queries = List.of("OTHER", "xId", "alice", "deep");
		List<String> commands = new ArrayList<>(List.of("mods", "click 400 20"));
		for (String query : queries) {
			commands.add("type " + query);
			commands.addAll(Collections.nCopies(query.length(), "key BACKSPACE"));
		}
		// Each query is one type command followed by one Backspace per letter. With frame 3
		// holding OTHER's result, xId's result comes at 3 + 5 + 1 = 9.
		List<String> frames = game.run(commands.toArray(String[]::new));
		int frame = 3;
		for (String query : queries) {
			assertEquals(List.of("Other"), tiles(frames.get(frame)), query);
			frame += query.length() + 1;
		}
	}

	@Test
	void harmlessMistakesChangeNothing() throws Exception {
		// Right clicks on GridMenu's star and eye, a click on its name, then scrolling a grid that search emptied.
		List<String> frames = new Game(this.dir).run("mods", "click 200 55 1", "click 182 55 1", "click 100 55", "click 400 20", "type zzz", "scroll 400 200 -3");
		for (int i = 2; i <= 4; i++) {
			assertEquals(List.of("GridMenu", "Minecraft", "Mod Menu"), tiles(frames.get(i)));
		}
		// Frames 2 to 4 follow the two right clicks and the click on the name, and frame 7 is the
		// scroll over the grid that zzz emptied. No config file at all means nothing was saved.
		assertTrue(frames.get(7).contains("0 shown"));
		assertFalse(Files.exists(this.dir.resolve("config/gridmenu.json")));
	}
}
