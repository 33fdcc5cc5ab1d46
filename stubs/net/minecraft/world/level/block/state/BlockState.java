// Stand-in for Minecraft's BlockState (not the game): a block with one value per property. Each
// combination exists once, so states compare by identity as in the game.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final Map<Property<?>, Map<Comparable<?>, BlockState>> neighbours = new HashMap<>();

    BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(values);
    }

    void linkNeighbours(List<Property<?>> order, Map<List<Comparable<?>>, BlockState> byValues) {
        for (int i = 0; i < order.size(); i++) {
            Property<?> p = order.get(i);
            Map<Comparable<?>, BlockState> row = new HashMap<>();
            for (Comparable<?> v : p.getPossibleValues()) {
                List<Comparable<?>> key = new ArrayList<>(values.values());
                key.set(i, v);
                row.put(v, byValues.get(key));
            }
            neighbours.put(p, row);
        }
    }

    public Block getBlock() {
        return owner;
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Comparable<?>, BlockState> row = neighbours.get(property);
        if (row == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        BlockState next = row.get(value);
        if (next == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        return next;
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public BlockState rotate(Rotation rotation) {
        return owner.rotate(this, rotation);
    }

    public boolean isAir() {
        return owner.isAir();
    }

    public RenderShape getRenderShape() {
        return owner.getRenderShape(this);
    }

    public boolean canOcclude() {
        return owner.canOcclude();
    }

    public boolean useShapeForLightOcclusion() {
        return owner.useShapeForLightOcclusion(this);
    }

    /**
     * Level and pos are ignored, so the answer comes from the block's flags alone, where the
     * game's check looks at the state's shape.
     */
    public boolean isSolidRender(BlockGetter level, BlockPos pos) {
        return owner.isSolidRender(this);
    }

    public SoundType getSoundType() {
        return owner.getSoundType();
    }

    @Override
    public String toString() {
        String props = values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + nameOf(e.getKey(), e.getValue()))
                .collect(Collectors.joining(","));
        return "Block{" + BuiltInRegistries.BLOCK.getKey(owner) + "}" + (props.isEmpty() ? "" : "[" + props + "]");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(Property<T> p, Comparable<?> v) {
        return p.getName((T) v);
    }
}
