// Stand-in for Minecraft's StringRepresentable (not the game): the serialized name of an enum value.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
