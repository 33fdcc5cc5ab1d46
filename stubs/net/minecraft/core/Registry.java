// Stand-in for Minecraft's Registry (not the game): objects registered under resource ids.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    ResourceLocation getKey(T value);

    Optional<T> getOptional(ResourceLocation id);

    T get(ResourceLocation id);

    Set<ResourceLocation> keySet();
}
