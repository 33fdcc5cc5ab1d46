// Stand-in for Minecraft's StateDefinition (not the game): a block's properties and one shared
// state per combination of their values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition {
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();
    private final List<BlockState> states = new ArrayList<>();

    public StateDefinition(Block owner, List<Property<?>> properties) {
        // Names are not checked: a repeated name replaces the earlier property in this map, where
        // the game's builder throws on a duplicate.
        for (Property<?> p : properties) {
            this.properties.put(p.getName(), p);
        }
        Map<List<Comparable<?>>, BlockState> byValues = new HashMap<>();
        List<List<Comparable<?>>> combos = new ArrayList<>();
        combos.add(List.of());
        for (Property<?> p : properties) {
            List<List<Comparable<?>>> next = new ArrayList<>();
            for (List<Comparable<?>> combo : combos) {
                for (Comparable<?> v : p.getPossibleValues()) {
                    List<Comparable<?>> c = new ArrayList<>(combo);
                    c.add(v);
                    next.add(c);
                }
            }
            combos = next;
        }
        for (List<Comparable<?>> combo : combos) {
            Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
            for (int i = 0; i < properties.size(); i++) {
                values.put(properties.get(i), combo.get(i));
            }
            BlockState state = new BlockState(owner, values);
            byValues.put(combo, state);
            states.add(state);
        }
        for (BlockState state : states) {
            state.linkNeighbours(properties, byValues);
        }
    }

    public BlockState any() {
        return states.get(0);
    }

    /** The property with this name, or null. */
    public Property<?> getProperty(String name) {
        return properties.get(name);
    }
}
