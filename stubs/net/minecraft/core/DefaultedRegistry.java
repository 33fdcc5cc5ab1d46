// Stand-in for Minecraft's DefaultedRegistry (not the game): a registry that answers unknown ids
// with a default entry, in registration order.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class DefaultedRegistry<T> implements Registry<T> {
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public DefaultedRegistry(String defaultKey) {
        this.defaultKey = new ResourceLocation(defaultKey);
    }

    /**
     * Never frozen here, so registering works at any time; Minecraft's registries refuse
     * registration once frozen.
     */
    public <V extends T> V register(ResourceLocation id, V value) {
        if (byKey.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate registration " + id);
        }
        keys.put(value, id);
        return value;
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation key = keys.get(value);
        return key != null ? key : defaultKey;
    }

    @Override
    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(byKey.get(id));
    }

    @Override
    public T get(ResourceLocation id) {
        T value = id == null ? null : byKey.get(id);
        return value != null ? value : byKey.get(defaultKey);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byKey.keySet());
    }
}
