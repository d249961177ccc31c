// Stand-in for Cloth Config's Gson serializer: <configDir>/<name>.json, the class's defaults when it is absent.
package me.shedaniel.autoconfig.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;
import net.fabricmc.loader.launch.Launcher;

public class GsonConfigSerializer<T extends ConfigData> {

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private final Class<T> configClass;
	private final Path file;

	public GsonConfigSerializer(Config definition, Class<T> configClass) {
		this.configClass = configClass;
		this.file = Launcher.configDir().resolve(definition.name() + ".json");
	}

	public void serialize(T config) {
		try {
			Files.createDirectories(this.file.getParent());
			Files.writeString(this.file, GSON.toJson(config));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public T deserialize() {
		try {
			if (Files.exists(this.file)) return GSON.fromJson(Files.readString(this.file), this.configClass);
			// Needs a public no-argument constructor, where Cloth Config also reaches non-public
			// ones; failures come out unchecked, not as its SerializationException.
			return this.configClass.getConstructor().newInstance();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + this.configClass, e);
		}
	}
}
