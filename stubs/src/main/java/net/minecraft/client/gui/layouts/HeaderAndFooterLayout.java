// Stand-in for Minecraft's HeaderAndFooterLayout (host program, not rebuilt): a screen's header, contents and footer, each centred in its band.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class HeaderAndFooterLayout implements Layout {
    private final Screen screen;
    private final List<LayoutElement> header = new ArrayList<>();
    private final List<LayoutElement> contents = new ArrayList<>();
    private final List<LayoutElement> footer = new ArrayList<>();
    private int headerHeight = 33;
    private int footerHeight = 33;

    public HeaderAndFooterLayout(Screen screen) {
        this.screen = screen;
    }

    public HeaderAndFooterLayout(Screen screen, int headerHeight, int footerHeight) {
        this.screen = screen;
        this.headerHeight = headerHeight;
        this.footerHeight = footerHeight;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public void setFooterHeight(int footerHeight) {
        this.footerHeight = footerHeight;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public int getFooterHeight() {
        return footerHeight;
    }

    public int getContentHeight() {
        return screen.height - headerHeight - footerHeight;
    }

    public void addTitleHeader(Component title, Font font) {
        addToHeader(new StringWidget(title, font));
    }

    public <T extends LayoutElement> T addToHeader(T element) {
        header.add(element);
        return element;
    }

    public <T extends LayoutElement> T addToContents(T element) {
        contents.add(element);
        return element;
    }

    public <T extends LayoutElement> T addToFooter(T element) {
        footer.add(element);
        return element;
    }

    @Override
    public void arrangeElements() {
        header.forEach(e -> FrameLayout.centerInRectangle(e, 0, 0, screen.width, headerHeight));
        // Contents are centred vertically in the band between header and footer here. The game
        // instead puts the contents' top 30 below the header and moves it up only as far as needed
        // to clear the footer.
        contents.forEach(e -> FrameLayout.centerInRectangle(e, 0, headerHeight, screen.width, getContentHeight()));
        footer.forEach(e -> FrameLayout.centerInRectangle(e, 0, screen.height - footerHeight, screen.width, footerHeight));
    }

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        header.forEach(e -> e.visitWidgets(visitor));
        contents.forEach(e -> e.visitWidgets(visitor));
        footer.forEach(e -> e.visitWidgets(visitor));
    }

    @Override
    public void setX(int x) {
    }

    @Override
    public void setY(int y) {
    }

    @Override
    public int getX() {
        return 0;
    }

    @Override
    public int getY() {
        return 0;
    }

    @Override
    public int getWidth() {
        return screen.width;
    }

    @Override
    public int getHeight() {
        return screen.height;
    }
}
