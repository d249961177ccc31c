// Stand-in for Cloth Config's holder of a registered config: read once at register, written on save.
package me.shedaniel.autoconfig;

import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

public class ConfigHolder<T extends ConfigData> {

	private final GsonConfigSerializer<T> serializer;
	private final T config;

	ConfigHolder(GsonConfigSerializer<T> serializer) {
		this.serializer = serializer;
		this.config = serializer.deserialize();
	}

	public T getConfig() {
		return this.config;
	}

	public void save() {
		this.serializer.serialize(this.config);
	}
}
