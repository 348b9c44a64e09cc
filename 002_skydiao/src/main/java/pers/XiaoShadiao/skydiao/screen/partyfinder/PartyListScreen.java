/*
 * Shows a searchable, sorted list of parties that other players publish over IRC, with a join
 * button on each row. On open, the screen builds its layout, clears the list and sends a request
 * packet tagged with a per-instance random key. Replies arrive through addData, which keeps only
 * those carrying that key and passes them to the inner list. The list keeps every accepted party
 * in a master list and shows the subset matching the search box. Each frame, row entries report
 * how wide their labels need to be, and the list re-lays itself out when the widest row changes.
 */
package pers.XiaoShadiao.skydiao.screen.partyfinder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import pers.XiaoShadiao.skydiao.irc.XSDIRCConfig;
import pers.XiaoShadiao.skydiao.ircinner.api.v1.ChatPacket;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.i18n.CrowdinI18nManager;
import pers.XiaoShadiao.skydiao.utils.partyfinder.PartyFinderData;
import pers.XiaoShadiao.skydiao.utils.partyfinder.PartyFinderManager;

public class PartyListScreen extends Screen {
	/**
	 * Generated once per screen instance, so a refresh that opens a new screen also gets a new
	 * key, and replies to the old request no longer match in addData.
	 */
	private final String randomRequestKey = UUID.randomUUID().toString().replace("-", ""); // 用于标识当前请求的唯一键
	private final HeaderAndFooterLayout layout = new HeaderAndFooterLayout(this);
	/**
	 * Null until init runs; syncPartyList and repositionElements check for that before using it.
	 */
	private PartyList partyList;
	private final String initSearch;
	private EditBox searchBox;

	public PartyListScreen() {
		this("");
	}

	public PartyListScreen(String search) {
		super(Component.translatable("skydiao.gui.partyfinder.title_findparty"));
		this.initSearch = Objects.requireNonNull(search);
	}

	@Override
	public void added() {
		// The list does not exist yet on the first open, so this call returns early inside
		// syncPartyList; init sends the request itself.
		syncPartyList();
	}

	@Override
	protected void init() {
		LinearLayout footer = this.layout.addToFooter(LinearLayout.vertical().spacing(2));
		footer.defaultCellSetting().alignHorizontallyCenter();

		footer.addChild(new StringWidget(Component.translatable("skydiao.gui.partyfinder.warning1"), this.font));
		footer.addChild(new StringWidget(Component.translatable("skydiao.gui.partyfinder.warning2"), this.font));

		LinearLayout buttonRow = footer.addChild(LinearLayout.horizontal().spacing(8));
		buttonRow.addChild(Button.builder(Component.translatable("skydiao.gui.partyfinder.buttonback"),this::onClose).size(50, 20).build());
		buttonRow.addChild(Button.builder(Component.translatable("skydiao.gui.partyfinder.buttoncreateparty"),
				(button) -> minecraft.gui.setScreen(new SetupPartyScreen(this))).build());
		buttonRow.addChild(Button.builder(Component.translatable("skydiao.gui.partyfinder.buttonrefresh"),
						(button) -> refreshPartyList()).size(50, 20).build());
		this.partyList = new PartyList();
		this.layout.setHeaderHeight(50);
		this.layout.setFooterHeight(54);
		this.layout.addToContents(this.partyList);
		this.searchBox = new EditBox(this.minecraft.font, Component.literal("搜索队伍"));
		searchBox.setHint(Component.translatable("skydiao.gui.partyfinder.searchboxhint"));
		searchBox.setWidth(200);
		searchBox.setHeight(20);
		// The responder is attached before setValue, so the initial search text passes through
		// updateFilter like typed text.
		searchBox.setResponder(this.partyList::updateFilter);
		searchBox.setValue(this.initSearch);
		LinearLayout header = this.layout.addToHeader(LinearLayout.vertical().spacing(4));
		header.defaultCellSetting().alignHorizontallyCenter();
		header.addChild(new StringWidget(this.title, this.font));
		header.addChild(this.searchBox);
		// Every widget in the header, footer and contents is registered in the same tab group, so
		// keyboard focus cycles through all of them.
		this.layout.visitWidgets((abstractWidget) -> {
			abstractWidget.setTabOrderGroup(1);
			this.addRenderableWidget(abstractWidget);
		});
		// Layout must be arranged before the request goes out, so the list already has its final
		// size when replies start arriving.
		this.repositionElements();
		syncPartyList();
	}

	private void syncPartyList(){//向 IRC 发出信息，同步队伍列表
		// Guards the call made from added, which runs before init has created the list.
		if(this.partyList == null) return;
		// Clearing both the shown and the master lists first means the only parties shown are
		// those that answer this request.
		this.partyList.reset(); // 重置队伍列表
		ChatPacket chatPacket = new ChatPacket();
		chatPacket.packetType = "find_party_check_list"; // 设置IRC消息的类型
		chatPacket.message = this.randomRequestKey; // 随机请求键
		chatPacket.initSender();
		// The flag asks the IRC helper to warn the player when the packet cannot be sent.
		XSDIRCConfig.IRC.trySendOrWarning(chatPacket,true); // 检查IRC是否可用，如果不可用则显示警告
	}

	private void refreshPartyList(){//刷新队伍列表，GUI 上的刷新按钮会调用
		// Opening a fresh screen gives a new request key and an empty list; it also starts with an
		// empty search box.
		this.minecraft.gui.setScreen(new PartyListScreen());
	}

	@Override
	protected void repositionElements() {
		this.layout.arrangeElements();
		// The list is resized after the layout so it fits the content area between the 50-pixel
		// header and the 54-pixel footer.
		if (this.partyList != null) this.partyList.updateSize(this.width, this.layout);
	}

	@Override
	public boolean keyPressed(KeyEvent keyEvent) {
		// This shortcut key value triggers the same refresh as the footer button and consumes the
		// event.
		if (keyEvent.shortcutKey() == 1073741886) { // F5刷新队伍列表
			refreshPartyList();
			return true;
		}
		return super.keyPressed(keyEvent);
	}

	public void addData(PartyFinderData data){//当接收到来自 IRC 的队伍信息后，添加到队伍列表中
		// Drops replies meant for another screen's request, including ones that arrive late for a
		// screen that has since been replaced.
		if(!data.requestKey.equals(this.randomRequestKey)) return;
		partyList.addParty(new PartyList.PartyInfoEntry(data));
	}

	private void onClose(Button button) {
		this.onClose();
	}

	public class PartyList extends ContainerObjectSelectionList<PartyList.@org.jetbrains.annotations.NotNull PartyInfoEntry> {
		private final List<PartyInfoEntry> partyList = new ArrayList<>();
		public boolean enabledSearch;
		/**
		 * Sorts own party first, then joinable ones. For example, A (not own, cannot join), B
		 * (own) and C (joinable) sort as B, C, A.
		 */
		private final Comparator<PartyInfoEntry> comparator = Comparator
				.comparingInt((PartyInfoEntry e) -> e.data.alreadyInThisParty() ? 0 : 1) // 自己的队伍排在前面
				.thenComparingInt(e -> e.data.canJoin() ? 0 : 1); // 可以加入的队伍排在前面
		private String searchContent = "";
		private int rowWidth = 300;
		/**
		 * Clamps the measured width between 300 and the screen width minus 60, with 300 winning.
		 * For example, rowWidth 450 at screen width 400 gives min(450, 340) = 340, but at width
		 * 320 it gives max(300, 260) = 300.
		 */
		public int getRowWidth() {return Math.max(300,Math.min(this.rowWidth,PartyListScreen.this.width - 60));}

		public PartyList() {
			// The list starts just below the header, takes the current content height, and gives
			// each row 40 pixels; updateSize corrects the size later.
			super(Minecraft.getInstance(), PartyListScreen.this.width, PartyListScreen.this.layout.getContentHeight(), PartyListScreen.this.layout.getHeaderHeight(), 40);
		}

		public void updateMaxRowWidth() {
			// An empty list falls back to 300, matching the default row width.
			int widest =this.children().stream().mapToInt(PartyInfoEntry::getEntryRowWidth).max().orElse(300); // 计算当前列表中最大的 rowWidth
			if (widest != this.rowWidth) { // 如果当前列表中最大的 rowWidth 与之前记录的 rowWidth 不一致，则更新
				this.rowWidth = widest;
				// Only a change triggers a re-layout, so a steady width costs nothing per frame.
				PartyListScreen.this.repositionElements();
			}
		}

		@Override
		public void extractWidgetRenderState(GuiGraphicsExtractor guiGraphicsExtractor, int mouseX, int mouseY, float partialTick) {
			super.extractWidgetRenderState(guiGraphicsExtractor, mouseX, mouseY, partialTick);
			// Entries update their width while being drawn, so this runs after drawing and the new
			// width takes effect on the next frame.
			this.updateMaxRowWidth(); // 更新最大行宽
		}


		public static class PartyInfoEntry extends ContainerObjectSelectionList.Entry<@org.jetbrains.annotations.NotNull PartyInfoEntry> {
			private final Button joinParty;
			private final PartyFinderData data;
			private final List<AbstractWidget> childs;
			/**
			 * Rewritten on every draw from the label widths, and read by updateMaxRowWidth.
			 */
			private int rowWidth = 300;
			public int getEntryRowWidth(){return this.rowWidth;}

			public PartyInfoEntry(PartyFinderData data) {
				this.data = data;
				// Joins through the leader's name, then closes every screen and confirms in chat.
				this.joinParty = Button.builder(Component.translatable("skydiao.gui.partyfinder.partyjoin"), (b) -> {
					PartyFinderManager.joinPlayerNameParty(data.leaderPlayerName);
					ToolList.mc.gui.setScreen(null);
					ToolList.printChatMessage(Component.literal("§a[小沙雕] ").append(Component.translatable("skydiao.gui.partyfinder.tip1")));
				}).bounds(0, 0, 50, 20).build();
				this.childs = List.of(joinParty);
				// The tooltip lists the members, separated by commas, and then the description
				// after a blank line.
				this.joinParty.setTooltip(Tooltip.create(Component.literal(CrowdinI18nManager.translate("skydiao.gui.partyfinder.partymembers")
						+ ": " + String.join(", ", data.players)
						+ "\n\n" + CrowdinI18nManager.translate("skydiao.gui.partyfinder.partydescription") + ":\n" + data.description)));
			}

			@Override
			public @org.jetbrains.annotations.NotNull List<? extends NarratableEntry> narratables() {return this.childs;}

			@Override
			public void extractContent(net.minecraft.client.gui.GuiGraphicsExtractor guiGraphicsExtractor, int mouseX, int mouseY, boolean hovered, float partialTick) {
				// Invalid data draws nothing, including no join button.
				if(!this.data.isValid()) return;

				// Shows at least 1 member even when the player list is empty, so an empty list
				// reads as 1/max.
				guiGraphicsExtractor.text(ToolList.mc.font, Component.literal("§e" + this.data.leaderPlayerName + "§a的队伍 (" + Math.max(this.data.players.size(), 1) + "/" + this.data.maxPlayers + ")"),
					this.getContentX(), this.getContentY() + 2, 0xFFFFFFFF);
				int widthOffset = 0;

				guiGraphicsExtractor.text(ToolList.mc.font, Component.literal(this.data.partyType.displayName),
						this.getContentX() + 2 + widthOffset, this.getContentY() + 2 + ToolList.mc.font.lineHeight + 5, this.data.partyType.color.getRGB());
				guiGraphicsExtractor.outline(this.getContentX() - 1, this.getContentY() + ToolList.mc.font.lineHeight + 4,
					ToolList.mc.font.width(this.data.partyType.displayName) + 5, ToolList.mc.font.lineHeight + 4, this.data.partyType.color.getRGB());
				// Hover covers the type label's text span on the second line, one line high, with
				// open bounds on every side.
				if(mouseX > this.getContentX() + 2 + widthOffset
						&& mouseX < this.getContentX() + 2 + widthOffset + ToolList.mc.font.width(this.data.partyType.displayName)){
					if(mouseY > this.getContentY() + 2 + ToolList.mc.font.lineHeight + 5
							&& mouseY < this.getContentY() + 2 + ToolList.mc.font.lineHeight * 2 + 5){
						guiGraphicsExtractor.setTooltipForNextFrame(Component.literal(this.data.partyType.getI18nDescription()), mouseX, mouseY);
					}
				}
				// Each label advances the offset by its text width plus 8 pixels of gap. A
				// 30-pixel type label moves the next label 38 pixels to the right.
				widthOffset += ToolList.mc.font.width(this.data.partyType.displayName) + 8;

				for (PartyFinderData.SubType subType : this.data.getOrderedPartySubTypes()) { // 遍历所有子类型
					// Keeps about 80 pixels clear for the join button. A label that does not fit
					// is skipped, but its width is still added. Since the offset only grows, every
					// later subtype is skipped as well.
					if((widthOffset + ToolList.mc.font.width(subType.displayName) + 8) > this.getContentWidth() - 80) {
						widthOffset += ToolList.mc.font.width(subType.displayName) + 8;
						continue; // 超过最大行宽则跳过
					}
					guiGraphicsExtractor.text(ToolList.mc.font, Component.literal(subType.displayName),
							this.getContentX() + 2 + widthOffset, this.getContentY() + 2 + ToolList.mc.font.lineHeight + 5, subType.color.getRGB());
					if(mouseX > this.getContentX() + 2 + widthOffset
							&& mouseX < this.getContentX() + 2 + widthOffset + ToolList.mc.font.width(subType.displayName)){
						if(mouseY > this.getContentY() + 2 + ToolList.mc.font.lineHeight + 5
								&& mouseY < this.getContentY() + 2 + ToolList.mc.font.lineHeight * 2 + 5){
							List<FormattedCharSequence> tooltip = ToolList.mc.font.split(Component.literal(subType.getI18nDescription()),170);
							guiGraphicsExtractor.setTooltipForNextFrame(tooltip, mouseX, mouseY);
						}
					}
					widthOffset += ToolList.mc.font.width(subType.displayName) + 8;
				}
				// The width includes the skipped labels, so a crowded row reports the width it
				// needs. For example, a 30-pixel type label and subtypes of 20 and 40 pixels give
				// 38 + 28 + 48 + 100 = 214.
				this.rowWidth = widthOffset + 100; // 更新当前行宽

				// The button is placed every frame because the row's position and width change as
				// the list scrolls and resizes.
				joinParty.setX(this.getContentRight() - 60);
				joinParty.setY(this.getContentY() + 2 + ToolList.mc.font.lineHeight - 10);
				joinParty.setWidth(50);
				joinParty.setHeight(20);
				// Parties that cannot be joined still show their button, but it is disabled.
				this.joinParty.active = this.data.canJoin();
				this.joinParty.extractRenderState(guiGraphicsExtractor, mouseX, mouseY, partialTick);
			}

			@Override
			public @org.jetbrains.annotations.NotNull List<? extends GuiEventListener> children() {return childs;}
		}

		@Override
		protected void removeEntry(PartyInfoEntry entry) {
			super.removeEntry(entry);
		}

		public void addParty(PartyInfoEntry entry){
			if(!entry.data.isValid()) return; // 如果数据无效，则不添加
			// Deduplicates by partyId against the master list, so repeated replies for one party
			// are ignored.
			if(this.partyList.stream().anyMatch(e -> e.data.partyId.equals(entry.data.partyId))) return; // 如果partyList中已经有相同partyId的队伍，则不添加
			this.partyList.add(entry);
			this.partyList.sort(this.comparator);
			// With search off, matchEntry would return true anyway; either way the entry is shown
			// only if it passes the current filter.
			if(!this.enabledSearch) {
				addEntry(entry);
			}else if(matchEntry(entry,this.searchContent)) {
				addEntry(entry);
			}
		}

		@Override
		protected int addEntry(PartyInfoEntry entry) {
			// Rejected entries return the index of the last child, which is -1 when the list is
			// empty, and nothing is added.
			if(!entry.data.isValid()) return this.children().size() - 1; // 如果数据无效，则不添加
			if(this.children().stream().anyMatch(e -> e.data.partyId.equals(entry.data.partyId))) return this.children().size() - 1; // 如果children中已经有相同partyId的队伍，则不添加
			int added = super.addEntry(entry);
			// The shown children are re-sorted after every insert, so they follow the same order
			// as the master list.
			this.sort(this.comparator);
			return added;
		}

		public void updateFilter(String search) {
			this.searchContent = search;
			// A blank or whitespace-only query turns filtering off, and every stored party is
			// shown again.
			this.enabledSearch = !search.isBlank();
			// Rebuilds the shown rows from the sorted master list, so clearing the search restores
			// every party without a new request.
			this.clearEntries();
			for (PartyInfoEntry entry : this.partyList) {
				if(matchEntry(entry,search)) {
					this.addEntry(entry);
				}
			}
		}

		private boolean matchEntry(PartyInfoEntry entry, String searchContent) {
			// Every entry matches when search is off.
			if(!this.enabledSearch) return true;
			String lowerCase = searchContent.toLowerCase();
			// Matches the query, ignoring case, as a substring of the leader name, the
			// description, the type name or any subtype name.
			return entry.data.leaderPlayerName.toLowerCase().contains(lowerCase) ||
					entry.data.description.toLowerCase().contains(lowerCase) ||
					entry.data.partyType.displayName.toLowerCase().contains(lowerCase) ||
					entry.data.partySubTypes.stream().anyMatch(type -> type.displayName.toLowerCase().contains(lowerCase));
		}

		public void reset() {
			// Empties the shown rows and the master list, so no party from an earlier request
			// survives.
			this.clearEntries();
			this.partyList.clear();
		}
	}

}
