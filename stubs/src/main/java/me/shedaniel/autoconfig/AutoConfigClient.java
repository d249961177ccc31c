// Stand-in for Cloth Config's settings screen for a registered config: one toggle a boolean field that is not
// excluded, labelled from the mod's lang file, and a Done that saves and goes back to the parent.
package me.shedaniel.autoconfig;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.annotation.ConfigEntry;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public final class AutoConfigClient {

	private AutoConfigClient() {}

	public static <T extends ConfigData> Supplier<Screen> getConfigScreen(Class<T> configClass, Screen parent) {
		return () -> {
			String name = configClass.getAnnotation(Config.class).name();
			return new ConfigScreen(configClass, parent, "text.autoconfig." + name, readLang(configClass, name));
		};
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> readLang(Class<?> configClass, String name) {
		// Labels come only from en_us.json on the config class's loader, whereas Cloth Config
		// resolves them through the game's loaded language.
		try (InputStream in = configClass.getClassLoader().getResourceAsStream("assets/" + name + "/lang/en_us.json")) {
			return in == null ? Map.of() : new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), HashMap.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static final class ConfigScreen extends Screen {
		private final Class<? extends ConfigData> configClass;
		private final ConfigHolder<?> holder;
		private final Screen parent;
		private final String prefix;
		private final Map<String, String> lang;

		private ConfigScreen(Class<? extends ConfigData> configClass, Screen parent, String prefix, Map<String, String> lang) {
			super(Component.literal(lang.getOrDefault(prefix + ".title", prefix + ".title")));
			this.configClass = configClass;
			this.holder = AutoConfig.getConfigHolder(configClass);
			this.parent = parent;
			this.prefix = prefix;
			this.lang = lang;
		}

		@Override
		protected void init() {
			Object config = this.holder.getConfig();
			int y = 40;
			// Only public boolean fields become entries here, whereas Cloth Config builds entries
			// for other field types as well.
			for (Field field : this.configClass.getFields()) {
				if (field.getType() != boolean.class || field.isAnnotationPresent(ConfigEntry.Gui.Excluded.class)) continue;
				String key = this.prefix + ".option." + field.getName();
				boolean value = this.get(field, config);
				Button.Builder toggle = Button.builder(Component.literal(this.lang.getOrDefault(key, key) + ": " + (value ? "ON" : "OFF")), b -> {
					try {
						field.setBoolean(config, !value);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
					this.resize(this.width, this.height);
				}).bounds(this.width / 2 - 100, y, 200, 20);
				if (field.isAnnotationPresent(ConfigEntry.Gui.Tooltip.class)) {
					toggle.tooltip(Tooltip.create(Component.literal(this.lang.getOrDefault(key + ".@Tooltip", key + ".@Tooltip"))));
				}
				this.addRenderableWidget(toggle.build());
				y += 24;
			}
			this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> this.onClose())
					.bounds(this.width / 2 - 75, this.height - 28, 150, 20).build());
		}

		private boolean get(Field field, Object config) {
			try {
				return field.getBoolean(config);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
			String title = this.title.getString();
			graphics.text(this.font, title, (this.width - this.font.width(title)) / 2, 15, 0xFFFFFFFF);
		}

		/** Saves through the holder and goes back to the parent. */
		@Override
		public void onClose() {
			// Leaving always saves here, whereas Cloth Config's screen saves through its own
			// button and asks before dropping unsaved edits.
			this.holder.save();
			this.minecraft.setScreenAndShow(this.parent);
		}
	}
}
