// Stand-in for Minecraft's CommandBuildContext (host program, not rebuilt): only handed to command registration, nothing read from it.
package net.minecraft.commands;

public class CommandBuildContext {
}
