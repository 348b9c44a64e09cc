/*
 * Lets the player manage waypoint config files, and the waypoints inside them, from an in-game
 * screen. init reads every .json file in the waypoint folder into configs, copies that map into
 * WaypointListener's shared map and merges it. It then builds a config list on the left and a
 * waypoint list on the right. Selecting a config fills the waypoint list, sorted by distance from
 * the player. Each change made through the buttons or the two nested editor screens changes the
 * selected list, writes that one file and merges again, and the nested editors return to this same
 * screen instance when they close.
 */
package pers.XiaoShadiao.skydiao.screen;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.layouts.SpacerElement;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.WaypointListener;
import pers.XiaoShadiao.skydiao.eventbuslistener.WaypointListener.Waypoint;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.screen.XSDSliderButton;

public class WaypointSettingsScreen extends Screen {
	/**
	 * Y of the top edge of both lists; the column titles are drawn 14 pixels above it.
	 */
	private static final int LIST_Y = 44;
	/**
	 * Vertical space kept below the lists for the two button rows and the bottom row of three
	 * buttons.
	 */
	private static final int LIST_BOTTOM_MARGIN = 90;
	private final Screen parent;
	/**
	 * Keyed by file name in display order, with _default.json first. syncAllConfigs puts these
	 * same list objects into WaypointListener.configFileToWaypointMap, so an in-place edit here is
	 * visible there before the file is written.
	 */
	private final Map<String, List<Waypoint>> configs = new LinkedHashMap<>();

	private ConfigFileList configFileList;
	private WaypointList waypointList;
	/**
	 * Starts from the file last selected through selectConfig; reloadConfigs falls back to
	 * _default.json when that name is no longer among the loaded files.
	 */
	private String selectedFileName = WaypointListener.currentEditingFileName;

	/**
	 * Kept as fields so updateButtonStates can switch them on and off as the selections change.
	 */
	private Button renameConfigButton;
	private Button deleteConfigButton;
	private Button addWaypointButton;
	private Button editWaypointButton;
	private Button toggleEnabledButton;
	private Button toggleAllEnabledButton;
	private Button deleteWaypointButton;

	public WaypointSettingsScreen() {
		// With no parent, onClose passes null to setScreen.
		this(null);
	}

	public WaypointSettingsScreen(Screen parent) {
		super(Component.literal("路径点设置"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		// Reloading first means every run of init starts from what is on disk, not from earlier
		// edits held in memory.
		reloadConfigs();

		int gap = 8;
		int frameWidth = this.width - 20;
		int configWidth = frameWidth / 3;
		int waypointWidth = frameWidth - configWidth - gap;
		// Worked example: at 320x240 the frame is 300 wide, the config column 100, the waypoint
		// column 300 - 100 - 8 = 192, and the lists 240 - 44 - 90 = 106 tall; very short windows
		// still get 40.
		int listHeight = Math.max(40, this.height - LIST_Y - LIST_BOTTOM_MARGIN);

		// Config rows are 24 pixels high; waypoint rows are 30 because each shows a title line and
		// a coordinate line.
		this.configFileList = new ConfigFileList(this.minecraft, configWidth, listHeight, LIST_Y, 24);
		this.configFileList.setX(10);

		this.waypointList = new WaypointList(this.minecraft, waypointWidth, listHeight, LIST_Y, 30);
		this.waypointList.setX(10 + configWidth + gap);

		this.addRenderableWidget(this.configFileList);
		this.addRenderableWidget(this.waypointList);

		StringWidget titleWidget = new StringWidget(this.title, this.font);
		titleWidget.setPosition((this.width - this.font.width(this.title)) / 2, 10);
		this.addRenderableWidget(titleWidget);

		Component configTitle = Component.literal("配置文件");
		StringWidget configTitleWidget = new StringWidget(configTitle, this.font);
		configTitleWidget.setPosition(10 + (configWidth - this.font.width(configTitle)) / 2, LIST_Y - 14);
		this.addRenderableWidget(configTitleWidget);

		Component waypointTitle = Component.literal("路径点");
		StringWidget waypointTitleWidget = new StringWidget(waypointTitle, this.font);
		waypointTitleWidget.setPosition(10 + configWidth + gap + (waypointWidth - this.font.width(waypointTitle)) / 2, LIST_Y - 14);
		this.addRenderableWidget(waypointTitleWidget);

		int buttonGap = 4;
		// Four equal buttons with three 4-pixel gaps fill the frame: at a frame width of 300, (300
		// - 12) / 4 = 72 each.
		int rowButtonWidth = (frameWidth - buttonGap * 3) / 4;
		int row1Y = this.height - 78;
		int row2Y = this.height - 54;
		int x = 10;

		this.addRenderableWidget(Button.builder(Component.literal("新建配置"), button -> openNewConfigEditor())
				.bounds(x, row1Y, rowButtonWidth, 20).build());
		x += rowButtonWidth + buttonGap;
		this.renameConfigButton = this.addRenderableWidget(Button.builder(Component.literal("重命名"), button -> openRenameConfigEditor())
				.bounds(x, row1Y, rowButtonWidth, 20).build());
		x += rowButtonWidth + buttonGap;
		this.deleteConfigButton = this.addRenderableWidget(Button.builder(Component.literal("删除配置"), button -> confirmDeleteConfig())
				.bounds(x, row1Y, rowButtonWidth, 20).build());
		x += rowButtonWidth + buttonGap;
		this.toggleAllEnabledButton = this.addRenderableWidget(Button.builder(Component.literal("禁用/启用所有"), button -> toggleAllEnabled())
				.bounds(x, row1Y, rowButtonWidth, 20).build());

		x = 10;
		this.addWaypointButton = this.addRenderableWidget(Button.builder(Component.literal("添加路径点"), button -> openWaypointEditor(null))
				.bounds(x, row2Y, rowButtonWidth, 20).build());
		x += rowButtonWidth + buttonGap;
		this.editWaypointButton = this.addRenderableWidget(Button.builder(Component.literal("编辑路径点"), button -> editSelectedWaypoint())
				.bounds(x, row2Y, rowButtonWidth, 20).build());
		x += rowButtonWidth + buttonGap;
		this.toggleEnabledButton = this.addRenderableWidget(Button.builder(Component.literal("启用/禁用"), button -> toggleSelectedEnabled())
				.bounds(x, row2Y, rowButtonWidth, 20).build());
		x += rowButtonWidth + buttonGap;
		this.deleteWaypointButton = this.addRenderableWidget(Button.builder(Component.literal("删除路径点"), button -> confirmDeleteWaypoint())
				.bounds(x, row2Y, rowButtonWidth, 20).build());

		this.addRenderableWidget(Button.builder(Component.literal("打开路径点文件夹"), button -> WaypointListener.openWaypointFolder())
				.bounds(this.width / 2 - 155, this.height - 30, 100, 20).build());
		this.addRenderableWidget(Button.builder(Component.literal("刷新"), button -> refresh())
				.bounds(this.width / 2 - 50, this.height - 30, 100, 20).build());
		this.addRenderableWidget(Button.builder(Component.literal("完成"), button -> this.onClose())
				.bounds(this.width / 2 + 55, this.height - 30, 100, 20).build());

		// Must come after both lists and all buttons exist. Selecting the config entry runs
		// selectConfig, which fills waypointList and then updates the button states.
		this.configFileList.updateEntries();
		this.updateButtonStates();
	}

	/**
	 * Rebuilds configs from disk, ordered with the default first, and pushes the result to the
	 * shared listener map.
	 */
	private void reloadConfigs() {
		configs.clear();
		List<String> fileNames = new ArrayList<>();
		// listFiles returns null when the folder cannot be listed, which is handled below as an
		// empty folder.
		File[] files = WaypointListener.waypointFolder.listFiles((dir, name) -> name.endsWith(".json"));
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					fileNames.add(file.getName());
				}
			}
		}
		// The default config is always listed, even when its file does not exist yet, so there is
		// always something to select.
		if (!fileNames.contains("_default.json")) {
			fileNames.add("_default.json");
		}
		// Default config first, the rest alphabetically
		fileNames.sort(Comparator.<String, Boolean>comparing(name -> !name.equals("_default.json"))
				.thenComparing(String.CASE_INSENSITIVE_ORDER));
		for (String fileName : fileNames) {
			configs.put(fileName, Waypoint.fromConfig(fileName));
		}
		// Covers a selected file that was deleted or renamed outside this screen.
		if (!configs.containsKey(selectedFileName)) {
			selectedFileName = "_default.json";
		}
		syncAllConfigs();
	}

	private void syncAllConfigs() {
		// Clearing before putAll drops files that have disappeared since the last load, instead of
		// leaving their waypoints merged.
		WaypointListener.configFileToWaypointMap.clear();
		WaypointListener.configFileToWaypointMap.putAll(configs);
		AbstractListener.waypointListener.mergeFromConfig();
	}

	private void refresh() {
		reloadConfigs();
		this.configFileList.updateEntries();
	}

	private void selectConfig(String fileName) {
		// fileName is null when the config list ends up with no selection; the waypoint list then
		// shows nothing and most buttons turn off.
		selectedFileName = fileName;
		WaypointListener.currentEditingFileName = fileName;
		this.waypointList.updateEntries();
		updateButtonStates();
	}

	private List<Waypoint> selectedWaypoints() {
		// Returns the live list stored in configs, creating and storing an empty one if the name
		// has no entry. Callers therefore change the map's list in place, and saveSelectedConfig
		// writes exactly that list.
		return configs.computeIfAbsent(selectedFileName, key -> new ArrayList<>());
	}

	private void saveSelectedConfig() {
		// Only the selected file is written. The shared map entry is replaced with the same list
		// and the listener merges again, so edits take effect at once.
		List<Waypoint> waypoints = selectedWaypoints();
		Waypoint.saveToConfig(selectedFileName, waypoints);
		WaypointListener.configFileToWaypointMap.put(selectedFileName, waypoints);
		AbstractListener.waypointListener.mergeFromConfig();
	}

	private void openNewConfigEditor() {
		// The validator is given no original name, so any name that is already loaded or already
		// exists on disk is refused.
		this.minecraft.gui.setScreen(new ConfigNameEditorScreen("新建配置文件", "", fileName -> {
			configs.put(fileName, new ArrayList<>());
			selectedFileName = fileName;
			// Writing an empty file right away makes the new config survive the next
			// reloadConfigs, which lists only files on disk plus the default.
			Waypoint.saveToConfig(fileName, List.of());
			syncAllConfigs();
		}, fileName -> isConfigNameAvailable(fileName, null)));
	}

	private void openRenameConfigEditor() {
		// The default config cannot be renamed; updateButtonStates also disables the button for
		// it.
		if (selectedFileName == null || selectedFileName.equals("_default.json")) {
			return;
		}
		String oldName = selectedFileName;
		this.minecraft.gui.setScreen(new ConfigNameEditorScreen("重命名配置文件", oldName, newName -> {
			try {
				// Files.move is called without options, so an existing target makes it throw
				// IOException, which is reported in chat. Keeping the same name is allowed by the
				// validator.
				Files.move(new File(WaypointListener.waypointFolder, oldName).toPath(), new File(WaypointListener.waypointFolder, newName).toPath());
				// Set before reloading so that reloadConfigs keeps the renamed file selected
				// instead of falling back to the default.
				selectedFileName = newName;
				reloadConfigs();
			} catch (IOException e) {
				e.printStackTrace();
				ToolList.printChatMessage(Component.literal("§a[小沙雕] §c重命名失败: " + e.getMessage()));
			}
		}, fileName -> isConfigNameAvailable(fileName, oldName)));
	}

	private boolean isConfigNameAvailable(String fileName, String originalName) {
		// Worked example with the default already loaded: "_default.json" is refused for a new
		// config but accepted when renaming a file to its own name. "a/b.json" is refused by the
		// character check.
		if (!isValidConfigFileName(fileName)) {
			return false;
		}
		if (fileName.equals(originalName)) {
			return true;
		}
		return !configs.containsKey(fileName) && !new File(WaypointListener.waypointFolder, fileName).exists();
	}

	private static String normalizeConfigFileName(String fileName) {
		// Trims first, then adds the extension only when missing: "  route " becomes "route.json",
		// while "route.json" stays unchanged.
		String trimmed = fileName.trim();
		return trimmed.endsWith(".json") ? trimmed : trimmed + ".json";
	}

	// Expects a name already ending in ".json"; checks the part before it
	private static boolean isValidConfigFileName(String fileName) {
		// Strips the 5-character extension: "route.json" gives "route", which passes. Names made
		// only of spaces, "." or "..", or containing \ / : * ? " < > | are refused.
		String name = fileName.substring(0, fileName.length() - ".json".length());
		return !name.isBlank() && !name.equals(".") && !name.equals("..") && name.matches("[^\\\\/:*?\"<>|]+");
	}

	private void confirmDeleteConfig() {
		// The default config cannot be deleted. After a deletion the selection moves to it,
		// because it is always listed.
		if (selectedFileName == null || selectedFileName.equals("_default.json")) {
			return;
		}
		String fileNameToDelete = selectedFileName;
		// The callback returns to this screen whether or not the deletion was confirmed. A failed
		// delete is only printed, and the old selection is kept.
		this.minecraft.gui.setScreen(new ConfirmScreen(confirmed -> {
			if (confirmed) {
				try {
					Files.deleteIfExists(new File(WaypointListener.waypointFolder, fileNameToDelete).toPath());
					selectedFileName = "_default.json";
					reloadConfigs();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			this.minecraft.gui.setScreen(this);
		}, Component.literal("删除配置文件"), Component.literal("确定删除 " + fileNameToDelete + " 吗？此操作无法撤销。")));
	}

	private void openWaypointEditor(Waypoint waypoint) {
		// Passing null opens the editor for a new waypoint; otherwise the given waypoint is edited
		// and replaced when saved.
		if (selectedFileName == null) {
			return;
		}
		this.minecraft.gui.setScreen(new WaypointEditorScreen(waypoint));
	}

	private void editSelectedWaypoint() {
		WaypointEntry entry = this.waypointList.getSelected();
		if (entry != null) {
			openWaypointEditor(entry.waypoint);
		}
	}

	private void toggleSelectedEnabled() {
		WaypointEntry entry = this.waypointList.getSelected();
		if (entry == null) {
			return;
		}
		List<Waypoint> waypoints = selectedWaypoints();
		// indexOf matches by equals. The replacement below is rebuilt from the old waypoint with
		// only the enabled flag flipped.
		int index = waypoints.indexOf(entry.waypoint);
		if (index < 0) {
			return;
		}
		Waypoint old = waypoints.get(index);
		waypoints.set(index, new Waypoint(old.id(), !old.enabled(), old.ordered(), old.displayTitle(), old.pos(), old.color(), old.scorebroadCondition(), old.drawBox(), old.showDistance(), old.isFromConfig(), old.removeIfWorldChange(), old.keepTimeMills()));
		saveSelectedConfig();
		// The stored order is unchanged and the distances are the same, so the re-sorted list puts
		// the toggled entry back at the same row index, and passing that index keeps it selected.
		this.waypointList.updateEntries(this.waypointList.children().indexOf(entry));
	}

	/**
	 * Enables everything unless all waypoints are already enabled, in which case it disables
	 * everything.
	 */
	private void toggleAllEnabled() {
		List<Waypoint> waypoints = selectedWaypoints();
		if (waypoints.isEmpty()) {
			return;
		}
		WaypointEntry selected = this.waypointList.getSelected();
		int selectedIndex = selected == null ? -1 : waypointList.children().indexOf(selected);
		// Worked example: with 3 waypoints of which 2 are enabled, not all match, so targetEnabled
		// is true and only the disabled one is rebuilt. With all 3 enabled, targetEnabled is false
		// and all 3 are rebuilt as disabled.
		boolean targetEnabled = !waypoints.stream().allMatch(Waypoint::enabled);
		for (int i = 0; i < waypoints.size(); i++) {
			Waypoint old = waypoints.get(i);
			if (old.enabled() != targetEnabled) {
				waypoints.set(i, new Waypoint(old.id(), targetEnabled, old.ordered(), old.displayTitle(), old.pos(), old.color(), old.scorebroadCondition(), old.drawBox(), old.showDistance(), old.isFromConfig(), old.removeIfWorldChange(), old.keepTimeMills()));
			}
		}
		saveSelectedConfig();
		this.waypointList.updateEntries(selectedIndex);
	}

	/**
	 * old is the exact object held by the list entry; list rows reference the stored objects, so
	 * the identity check below finds it. When old is null the waypoint is appended; if old is no
	 * longer present nothing is replaced, but the file is still written.
	 */
	private void saveWaypoint(Waypoint old, Waypoint waypoint) {
		List<Waypoint> waypoints = selectedWaypoints();
		if (old != null) {
			for (int i = 0; i < waypoints.size(); i++) {
				if (waypoints.get(i) == old) {
					waypoints.set(i, waypoint);
					break;
				}
			}
		} else {
			waypoints.add(waypoint);
		}
		saveSelectedConfig();
	}

	private void confirmDeleteWaypoint() {
		WaypointEntry entry = this.waypointList.getSelected();
		if (entry == null) {
			return;
		}
		Waypoint waypointToDelete = entry.waypoint;
		this.minecraft.gui.setScreen(new ConfirmScreen(confirmed -> {
			if (confirmed) {
				// Removes by identity, so another waypoint with equal fields stays.
				selectedWaypoints().removeIf(waypoint -> waypoint == waypointToDelete);
				saveSelectedConfig();
			}
			this.minecraft.gui.setScreen(this);
		}, Component.literal("删除路径点"), Component.literal("确定删除路径点「" + waypointToDelete.displayTitle() + "」吗？")));
	}

	private int nextWaypointId() {
		// One more than the highest id in the selected config: ids 3 and 7 give 8, and an empty
		// config gives 0 + 1 = 1.
		return selectedWaypoints().stream().mapToInt(Waypoint::id).max().orElse(0) + 1;
	}

	private double distanceSqr(Waypoint waypoint) {
		// Without a player, distances are measured from the world origin.
		BlockPos playerPos = this.minecraft.player != null ? this.minecraft.player.blockPosition() : BlockPos.ZERO;
		return playerPos.distSqr(waypoint.pos());
	}

	/**
	 * Decides which buttons are active from the two current selections. It is called from list
	 * setSelected overrides that can run before the buttons are built, which the null check guards
	 * against.
	 */
	private void updateButtonStates() {
		if (deleteConfigButton == null) {
			return;
		}
		boolean hasSelectedConfig = selectedFileName != null;
		boolean isDefaultConfig = "_default.json".equals(selectedFileName);
		renameConfigButton.active = hasSelectedConfig && !isDefaultConfig;
		deleteConfigButton.active = hasSelectedConfig && !isDefaultConfig;
		addWaypointButton.active = hasSelectedConfig;
		// The toggle-all button needs at least one waypoint, matching the early return in
		// toggleAllEnabled.
		toggleAllEnabledButton.active = hasSelectedConfig && !selectedWaypoints().isEmpty();
		boolean hasSelectedWaypoint = waypointList != null && waypointList.getSelected() != null;
		editWaypointButton.active = hasSelectedWaypoint;
		toggleEnabledButton.active = hasSelectedWaypoint;
		deleteWaypointButton.active = hasSelectedWaypoint;
	}

	@Override
	public void onClose() {
		// Returns to the screen that opened this one rather than closing every screen.
		this.minecraft.gui.setScreen(parent);
	}

	/**
	 * Overrides setSelected so that both a click and updateEntries go through selectConfig,
	 * keeping selectedFileName, the waypoint list and the buttons in step.
	 */
	private class ConfigFileList extends ObjectSelectionList<ConfigFileEntry> {
		private ConfigFileList(Minecraft minecraft, int width, int height, int top, int itemHeight) {
			super(minecraft, width, height, top, itemHeight);
		}

		/**
		 * Rebuilds one entry per loaded file in configs order and reselects the entry for
		 * selectedFileName. If no name matches, the selection becomes null.
		 */
		private void updateEntries() {
			this.clearEntries();
			ConfigFileEntry selectedEntry = null;
			for (String fileName : configs.keySet()) {
				ConfigFileEntry entry = new ConfigFileEntry(fileName);
				this.addEntry(entry);
				if (fileName.equals(selectedFileName)) {
					selectedEntry = entry;
				}
			}
			this.setSelected(selectedEntry);
		}

		@Override
		public void setSelected(ConfigFileEntry entry) {
			super.setSelected(entry);
			selectConfig(entry == null ? null : entry.fileName);
		}

		@Override
		public int getRowWidth() {
			// Rows are 12 pixels narrower than the list so they do not run under the scroll bar,
			// which sits 6 pixels in from the right edge.
			return this.getWidth() - 12;
		}

		@Override
		protected int scrollBarX() {
			return this.getX() + this.getWidth() - 6;
		}
	}

	private class ConfigFileEntry extends ObjectSelectionList.Entry<ConfigFileEntry> {
		private final String fileName;

		private ConfigFileEntry(String fileName) {
			this.fileName = fileName;
		}

		@Override
		public void extractContent(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, boolean hovering, float partialTick) {
			// The default file gets a descriptive label; other files show their file name. The
			// text is centred and placed 7 pixels into the 24-pixel row.
			String displayName = fileName.equals("_default.json") ? "默认配置 (_default.json)" : fileName;
			guiGraphics.centeredText(font, displayName, this.getContentXMiddle(), this.getY() + 7, -1);
		}

		@Override
		public Component getNarration() {
			return Component.literal(fileName);
		}
	}

	private class WaypointList extends ObjectSelectionList<WaypointEntry> {
		private WaypointList(Minecraft minecraft, int width, int height, int top, int itemHeight) {
			super(minecraft, width, height, top, itemHeight);
		}

		private void updateEntries() {
			this.clearEntries();
			if (selectedFileName != null) {
				// Sorts a copy so the stored order, and the order written to the file, is not
				// changed. The entries still hold the stored objects, which saveWaypoint and
				// confirmDeleteWaypoint match by identity.
				List<Waypoint> waypoints = new ArrayList<>(selectedWaypoints());
				waypoints.sort(Comparator.comparingDouble(WaypointSettingsScreen.this::distanceSqr));
				for (int i = 0; i < waypoints.size(); i++) {
					// After the sort the first entry is the closest to the player. Equal distances
					// keep their stored order because List.sort is stable.
					this.addEntry(new WaypointEntry(waypoints.get(i), i == 0));
				}
			}
			// Every rebuild clears the selection; the overload below restores a row by position.
			this.setSelected(null);
		}

		private void updateEntries(int selectedIndex) {
			this.updateEntries();
			// An index of -1, or one past the new end, leaves nothing selected.
			if (selectedIndex >= 0 && selectedIndex < this.children().size()) {
				this.setSelected(this.children().get(selectedIndex));
			}
		}

		@Override
		public void setSelected(WaypointEntry entry) {
			super.setSelected(entry);
			// A changed waypoint selection only affects the buttons, so they are refreshed here.
			updateButtonStates();
		}

		@Override
		public int getRowWidth() {
			return this.getWidth() - 12;
		}

		@Override
		protected int scrollBarX() {
			return this.getX() + this.getWidth() - 6;
		}
	}

	private class WaypointEntry extends ObjectSelectionList.Entry<WaypointEntry> {
		private final Waypoint waypoint;
		private final boolean isClosest;

		private WaypointEntry(Waypoint waypoint, boolean isClosest) {
			this.waypoint = waypoint;
			this.isClosest = isClosest;
		}

		@Override
		public void extractContent(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, boolean hovering, float partialTick) {
			// A blank title shows a placeholder label, and the title is drawn in the waypoint's
			// own colour.
			String title = waypoint.displayTitle().isBlank() ? "<未命名>" : waypoint.displayTitle();
			int x = this.getContentX();
			int y = this.getY();
			guiGraphics.text(font, Component.literal(title).withColor(waypoint.color().getRGB()), x, y + 2, -1);
			// x advances past each drawn label plus 4 pixels, so the disabled marker and the
			// closest marker follow the title on the same line.
			x += font.width(title) + 4;
			if (!waypoint.enabled()) {
				guiGraphics.text(font, "[已禁用]", x, y + 2, 0xFF888888);
				x += font.width("[已禁用]") + 4;
			}
			if (isClosest) {
				guiGraphics.text(font, "(离你最近)", x, y + 2, 0xFF00FF00);
			}
			// The id is right-aligned against the row's content edge on the first line.
			guiGraphics.text(font, "#" + waypoint.id(), this.getContentRight() - font.width("#" + waypoint.id()), y + 2, 0xFFAAAAAA);
			BlockPos pos = waypoint.pos();
			// The second line, 16 pixels lower, shows the block coordinates and, only when set,
			// the scoreboard condition.
			String info = "(" + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + ")" + (waypoint.scorebroadCondition().isEmpty() ? "" : "  条件: " + waypoint.scorebroadCondition());
			guiGraphics.text(font, info, this.getContentX(), y + 16, 0xFFAAAAAA);
		}

		@Override
		public Component getNarration() {
			return Component.literal(waypoint.displayTitle());
		}
	}

	/**
	 * A small name prompt shared by creating and renaming configs. The caller supplies the check
	 * and the action, and both receive the name after normalizeConfigFileName.
	 */
	private class ConfigNameEditorScreen extends Screen {
		private final HeaderAndFooterLayout layout = new HeaderAndFooterLayout(this);
		private final String initialName;
		private final Consumer<String> onSave;
		private final Predicate<String> validator;
		private EditBox nameBox;
		private Button saveButton;

		private ConfigNameEditorScreen(String title, String initialName, Consumer<String> onSave, Predicate<String> validator) {
			super(Component.literal(title));
			this.initialName = initialName;
			this.onSave = onSave;
			this.validator = validator;
		}

		@Override
		protected void init() {
			this.layout.addTitleHeader(this.title, font);
			this.nameBox = new EditBox(font, 200, 20, Component.literal("配置文件名"));
			this.nameBox.setMaxLength(100);
			this.nameBox.setHint(Component.literal("配置文件名"));
			// The responder revalidates on every keystroke. It can fire before saveButton is
			// built, which validateName guards against.
			this.nameBox.setResponder(value -> validateName());
			this.layout.addToContents(this.nameBox);
			LinearLayout footer = this.layout.addToFooter(LinearLayout.horizontal().spacing(8));
			this.saveButton = footer.addChild(Button.builder(Component.literal("保存"), button -> save()).size(80, 20).build());
			footer.addChild(Button.builder(Component.literal("取消"), button -> this.onClose()).size(80, 20).build());
			this.layout.visitWidgets(this::addRenderableWidget);
			this.nameBox.setValue(this.initialName);
			this.layout.arrangeElements();
			// Run once explicitly so the initial name already colours the box and sets the save
			// button.
			validateName();
		}

		@Override
		protected void repositionElements() {
			// A resize only moves the widgets already built, so the layout is not filled twice.
			this.layout.arrangeElements();
		}

		private void validateName() {
			boolean valid = validator.test(normalizeConfigFileName(nameBox.getValue()));
			// -1 is 0xFFFFFFFF, opaque white, for a valid name; invalid names turn the text red.
			nameBox.setTextColor(valid ? -1 : 0xFFFF5555);
			if (saveButton != null) {
				saveButton.active = valid;
			}
		}

		private void save() {
			String fileName = normalizeConfigFileName(nameBox.getValue());
			// Checks the name again so that a save never runs on a name the validator refuses.
			if (!validator.test(fileName)) {
				return;
			}
			// The caller's action runs before control goes back to the settings screen.
			onSave.accept(fileName);
			WaypointSettingsScreen.this.minecraft.gui.setScreen(WaypointSettingsScreen.this);
		}

		@Override
		public void onClose() {
			WaypointSettingsScreen.this.minecraft.gui.setScreen(WaypointSettingsScreen.this);
		}
	}

	/**
	 * Edits one waypoint, or builds a new one when original is null. The colour and the three
	 * flags are kept in fields while editing, and the text boxes are parsed only when saving.
	 */
	private class WaypointEditorScreen extends Screen {
		private final HeaderAndFooterLayout layout = new HeaderAndFooterLayout(this, 33, 33);
		private final Waypoint original;
		private EditBox titleBox;
		private EditBox idBox;
		private EditBox xBox;
		private EditBox yBox;
		private EditBox zBox;
		private EditBox conditionBox;
		private Button saveButton;
		private Button drawBoxButton;
		private Button showDistanceButton;
		private Button orderedButton;
		private XSDSliderButton redSlider;
		/**
		 * Colour channels from 0 to 255, read and written by the sliders and used for the preview
		 * square.
		 */
		private int red;
		private int green;
		private int blue;
		private boolean drawBox;
		private boolean showDistance;
		private boolean ordered;

		private WaypointEditorScreen(Waypoint original) {
			super(Component.literal(original == null ? "添加路径点" : "编辑路径点"));
			this.original = original;
		}

		@Override
		protected void init() {
			// A new waypoint starts from createDefaultWaypoint: the next free id, the player's
			// position and white.
			Waypoint source = this.original != null ? this.original : createDefaultWaypoint();
			red = source.color().getRed();
			green = source.color().getGreen();
			blue = source.color().getBlue();
			drawBox = source.drawBox();
			showDistance = source.showDistance();
			ordered = source.ordered();

			this.layout.addTitleHeader(this.title, font);
			LinearLayout content = this.layout.addToContents(LinearLayout.vertical().spacing(4));
			content.defaultCellSetting().alignHorizontallyCenter();

			LinearLayout titleRow = content.addChild(LinearLayout.horizontal().spacing(4));
			this.titleBox = createBox(titleRow, 200, "路径点标题");
			this.idBox = createBox(titleRow, 100, "ID (顺序化用)");

			LinearLayout colorRow = content.addChild(LinearLayout.horizontal().spacing(8));
			LinearLayout colorSliders = colorRow.addChild(LinearLayout.vertical().spacing(4));
			// Each slider maps its 0 to 1 value to a channel: 0.5 gives Math.round(127.5) = 128.
			// The getter maps back, so 128 / 255.0 is about 0.502.
			this.redSlider = colorSliders.addChild(new XSDSliderButton(0, 0, 200, 20, Component.empty(), 0.0)
					.stringMsgGetter(() -> "红色: " + red)
					.valueSetter(value -> red = (int) Math.round(value * 255))
					.valueGetter(() -> red / 255.0));
			colorSliders.addChild(new XSDSliderButton(0, 0, 200, 20, Component.empty(), 0.0)
					.stringMsgGetter(() -> "绿色: " + green)
					.valueSetter(value -> green = (int) Math.round(value * 255))
					.valueGetter(() -> green / 255.0));
			colorSliders.addChild(new XSDSliderButton(0, 0, 200, 20, Component.empty(), 0.0)
					.stringMsgGetter(() -> "蓝色: " + blue)
					.valueSetter(value -> blue = (int) Math.round(value * 255))
					.valueGetter(() -> blue / 255.0));
			// Room for the colour preview drawn in extractRenderState
			colorRow.addChild(new SpacerElement(48, 68));

			LinearLayout posRow = content.addChild(LinearLayout.horizontal().spacing(4));
			this.xBox = createBox(posRow, 55, "X");
			this.yBox = createBox(posRow, 55, "Y");
			this.zBox = createBox(posRow, 55, "Z");

			LinearLayout conditionRow = content.addChild(LinearLayout.horizontal().spacing(4));
			this.conditionBox = createBox(conditionRow, 304, "计分板条件，留空始终显示");
			// The condition is free text; the tooltip explains the matching and the | separator.
			this.conditionBox.setTooltip(Tooltip.create(Component.literal("留空始终显示, 如果填入内容则计分板需要包含对应文本才会显示, 适用于特定区域显示. 如果要同时在多个区域显示, 使用|分割以匹配任意一个文本")));

			LinearLayout featureRow = content.addChild(LinearLayout.horizontal().spacing(4));
			// Each flag button flips its field and relabels itself, so the label always shows the
			// value that save will use.
			this.drawBoxButton = featureRow.addChild(Button.builder(drawBoxText(), button -> {
				drawBox = !drawBox;
				drawBoxButton.setMessage(drawBoxText());
			}).size(98, 20).build());
			this.drawBoxButton.setTooltip(Tooltip.create(Component.literal("是否绘制该路径点的方块描边")));
			this.showDistanceButton = featureRow.addChild(Button.builder(showDistanceText(), button -> {
				showDistance = !showDistance;
				showDistanceButton.setMessage(showDistanceText());
			}).size(98, 20).build());
			this.showDistanceButton.setTooltip(Tooltip.create(Component.literal("是否在路径点标签上显示距离")));
			this.orderedButton = featureRow.addChild(Button.builder(orderedText(), button -> {
				ordered = !ordered;
				orderedButton.setMessage(orderedText());
			}).size(98, 20).build());
			this.orderedButton.setTooltip(Tooltip.create(Component.literal("顺序模式: 开启后该路径点加入所在配置文件的队列, 按 ID 从小到大依次引导; 同一时间只渲染当前目标与下一个路径点(绿色描边为当前目标, 黄色描边为下一个), 走近当前目标 3 格内自动切换到下一个, 走完整条队列后从头循环")));

			LinearLayout footer = this.layout.addToFooter(LinearLayout.horizontal().spacing(8));
			this.saveButton = footer.addChild(Button.builder(Component.literal("保存"), button -> save()).size(80, 20).build());
			footer.addChild(Button.builder(Component.literal("取消"), button -> this.onClose()).size(80, 20).build());

			// The boxes are filled only after the save button exists, so the responders they
			// trigger can update it.
			this.titleBox.setValue(source.displayTitle());
			this.idBox.setValue(Integer.toString(source.id()));
			this.xBox.setValue(Integer.toString(source.pos().getX()));
			this.yBox.setValue(Integer.toString(source.pos().getY()));
			this.zBox.setValue(Integer.toString(source.pos().getZ()));
			this.conditionBox.setValue(source.scorebroadCondition());
			this.layout.visitWidgets(this::addRenderableWidget);
			this.layout.arrangeElements();
			validateInputs();
		}

		@Override
		protected void repositionElements() {
			// A resize only moves the widgets already built, so unsaved edits stay.
			this.layout.arrangeElements();
		}

		private EditBox createBox(LinearLayout row, int width, String hint) {
			EditBox box = new EditBox(font, width, 20, Component.literal(hint));
			box.setHint(Component.literal(hint));
			box.setTooltip(Tooltip.create(Component.literal(hint)));
			// The limit depends on the hint text: the title and the condition box allow 1000
			// characters, and the id and coordinate boxes allow 32.
			box.setMaxLength(hint.equals("路径点标题") || hint.startsWith("计分板") ? 1000 : 32);
			box.setResponder(value -> validateInputs());
			row.addChild(box);
			return box;
		}

		private Waypoint createDefaultWaypoint() {
			BlockPos playerPos = WaypointSettingsScreen.this.minecraft.player != null ? WaypointSettingsScreen.this.minecraft.player.blockPosition() : BlockPos.ZERO;
			// In constructor order: next id, enabled, not ordered, default title, the player's
			// block position or the origin, white, no condition, box drawn, distance shown, marked
			// as from a config, not removed on world change, and a keep time of 0.
			return new Waypoint(
					WaypointSettingsScreen.this.nextWaypointId(),
					true,
					false,
					"新路径点",
					playerPos,
					Color.WHITE,
					"",
					true,
					true,
					true,
					false,
					0L);
		}

		private Component orderedText() {
			return Component.literal("顺序: " + (ordered ? "§a是" : "§c否"));
		}

		private Component drawBoxText() {
			return Component.literal("方框: " + (drawBox ? "§a是" : "§c否"));
		}

		private Component showDistanceText() {
			return Component.literal("距离: " + (showDistance ? "§a是" : "§c否"));
		}

		private void validateInputs() {
			// Responders can fire while init is still building widgets, before the save button
			// exists.
			if (this.saveButton == null) {
				return;
			}
			boolean titleOk = !titleBox.getValue().isBlank();
			// The id and all three coordinates must parse as ints and the title must not be blank
			// before saving is allowed.
			boolean idOk = parseInt(idBox) != null;
			boolean xOk = parseInt(xBox) != null;
			boolean yOk = parseInt(yBox) != null;
			boolean zOk = parseInt(zBox) != null;
			setValid(titleBox, titleOk);
			setValid(idBox, idOk);
			setValid(xBox, xOk);
			setValid(yBox, yOk);
			setValid(zBox, zOk);
			this.saveButton.active = titleOk && idOk && xOk && yOk && zOk;
		}

		private void save() {
			// Validates again so the parseInt calls below never return null.
			validateInputs();
			if (!this.saveButton.active) {
				return;
			}
			Waypoint waypoint = new Waypoint(
					parseInt(this.idBox),
					original == null || original.enabled(),
					this.ordered,
					this.titleBox.getValue(),
					new BlockPos(parseInt(this.xBox), parseInt(this.yBox), parseInt(this.zBox)),
					new Color(red, green, blue),
					this.conditionBox.getValue(),
					drawBox,
					showDistance,
					true,
					false,
					0L);
			// Replaces original in the selected config, or appends when adding, and writes the
			// file.
			saveWaypoint(original, waypoint);
			WaypointSettingsScreen.this.minecraft.gui.setScreen(WaypointSettingsScreen.this);
		}

		@Override
		public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
			super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
			// extractRenderState can run before init has built the sliders.
			if (redSlider == null) {
				return;
			}
			// The preview sits 8 pixels to the right of the red slider, matching the colour row
			// spacing. It is 48 pixels wide to fill the 48x68 spacer, whose height equals three
			// 20-pixel sliders plus two 4-pixel gaps. Starting 10 pixels down, the 48-pixel square
			// ends at 58, inside that height.
			int x = redSlider.getX() + redSlider.getWidth() + 8;
			int y = redSlider.getY() + 10;
			guiGraphics.fill(x, y, x + 48, y + 48, new Color(red, green, blue).getRGB());
			guiGraphics.outline(x, y, 48, 48, -1);
		}

		@Override
		public void onClose() {
			WaypointSettingsScreen.this.minecraft.gui.setScreen(WaypointSettingsScreen.this);
		}
	}

	private static void setValid(EditBox box, boolean valid) {
		// -1 is opaque white for valid text; invalid text is drawn red.
		box.setTextColor(valid ? -1 : 0xFFFF5555);
	}

	private static Integer parseInt(EditBox box) {
		try {
			// Surrounding spaces are ignored, so " 12 " gives 12. Empty text, decimals such as
			// "1.5" and values outside the int range give null.
			return Integer.valueOf(box.getValue().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
