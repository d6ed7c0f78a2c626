// Stand-in of Minecraft's User: the player's name (no sign-in here).
package net.minecraft.client;

public record User(String getName) {
}
