// Stand-in of NeoForge's DeferredHolder: a registry entry, bound when its DeferredRegister is registered.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceLocation id;
    private final Supplier<? extends T> factory;
    private T value;

    DeferredHolder(ResourceLocation id, Supplier<? extends T> factory) {
        this.id = id;
        this.factory = factory;
    }

    void bind() { value = factory.get(); }

    @Override
    public boolean isBound() { return value != null; }

    @Override
    public T value() {
        // Unbound access throws IllegalStateException in this stub, where NeoForge throws
        // NullPointerException.
        if (value == null) throw new IllegalStateException("Trying to access unbound value: " + id);
        return value;
    }

    @Override
    public T get() { return value(); }
}
