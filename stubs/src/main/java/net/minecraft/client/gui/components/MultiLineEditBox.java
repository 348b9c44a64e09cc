// Stand-in for Minecraft's MultiLineEditBox (host program, not rebuilt): a text area with a character limit that tells its listener each new value.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * Ignores the font and the stored placeholder, and the two flags above have no effect. The game's
 * builder passes all of them to the box it builds.
 */
public class MultiLineEditBox extends AbstractWidget {
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE;
    private Consumer<String> valueListener = value -> {
    };

    private MultiLineEditBox(int width, int height, Component message) {
        super(0, 0, width, height, message);
    }

    public void setValueListener(Consumer<String> valueListener) {
        this.valueListener = valueListener;
    }

    public void setCharacterLimit(int characterLimit) {
        this.characterLimit = characterLimit;
    }

    public void setValue(String value) {
        this.value = value.length() > characterLimit ? value.substring(0, characterLimit) : value;
        valueListener.accept(this.value);
    }

    public String getValue() {
        return value;
    }

    public static class Builder {
        private Component placeholder = Component.empty();

        public Builder setShowDecorations(boolean showDecorations) {
            return this;
        }

        public Builder setTextShadow(boolean textShadow) {
            return this;
        }

        public Builder setPlaceholder(Component placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public MultiLineEditBox build(Font font, int width, int height, Component message) {
            return new MultiLineEditBox(width, height, message);
        }
    }
}
