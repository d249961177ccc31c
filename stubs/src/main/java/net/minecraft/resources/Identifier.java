// Stand-in for Minecraft's resource identifier: a namespace and a path, written ns:path.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {

	public static Identifier withDefaultNamespace(String path) {
		return new Identifier("minecraft", path);
	}

	public static Identifier fromNamespaceAndPath(String namespace, String path) {
		return new Identifier(namespace, path);
	}

	public String getNamespace() {
		return this.namespace;
	}

	@Override
	public String toString() {
		return this.namespace + ":" + this.path;
	}
}
