// Stand-in for Fabric API's Screens (library not served here): a screen's widgets; added ones become the screen's children.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.AbstractList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

public class Screens {
    @SuppressWarnings("unchecked")
    public static List<AbstractWidget> getWidgets(Screen screen) {
        List<GuiEventListener> children = (List<GuiEventListener>) screen.children();
        return new AbstractList<>() {
            private List<AbstractWidget> widgets() {
                return children.stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast).toList();
            }

            @Override
            public AbstractWidget get(int index) {
                return widgets().get(index);
            }

            @Override
            public int size() {
                return widgets().size();
            }

            // The index is ignored and the widget is only appended to the screen's children.
            // Fabric API's list instead inserts the widget at that place and also among the
            // drawables and selectables.
            @Override
            public void add(int index, AbstractWidget widget) {
                children.add(widget);
            }
        };
    }
}
