/*
 * Edits and publishes the player's own party listing by writing straight into the shared
 * PartyFinderManager.selfPartyData on every change and toggling PartyFinderManager.isPublic, so
 * the choices outlive the screen. The layout has a title header, then a content column with a type
 * selector, a sub-type selector and a description box, then a footer with two warning lines, a
 * max-player field and the close, open and back buttons. The selectors are inner container widgets
 * that wrap their option buttons into rows across the screen width. Picking a type rebuilds the
 * sub-type buttons, and every rebuild calls repositionElements so the column is laid out again.
 */
package pers.XiaoShadiao.skydiao.screen.partyfinder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.gui.ComponentPath;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.layouts.FrameLayout;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.navigation.FocusNavigationEvent;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.Nullable;

import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.partyfinder.PartyFinderData;
import pers.XiaoShadiao.skydiao.utils.partyfinder.PartyFinderManager;

public class SetupPartyScreen extends Screen {
    /**
     * Horizontal margin in pixels, set to 20 in the constructor; it is used for the description
     * box width and as the left and right bounds when selector buttons wrap.
     */
    private final int BORDER;
    private final HeaderAndFooterLayout layout = new HeaderAndFooterLayout(this);
    private Button openPartyButton;
    private Button closePartyButton;
    private TypeSelector typeSelector;
    private SubTypeSelector subTypeSelector;
    private LinearLayout descriptionEditArea;
    private MultiLineEditBox descriptionEditBox;
    private EditBox partyMaxPlayer;

    private final Screen parentScreen;

    /**
     * Without an argument the parent is null, and onClose passes that null on to setScreenAndShow.
     */
    public SetupPartyScreen() {
        this(null);
    }

    public SetupPartyScreen(Screen parentScreen) {
        super(Component.translatable("skydiao.gui.partyfinder.title_createparty"));
        this.BORDER = 20;
        this.parentScreen = parentScreen;
    }

    protected void init() {
        // Fixed footer height that holds the two warning lines and the button row;
        // repositionElements also subtracts it when sizing the description box.
        this.layout.setFooterHeight(55);
        this.layout.addTitleHeader(this.title, this.font);
        LinearLayout contents = LinearLayout.vertical().spacing(7);
        // Each selector constructor calls repositionElements before descriptionEditBox and
        // descriptionEditArea are assigned on the first init, which is why that method checks both
        // for null.
        contents.addChild(this.typeSelector = new TypeSelector(Component.translatable("skydiao.gui.partyfinder.partytype")));
        contents.addChild(this.subTypeSelector = new SubTypeSelector(Component.translatable("skydiao.gui.partyfinder.partysubtype")));
        LinearLayout descriptionEdit = this.descriptionEditArea = contents.addChild(LinearLayout.vertical().spacing(5));
        descriptionEdit.defaultCellSetting().alignHorizontallyCenter();
        descriptionEdit.addChild(new StringWidget(Component.translatable("skydiao.gui.partyfinder.partydescription"), this.font));
        // The starting height of 20 is temporary, because repositionElements sets the box's real
        // height after the layout is arranged.
        this.descriptionEditBox = descriptionEdit.addChild(new MultiLineEditBox.Builder()
                .setShowDecorations(true)
                .setTextShadow(true)
                .setPlaceholder(Component.translatable("skydiao.gui.partyfinder.partydescriptionhint"))
                .build(this.font, this.width - BORDER * 2, 20, Component.literal("队伍备注")));
        // Every edit is copied into the shared party data at once, so nothing has to be saved when
        // the screen closes.
        this.descriptionEditBox.setValueListener(description -> {
            PartyFinderManager.selfPartyData.description = description;
        });
        this.descriptionEditBox.setCharacterLimit(150);
        // Runs after the listener is attached, so the box opens with the description saved
        // earlier.
        this.descriptionEditBox.setValue(PartyFinderManager.selfPartyData.description);
        this.layout.addToContents(contents);

        this.openPartyButton = Button.builder(Component.translatable("skydiao.gui.partyfinder.buttonopenparty"), onPress -> {
            // Shared by the direct path and the confirm-dialog path, so both publish the party the
            // same way. It disables open, enables close, records the current user as leader, makes
            // a fresh random party id on every open, marks the party public and prints a chat line
            // that fills in the broadcast command when clicked.
            Runnable openParty = () -> {
                this.openPartyButton.active = false;
                this.closePartyButton.active = true;
                PartyFinderManager.selfPartyData.leaderPlayerName = ToolList.mc.getUser().getName();
                PartyFinderManager.selfPartyData.partyId = UUID.randomUUID();
                PartyFinderManager.isPublic = true;
                ToolList.printChatMessage(Component.literal("§a[小助手] 队伍已开放, 可以使用§e/skydiaofp broadcast§a来广播你的队伍!").withStyle(
                        Style.EMPTY.withHoverEvent(new HoverEvent.ShowText(Component.literal("点击填充指令到聊天栏")))
                                .withClickEvent(new ClickEvent.SuggestCommand("/skydiaofp broadcast"))
                ));
            };
            // If the stored max players suits the chosen type, the party opens at once. Otherwise
            // a confirm screen shows the type's recommended size next to the chosen one, with an
            // extra hint when the type recommends more players.
            if (PartyFinderManager.selfPartyData.partyType.isMaxPlayerRecommend(PartyFinderManager.selfPartyData.maxPlayers)) {
                openParty.run();
            }
            else {
                minecraft.setScreenAndShow(new ConfirmScreen(accept -> {
                    if (accept) {
                        openParty.run();
                    }
                    // Runs whether the answer is yes or no, so the player always comes back to
                    // this screen; only a yes publishes the party.
                    minecraft.setScreenAndShow(this);
                }, Component.translatable("skydiao.gui.partyfinder.maxplayerhint1_1",
                        PartyFinderManager.selfPartyData.partyType.recommendMaxPlayers)
                        .append(PartyFinderManager.selfPartyData.partyType.recommendMoreMaxPlayers ?
                                Component.literal(" ").append(Component.translatable("skydiao.gui.partyfinder.maxplayerhint1_2"))
                                : Component.empty()),
                        Component.translatable("skydiao.gui.partyfinder.maxplayerhint2",
                                PartyFinderManager.selfPartyData.maxPlayers)));
            }
        }).size(100, 20).build();
        // Closing only clears the public flag and swaps which button is active; leader, id and
        // other fields stay in the party data.
        this.closePartyButton = Button.builder(Component.translatable("skydiao.gui.partyfinder.buttoncloseparty"), onPress -> {
            PartyFinderManager.isPublic = false;
            this.openPartyButton.active = true;
            this.closePartyButton.active = false;
        }).size(100, 20).build();
        // Both active states come from the stored flag, so reopening the screen shows the current
        // state, and exactly one of the two buttons is enabled.
        this.openPartyButton.active = !PartyFinderManager.isPublic;
        this.closePartyButton.active = PartyFinderManager.isPublic;
        LinearLayout footer = this.layout.addToFooter(LinearLayout.vertical().spacing(2));
        footer.defaultCellSetting().alignHorizontallyCenter();
        footer.addChild(new StringWidget(Component.translatable("skydiao.gui.partyfinder.warning1"), this.font));
        footer.addChild(new StringWidget(Component.translatable("skydiao.gui.partyfinder.warning2"), this.font));
        LinearLayout buttonRow = footer.addChild(LinearLayout.horizontal().spacing(7));
        buttonRow.addChild(this.partyMaxPlayer = new EditBox(this.font, 35, 20, Component.literal("队伍最大人数")));
        this.partyMaxPlayer.setTooltip(Tooltip.create(Component.translatable("skydiao.gui.partyfinder.maxplayer")));
        // Parses the field on each change. A number of 2 or more is stored and the text turns
        // grey. A value below 2 or non-numeric text turns red and keeps the last valid count, so
        // typing "1" leaves maxPlayers unchanged and typing "5" stores 5.
        this.partyMaxPlayer.setResponder(text -> {
            try {
                int i = Integer.parseInt(text);
                if (i < 2) {
                    this.partyMaxPlayer.setTextColor(0xFFFF0000);
                }
                else {
                    PartyFinderManager.selfPartyData.maxPlayers = i;
                    this.partyMaxPlayer.setTextColor(0xFFE0E0E0);
                }
            }
            catch (NumberFormatException e) {
                this.partyMaxPlayer.setTextColor(0xFFFF0000);
            }
        });
        this.partyMaxPlayer.setValue(String.valueOf(PartyFinderManager.selfPartyData.maxPlayers));
        buttonRow.addChild(this.closePartyButton);
        buttonRow.addChild(this.openPartyButton);
        // The method reference picks the onClose(Button) overload, which fits the button's press
        // callback.
        buttonRow.addChild(Button.builder(Component.translatable("skydiao.gui.partyfinder.buttonback"), this::onClose).size(50, 20).build());
        // Adds every widget in the layout, selectors included, to the screen; repositionElements
        // later finds the selectors through children().
        this.layout.visitWidgets(widget -> {
            this.addRenderableWidget(widget);
        });
        this.repositionElements();
    }

    /**
     * Adapter with a Button parameter so onClose can be used as a press handler.
     */
    private void onClose(Button button) {
        onClose();
    }

    @Override
    public void onClose() {
        this.minecraft.setScreenAndShow(parentScreen);
    }

    /**
     * Collapses the description box to height 0 first, so the arranged layout measures only the
     * selectors and label. It then re-runs selector wrapping for the current width, arranges the
     * layout, centres the description area in the space above the footer, and stretches the box to
     * fill the rest. Example: screen height 240, area Y 120 after centring, footer 55 gives a box
     * height of 240 - 120 - 55 - 11 = 54.
     */
    protected void repositionElements() {
        if (this.descriptionEditBox != null) {
            this.descriptionEditBox.setHeight(0);
            this.descriptionEditBox.setWidth(this.width - BORDER * 2);
        }
        // Selectors wrap by screen width, so their row count, and with it their height, has to be
        // updated before arrangeElements reads getHeight.
        for (GuiEventListener ge : this.children()) {
            if (ge instanceof Selector<?> selector) {
                selector.setButtonPos();
            }
        }
        this.layout.arrangeElements();
        if (this.descriptionEditArea != null) {
            FrameLayout.centerInRectangle(this.descriptionEditArea, 0, this.descriptionEditArea.getY() - 15, this.width, this.height - this.descriptionEditArea.getY() - this.layout.getFooterHeight());
            if (this.descriptionEditBox != null) {
                this.descriptionEditBox.setWidth(this.width - BORDER * 2);
                this.descriptionEditBox.setHeight(this.height - this.descriptionEditArea.getY() - this.layout.getFooterHeight() - 11);
            }
        }
    }

    /**
     * Labelled widget that owns a list of option buttons and passes input to them as a container;
     * subclasses only supply getButtons. Because width comes from the screen and height from the
     * wrapped rows, the widget's size follows its buttons.
     */
    public abstract class Selector<T> extends AbstractWidget implements ContainerEventHandler {
        private List<Button> buttons;
        /**
         * Buttons grouped into wrapped rows by setButtonPos; getHeight reads it, and it stays null
         * until the first layout pass.
         */
        private List<List<Button>> buttonLines;
        private @Nullable GuiEventListener focused;
        private boolean dragging;

        public Selector(Component message, T[] options) {
            super(0, 0, 0, 0, message);
            this.buttons = this.getButtons(options);
            this.setButtonPos();
            SetupPartyScreen.this.repositionElements();
        }

        public List<Button> children() {
            return this.buttons;
        }

        public @Nullable GuiEventListener getFocused() {
            return this.focused;
        }

        /**
         * Moves focus between child buttons, clearing the old one's flag before setting the new
         * one; passing the current focus again does nothing.
         */
        public void setFocused(@Nullable GuiEventListener focused) {
            if (this.focused != focused) {
                if (this.focused != null) {
                    this.focused.setFocused(false);
                }
                if (focused != null) {
                    focused.setFocused(true);
                }
                this.focused = focused;
            }
        }

        public boolean isFocused() {
            return ContainerEventHandler.super.isFocused();
        }

        public void setFocused(boolean focused) {
            ContainerEventHandler.super.setFocused(focused);
        }

        public boolean isDragging() {
            return this.dragging;
        }

        public void setDragging(boolean dragging) {
            this.dragging = dragging;
        }

        public @Nullable ComponentPath nextFocusPath(FocusNavigationEvent navigationEvent) {
            return ContainerEventHandler.super.nextFocusPath(navigationEvent);
        }

        public void updateButtons(T[] options) {
            // Focus is cleared first so it does not stay on a button from the old list that is
            // being replaced.
            this.setFocused(null);
            this.buttons = this.getButtons(options);
            this.setButtonPos();
            SetupPartyScreen.this.repositionElements();
        }

        /**
         * Places buttons left to right from x = BORDER, starting 12 pixels below the label, with 5
         * pixels between buttons and rows. A new row begins when the next button would pass width
         * - BORDER. Example: width 320 and buttons 80 wide go at x 20, 105, 190; a fourth would
         * reach 275 + 80 + 5 = 360 > 300, so it wraps.
         */
        private void setButtonPos() {
            int buttonTotalWidth = BORDER;
            int buttonCurrentYOffset = 12;
            int buttonCurrentLineMaxHeight = 0;
            List<Button> currentLine = new ArrayList<>();
            List<List<Button>> lines = new ArrayList<>();
            for (Button button : this.buttons) {
                if (buttonTotalWidth + button.getWidth() + 5 > this.getWidth() - BORDER) {
                    lines.add(currentLine);
                    currentLine = new ArrayList<>();
                    buttonTotalWidth = BORDER;
                    buttonCurrentYOffset += buttonCurrentLineMaxHeight + 5;
                    buttonCurrentLineMaxHeight = 0;
                }
                button.setX(buttonTotalWidth);
                // X is absolute from the screen edge, but Y follows the selector, so this has to
                // run again whenever the layout moves the widget.
                button.setY(this.getY() + buttonCurrentYOffset);
                buttonTotalWidth += button.getWidth() + 5;
                buttonCurrentLineMaxHeight = Math.max(buttonCurrentLineMaxHeight, button.getHeight());
                currentLine.add(button);
            }
            if (!currentLine.isEmpty()) lines.add(currentLine);
            this.buttonLines = lines;
        }

        protected abstract List<Button> getButtons(T[] options);

        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // Re-wraps every frame so buttons track the selector's current position and screen
            // width; the label is drawn at x 20 to line up with BORDER.
            this.setButtonPos();
            graphics.text(SetupPartyScreen.this.font, this.getMessage(), 20, this.getY(), -1);
            for (Button button : this.buttons) {
                button.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }
        }

        public int getWidth() {
            return SetupPartyScreen.this.width;
        }

        public int getHeight() {
            // Before wrapping has run, only the label line counts: 9 for the text plus 2.
            if (this.buttonLines == null) {
                return 9 + 2;
            }
            // Label space plus, for each row, 5 pixels of gap and its tallest button. Example: two
            // rows of 20-high buttons give 11 + 10 + 40 = 61.
            return 9 + 2 + this.buttonLines.size() * 5 + this.buttonLines.stream().mapToInt(l -> l.stream().mapToInt(AbstractWidget::getHeight).max().orElse(0)).sum();
        }

        protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        }

        /**
         * Input methods are overridden to call the container defaults, because AbstractWidget's
         * own versions would otherwise win and clicks and keys would not reach the child buttons.
         */
        public boolean mouseClicked(MouseButtonEvent event, boolean localEvent) {
            return ContainerEventHandler.super.mouseClicked(event, localEvent);
        }

        public boolean mouseReleased(MouseButtonEvent event) {
            return ContainerEventHandler.super.mouseReleased(event);
        }

        public boolean mouseDragged(MouseButtonEvent event, double dX, double dY) {
            return ContainerEventHandler.super.mouseDragged(event, dX, dY);
        }

        public boolean mouseScrolled(double x, double y, double dX, double dY) {
            return ContainerEventHandler.super.mouseScrolled(x, y, dX, dY);
        }

        public boolean keyPressed(KeyEvent event) {
            return ContainerEventHandler.super.keyPressed(event);
        }

        public boolean keyReleased(KeyEvent event) {
            return ContainerEventHandler.super.keyReleased(event);
        }

        public boolean charTyped(CharacterEvent event) {
            return ContainerEventHandler.super.charTyped(event);
        }

        public @Nullable ComponentPath getCurrentFocusPath() {
            return ContainerEventHandler.super.getCurrentFocusPath();
        }
    }

    /**
     * Offers every party type except UNKNOWN as a button.
     */
    public class TypeSelector extends Selector<PartyFinderData.Type> {
        public TypeSelector(Component message) {
            super(message, PartyFinderData.Type.values());
        }

        protected List<Button> getButtons(PartyFinderData.Type[] types) {
            ArrayList<Button> buttons = new ArrayList<>();
            for (PartyFinderData.Type type : types) {
                // 排除UNKNOWN
                if (type == PartyFinderData.Type.UNKNOWN) continue;
                // Button width is the name's text width plus 20 pixels of padding, and the height
                // is 20.
                buttons.add(new Button.Plain(0, 0, SetupPartyScreen.this.font.width(type.displayName) + 20, 20, Component.literal(type.displayName), onPress -> {
                    // Switching to a different type clears the chosen sub-types, since those
                    // belong to the old type; pressing the current type keeps them.
                    if (PartyFinderManager.selfPartyData.partyType != type) {
                        PartyFinderManager.selfPartyData.partyType = type;
                        PartyFinderManager.selfPartyData.partySubTypes.clear();
                    }
                    // Rebuilds the sub-type buttons even when the type did not change, and that
                    // rebuild triggers a new layout pass.
                    SetupPartyScreen.this.subTypeSelector.updateButtons(type.subTypes.toArray(new PartyFinderData.SubType[0]));
                }, Supplier::get) {
                    {
                        this.setTooltip(Tooltip.create(Component.literal(type.getI18nDescription())));
                    }

                    public @NotNull Component getMessage() {
                        // The colour is worked out each time the label is read, so the selected
                        // type shows in its own colour and the others in grey without rebuilding
                        // buttons.
                        return super.getMessage().copy().withColor(PartyFinderManager.selfPartyData.partyType == type ? type.color.getRGB() : 0xFFBBBBBB);
                    }
                });
            }
            return buttons;
        }
    }

    /**
     * Multi-select over the sub-types of the current party type.
     */
    public class SubTypeSelector extends Selector<PartyFinderData.SubType> {

        public SubTypeSelector(Component message) {
            // With no type chosen yet the selector starts empty, and TypeSelector fills it once a
            // type is picked.
            super(message, PartyFinderManager.selfPartyData.partyType == null ? new PartyFinderData.SubType[0] : PartyFinderManager.selfPartyData.partyType.subTypes.toArray(new PartyFinderData.SubType[0]));
        }

        protected List<Button> getButtons(PartyFinderData.SubType[] options) {
            ArrayList<Button> buttons = new ArrayList<>();
            for (PartyFinderData.SubType type : options) {
                buttons.add(new Button.Plain(0, 0, SetupPartyScreen.this.font.width(type.displayName) + 20, 20, Component.literal(type.displayName), onPress -> {
                    // Each press toggles membership, so a sub-type can be added or removed any
                    // number of times.
                    if (PartyFinderManager.selfPartyData.partySubTypes.contains(type)) PartyFinderManager.selfPartyData.partySubTypes.remove(type);
                    else PartyFinderManager.selfPartyData.partySubTypes.add(type);
                }, Supplier::get) {
                    {
                        this.setTooltip(Tooltip.create(Component.literal(type.getI18nDescription())));
                    }

                    public @NotNull Component getMessage() {
                        // Chosen sub-types are drawn in their own colour and the rest in grey,
                        // read live from the party data.
                        return super.getMessage().copy().withColor(PartyFinderManager.selfPartyData.partySubTypes.contains(type) ? type.color.getRGB() : 0xFFBBBBBB);
                    }
                });
            }
            return buttons;
        }
    }
}
