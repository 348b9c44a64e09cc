// Stand-in for REI's Renderer (not served here): something a view can draw, such as a category icon.
package me.shedaniel.rei.api.client.gui;

public interface Renderer {
}
