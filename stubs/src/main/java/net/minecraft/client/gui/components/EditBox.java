// Stand-in for Minecraft's EditBox (host program, not rebuilt): a one-line text field that tells its responder each new value.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private Consumer<String> responder;
    private Component hint;
    private int textColor = 0xFFE0E0E0;

    public EditBox(Font font, int width, int height, Component message) {
        super(0, 0, width, height, message);
    }

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public EditBox(Font font, Component message) {
        this(font, 150, 20, message);
    }

    public void setValue(String value) {
        // Keeps the whole text, ignoring maxLength; Minecraft's EditBox cuts it to that length
        // before telling the responder.
        this.value = value;
        if (responder != null) responder.accept(value);
    }

    public String getValue() {
        return value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    private int maxLength = 32;

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
