// Stand-in of Minecraft's Holder: a registry value that may not be bound yet.
package net.minecraft.core;

public interface Holder<T> {
    boolean isBound();

    T value();
}
