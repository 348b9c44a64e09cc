// Stand-in for Minecraft's ObjectInfo (host program, not rebuilt): what an object component draws in a text line.
package net.minecraft.network.chat.contents.objects;

public interface ObjectInfo {
    /** The plain text that stands for the object, e.g. when a line is read as a string. */
    String description();
}
