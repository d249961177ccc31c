package com.renlavo.gridmenu;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.launch.Launcher;

/** Starts the stand-in game with the mod in one game dir, as the README's start command does, and types commands. */
final class Game {

	private static final Pattern TILE_NAME = Pattern.compile("^text \\d+,(\\d+) [0-9a-f]{2}e0e0e0 (.+)$", Pattern.MULTILINE);

	private final Path dir;

	Game(Path dir) {
		this.dir = dir;
	}

	/** Drops a mod jar into mods/: {"id": id, fields}, with an icon.png when given. */
	Game mod(String id, String fields, byte[] icon) throws IOException {
		Files.createDirectories(this.dir.resolve("mods"));
		try (ZipOutputStream jar = new ZipOutputStream(Files.newOutputStream(this.dir.resolve("mods/" + id + ".jar")))) {
			jar.putNextEntry(new ZipEntry("fabric.mod.json"));
			jar.write(("{\"id\":\"" + id + "\"" + fields + "}").getBytes(StandardCharsets.UTF_8));
			if (icon != null) {
				jar.putNextEntry(new ZipEntry("icon.png"));
				jar.write(icon);
			}
		}
		return this;
	}

	Game config(String name, String json) throws IOException {
		Files.createDirectories(this.dir.resolve("config"));
		Files.writeString(this.dir.resolve("config/" + name), json);
		return this;
	}

	/** One start: types the commands and returns the printed frames, the title screen's first. */
	List<String> run(String... commands) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(String.join("\n", commands).getBytes(StandardCharsets.UTF_8)));
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			Launcher.main(new String[] {"--gameDir", this.dir.toString()});
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return List.of(printed.toString(StandardCharsets.UTF_8).split("(?m)(?=^screen: )"));
	}

	JsonObject saved() throws IOException {
		return JsonParser.parseString(Files.readString(this.dir.resolve("config/gridmenu.json"))).getAsJsonObject();
	}

	/** The names on the grid's tiles, in the order drawn. */
	static List<String> tiles(String frame) {
		List<String> names = new ArrayList<>();
		Matcher m = TILE_NAME.matcher(frame);
		while (m.find()) {
			if (Integer.parseInt(m.group(1)) > 40) names.add(m.group(2));
		}
		return names;
	}
}
