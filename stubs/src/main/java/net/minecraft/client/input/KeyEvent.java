// Stand-in for Minecraft's key press: the GLFW key code.
package net.minecraft.client.input;

public record KeyEvent(int key) {
}
