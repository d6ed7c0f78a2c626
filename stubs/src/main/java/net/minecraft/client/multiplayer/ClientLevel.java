// Stand-in of Minecraft's ClientLevel: there is no game server; its presence means "in a world".
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
