// Stand-in for Fabric Loader's launcher: finds the mods, boots the real Mixin with their mixin configs, loads the
// game, the stand-ins and the mods through one transforming class loader, offers the mods' metadata, entrypoints
// and config dir, and starts the game stand-in.
package net.fabricmc.loader.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launcher {

	/** A loaded mod: its id, its fabric.mod.json as text and the root its files are read from (null when built in). */
	public record ModFile(String id, String json, Path root) {}

	private static final List<ModFile> MODS = new ArrayList<>();
	private static Path gameDir;
	private static boolean mixinBooted;
	static GameClassLoader loader;
	static IMixinTransformer transformer;

	private Launcher() {}

	/** Options: {@code --gameDir DIR} (default: the current directory). */
	public static void main(String[] args) throws Exception {
		gameDir = Path.of(".");
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
		}
		MODS.clear();
		List<URL> urls = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			urls.add(find(Path.of(entry)));
		}
		Path modsDir = gameDir.resolve("mods");
		if (Files.isDirectory(modsDir)) {
			try (Stream<Path> files = Files.list(modsDir)) {
				for (Path jar : files.filter(p -> p.toString().endsWith(".jar")).sorted().toList()) urls.add(find(jar));
			}
		}
		MODS.add(new ModFile("minecraft", "{\"id\":\"minecraft\",\"name\":\"Minecraft\"}", null));
		loader = new GameClassLoader(urls.toArray(URL[]::new));
		bootMixin();
		Thread.currentThread().setContextClassLoader(loader);
		loader.loadClass("net.minecraft.client.Minecraft").getMethod("main", String[].class).invoke(null, (Object) args);
	}

	/** Registers the mod that a class path root or jar holds, if any, and returns its URL for the class loader. */
	private static URL find(Path path) throws IOException {
		Path root = Files.isDirectory(path) ? path : Files.isRegularFile(path) ? FileSystems.newFileSystem(path).getPath("/") : null;
		if (root != null && Files.isRegularFile(root.resolve("fabric.mod.json"))) {
			String json = Files.readString(root.resolve("fabric.mod.json"));
			MODS.add(new ModFile(parse(json).get("id").getAsString(), json, root));
		} else if (root != null && root != path) {
			root.getFileSystem().close();
		}
		return path.toUri().toURL();
	}

	/** Mixin boots once per JVM; a later game's class loader gets the same configs applied again. */
	private static void bootMixin() throws ReflectiveOperationException {
		if (mixinBooted) return;
		mixinBooted = true;
		MixinBootstrap.init();
		for (ModFile mod : MODS) {
			JsonElement configs = parse(mod.json()).get("mixins");
			if (configs != null) configs.getAsJsonArray().forEach(c -> Mixins.addConfiguration(c.getAsString()));
		}
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
	}

	private static JsonObject parse(String json) {
		return JsonParser.parseString(json).getAsJsonObject();
	}

	public static List<ModFile> mods() {
		return MODS;
	}

	public static Path configDir() {
		return gameDir.resolve("config");
	}

	/** A new instance of each entrypoint declared under the key, with the id of the mod that declares it. */
	public static List<Map.Entry<String, Object>> entrypoints(String key) {
		List<Map.Entry<String, Object>> found = new ArrayList<>();
		for (ModFile mod : MODS) {
			JsonObject declared = parse(mod.json()).getAsJsonObject("entrypoints");
			if (declared == null || !declared.has(key)) continue;
			for (JsonElement name : declared.getAsJsonArray(key)) {
				try {
					found.add(Map.entry(mod.id(), loader.loadClass(name.getAsString()).getConstructor().newInstance()));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Cannot create entrypoint " + name + " of " + mod.id(), e);
				}
			}
		}
		return found;
	}

	/**
	 * Child-first: the game, the stand-ins and the mods are defined here, each class passed through Mixin's
	 * transformer; the JDK, Mixin, ASM and this package come from the parent.
	 */
	static final class GameClassLoader extends URLClassLoader {
		GameClassLoader(URL[] urls) {
			super(urls, Launcher.class.getClassLoader());
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (this.getClassLoadingLock(name)) {
				Class<?> loaded = this.findLoadedClass(name);
				if (loaded != null) return loaded;
				boolean parentFirst = name.startsWith("java.") || name.startsWith("org.spongepowered.")
						|| name.startsWith("org.objectweb.asm.") || name.startsWith(Launcher.class.getPackageName() + ".");
				URL url = parentFirst ? null : this.findResource(name.replace('.', '/') + ".class");
				if (url == null) return super.loadClass(name, resolve);
				try (InputStream in = url.openStream()) {
					byte[] bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
					return this.defineClass(name, bytes, 0, bytes.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		}
	}
}
