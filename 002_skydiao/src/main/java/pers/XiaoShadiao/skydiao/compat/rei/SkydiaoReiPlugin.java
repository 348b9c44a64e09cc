/*
 * Connects Skyblock item data from NeuItemRepository to REI. It registers the custom categories,
 * display generators and transfer handler. While the player is in Skyblock, it replaces REI's
 * entry list with display stacks built from the repository and groups child items under their
 * parents. Static flags shared by every call make sure the background refresh and the client tick
 * hook start only once. On each tick, the hook sends a recipe update whenever the repository
 * version changes, and it rebuilds the entry list once the loaded version differs from
 * registeredVersion.
 */
package pers.XiaoShadiao.skydiao.compat.rei;

import dev.architectury.event.EventResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.shedaniel.rei.api.client.entry.renderer.EntryRendererRegistry;
import me.shedaniel.rei.api.client.gui.widgets.Tooltip;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.category.visibility.CategoryVisibilityPredicate;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.CollapsibleEntryRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandlerRegistry;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.entry.type.VanillaEntryTypes;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.SelectableRecipe;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.neu.NeuIds;
import pers.XiaoShadiao.skydiao.utils.neu.NeuItemRepository;

public class SkydiaoReiPlugin implements REIClientPlugin {
	private static final Logger LOGGER = LogManager.getLogger("XSD REI");
	/**
	 * Serializes rebuildEntries, which can be reached from registerEntries, the tick hook and the
	 * callback queued after loading.
	 */
	private static final Object ENTRY_LOCK = new Object();
	/**
	 * Set when registerEntries queues a rebuild for after loading, so repeated calls before the
	 * load finishes queue only one. It is cleared by rebuildEntries once that method gets past its
	 * guards.
	 */
	private static boolean rebuildScheduled;
	/**
	 * Cleared again when a refresh fails, so the next ensureRefresh call starts a new one.
	 */
	private static boolean refreshStarted;
	private static boolean tickHookRegistered;
	/**
	 * Repository version the current entry list was built from. The tick hook compares it against
	 * the repository's version to decide whether to rebuild.
	 */
	private static String registeredVersion = "";
	/**
	 * Version for which the empty recipe update was last sent. It starts as null, so the first
	 * Skyblock tick with a connection sends one.
	 */
	private static String recipeSyncVersion;

	@Override
	public void registerCategories(CategoryRegistry registry) {
		LOGGER.info("开始注册 REI 分类");
		ensureRefresh();
		ensureTickHook();

		// The same icon stacks are reused below as workstations, so each category's icon also
		// appears as its workstation.
		ItemStack craftingIcon = new ItemStack(Items.CRAFTING_TABLE);
		ItemStack forgeIcon = new ItemStack(Items.ANVIL);
		ItemStack npcShopIcon = new ItemStack(Items.GOLD_NUGGET);
		ItemStack katIcon = new ItemStack(Items.BONE);
		registry.add(new SkyblockRecipeCategory(SkyblockRecipeDisplay.CRAFTING_ID, Component.literal("Skyblock Crafting"), craftingIcon, 73));
		registry.add(new SkyblockRecipeCategory(SkyblockRecipeDisplay.FORGE_ID, Component.literal("Skyblock Forge"), forgeIcon, 84));
		registry.add(new SkyblockRecipeCategory(SkyblockRecipeDisplay.NPC_SHOP_ID, Component.literal("Skyblock NPC Shop"), npcShopIcon, 73));
		registry.add(new SkyblockRecipeCategory(SkyblockRecipeDisplay.KAT_ID, Component.literal("Kat Upgrade"), katIcon, 64));
		registry.add(new NpcTrackCategory());
		registry.add(new WikiCategory());
		registry.add(new MobDropCategory());

		registry.addWorkstations(CategoryIdentifier.of(NpcTrackDisplay.CATEGORY_ID), EntryStacks.of(new ItemStack(Items.COMPASS)));
		registry.addWorkstations(CategoryIdentifier.of(WikiDisplay.CATEGORY_ID), EntryStacks.of(new ItemStack(Items.BOOK)));
		registry.addWorkstations(CategoryIdentifier.of(SkyblockRecipeDisplay.CRAFTING_ID), EntryStacks.of(craftingIcon));
		registry.addWorkstations(CategoryIdentifier.of(SkyblockRecipeDisplay.FORGE_ID), EntryStacks.of(forgeIcon));
		registry.addWorkstations(CategoryIdentifier.of(SkyblockRecipeDisplay.NPC_SHOP_ID), EntryStacks.of(npcShopIcon));
		registry.addWorkstations(CategoryIdentifier.of(SkyblockRecipeDisplay.KAT_ID), EntryStacks.of(katIcon));

		registry.registerVisibilityPredicate(new CategoryVisibilityPredicate() {
			@Override
			public double getPriority() {
				return 0.0;
			}

			// While in Skyblock, hide the vanilla plugin categories except tags
			@Override
			public EventResult handleCategory(DisplayCategory<?> category) {
				if (!ToolList.isInSkyblock()) {
					return EventResult.pass();
				}
				Identifier identifier = category.getIdentifier();
				// Only vanilla-namespace categories with a path under plugins/ are hidden, for
				// example minecraft:plugins/crafting. The category minecraft:plugins/tag and every
				// non-vanilla category pass through.
				if (identifier != null
						&& "minecraft".equals(identifier.getNamespace())
						&& identifier.getPath().startsWith("plugins/")
						&& !identifier.getPath().equals("plugins/tag")) {
					return EventResult.interruptFalse();
				}
				return EventResult.pass();
			}
		});
	}

	@Override
	public void registerEntryRenderers(EntryRendererRegistry registry) {
		// Changes only items that resolve to a non-empty NEU id: it appends the id line, drops the
		// trailing "Minecraft" source line and appends "Skyblock" in its place. Other items keep
		// their tooltip unchanged.
		registry.transformTooltip(VanillaEntryTypes.ITEM, (stack, point, tooltip) -> {
			Object value = stack.getValue();
			if (value instanceof ItemStack itemStack) {
				String neuId = NeuIds.of(itemStack);
				if (!neuId.isEmpty()) {
					tooltip.add(Component.literal("Skyblock ID: " + neuId).withStyle(ChatFormatting.DARK_AQUA));
					removeMinecraftSourceLine(tooltip);
					tooltip.add(Component.literal("Skyblock").withStyle(ChatFormatting.DARK_GRAY));
				}
			}
			return tooltip;
		});
	}

	/**
	 * Scans at most the last four entries, starting from the end, and removes only the first text
	 * entry equal to "Minecraft" ignoring case. With six entries it checks indices 5 down to 2.
	 * Errors from a single entry are swallowed, so they cannot break the tooltip.
	 */
	private static void removeMinecraftSourceLine(Tooltip tooltip) {
		List<Tooltip.Entry> entries = tooltip.entries();
		for (int i = entries.size() - 1; i >= Math.max(0, entries.size() - 4); i--) {
			try {
				if (entries.get(i).isText() && "Minecraft".equalsIgnoreCase(entries.get(i).getAsText().getString())) {
					entries.remove(i);
					return;
				}
			} catch (Throwable ignored) {
			}
		}
	}

	@Override
	public void registerTransferHandlers(TransferHandlerRegistry registry) {
		registry.register(new SkyblockTransferHandler());
	}

	@Override
	public void registerDisplays(DisplayRegistry registry) {
		// Each generator is added only if none of its type is registered yet, so running
		// registerDisplays more than once does not duplicate displays.
		if (registry.getGlobalDisplayGenerators().stream().noneMatch(generator -> generator instanceof SkyblockRecipeDisplayGenerator)) {
			registry.registerGlobalDisplayGenerator(new SkyblockRecipeDisplayGenerator());
		}
		if (registry.getGlobalDisplayGenerators().stream().noneMatch(generator -> generator instanceof NpcTrackDisplayGenerator)) {
			registry.registerGlobalDisplayGenerator(new NpcTrackDisplayGenerator());
		}
		if (registry.getGlobalDisplayGenerators().stream().noneMatch(generator -> generator instanceof WikiDisplayGenerator)) {
			registry.registerGlobalDisplayGenerator(new WikiDisplayGenerator());
		}
		if (registry.getGlobalDisplayGenerators().stream().noneMatch(generator -> generator instanceof MobDropDisplayGenerator)) {
			registry.registerGlobalDisplayGenerator(new MobDropDisplayGenerator());
		}
	}

	@Override
	public void registerEntries(EntryRegistry registry) {
		// Cleared first because REI is re-registering entries. Outside Skyblock the method returns
		// and REI keeps its default list, and the tick hook rebuilds later.
		registeredVersion = "";
		LOGGER.info("REI registerEntries: skyblock={}, loaded={}", ToolList.isInSkyblock(), NeuItemRepository.INSTANCE.isLoaded());
		if (!ToolList.isInSkyblock()) {
			return;
		}
		ensureRefresh();
		NeuItemRepository repository = NeuItemRepository.INSTANCE;
		// Before loading finishes, a single rebuild is queued to run on the client thread once the
		// repository loads.
		if (!repository.isLoaded()) {
			if (!rebuildScheduled) {
				rebuildScheduled = true;
				repository.runAfterLoad(() -> Minecraft.getInstance().execute(SkydiaoReiPlugin::rebuildEntries));
			}
			return;
		}
		rebuildEntries(registry);
	}

	/**
	 * Starts the refresh and tick hook before REI calls registerCategories. Both steps are
	 * guarded, so calling this again has no effect.
	 */
	public static void bootstrap() {
		ensureRefresh();
		ensureTickHook();
	}

	private static void ensureRefresh() {
		if (refreshStarted) {
			return;
		}
		refreshStarted = true;
		// A successful refresh leaves refreshStarted set, so later calls do not start another one.
		NeuItemRepository.INSTANCE.refreshAsync(false).whenComplete((unused, throwable) -> {
			if (throwable != null) {
				LOGGER.warn("NEU 数据刷新失败，将在需要时重试", throwable);
				refreshStarted = false;
			}
		});
	}

	private static void ensureTickHook() {
		if (tickHookRegistered) {
			return;
		}
		tickHookRegistered = true;
		// Runs at the end of every client tick, but does nothing outside Skyblock.
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			if (!ToolList.isInSkyblock()) {
				return;
			}
			NeuItemRepository repository = NeuItemRepository.INSTANCE;
			ensureRecipeSync(repository.version());
			if (repository.isLoaded() && !repository.version().equals(registeredVersion)) {
				rebuildEntries();
			}
		});
	}

	// Feeds the client an empty recipe update once per data version so REI reloads its plugins
	private static void ensureRecipeSync(String version) {
		if (version.equals(recipeSyncVersion)) {
			return;
		}
		Minecraft client = Minecraft.getInstance();
		// With no connection, the version is not recorded, so a later tick tries again.
		if (client.getConnection() == null) {
			return;
		}
		try {
			// The version is recorded before sending and reset if the send fails.
			recipeSyncVersion = version;
			ClientboundUpdateRecipesPacket packet = new ClientboundUpdateRecipesPacket(Map.of(), SelectableRecipe.SingleInputSet.empty());
			client.getConnection().handleUpdateRecipes(packet);
			LOGGER.info("已发送空配方同步包以触发 REI reload");
		} catch (Throwable throwable) {
			recipeSyncVersion = "";
			LOGGER.warn("触发 REI 配方同步失败", throwable);
		}
	}

	private static void rebuildEntries() {
		rebuildEntries(EntryRegistry.getInstance());
	}

	private static void rebuildEntries(EntryRegistry registry) {
		if (registry == null || !ToolList.isInSkyblock() || !NeuItemRepository.INSTANCE.isLoaded()) {
			return;
		}
		synchronized (ENTRY_LOCK) {
			// Recorded before building, so if the whole rebuild throws, the tick hook does not
			// retry it on every tick for the same version.
			registeredVersion = NeuItemRepository.INSTANCE.version();
			try {
				List<EntryStack<ItemStack>> stacks = new ArrayList<>(NeuItemRepository.INSTANCE.itemCount());
				// Counts stacks that threw while being created. Only the first five are logged, to
				// keep a bad data set from flooding the log.
				int failed = 0;
				int barriers = 0;
				for (NeuItemRepository.NeuItem item : NeuItemRepository.INSTANCE.items()) {
					try {
						ItemStack stack = NeuItemRepository.INSTANCE.createDisplayStack(item);
						if (stack.isEmpty()) {
							continue;
						}
						if (stack.is(Items.BARRIER)) {
							barriers++;
							continue;
						}
						stacks.add(EntryStacks.of(stack));
					} catch (Throwable throwable) {
						if (++failed <= 5) {
							LOGGER.warn("创建 REI 物品失败: {}", item.internalName(), throwable);
						}
					}
				}
				// Every existing entry, including vanilla items, is removed before the Skyblock
				// stacks are added. refilter then applies REI's filtering to the new list, and
				// groups are registered again for the new stacks.
				registry.removeEntryIf(existing -> true);
				registry.addEntries(stacks);
				registry.refilter();
				registerGroups(CollapsibleEntryRegistry.getInstance());
				registeredVersion = NeuItemRepository.INSTANCE.version();
				LOGGER.info("REI 物品列表已替换为 {} 个 Skyblock 物品（跳过屏障 {}，异常 {}）", stacks.size(), barriers, failed);
			} catch (Throwable throwable) {
				LOGGER.error("替换 REI 物品列表失败", throwable);
			} finally {
				// Cleared in finally, so a later registerEntries call can queue a rebuild even
				// after a failure.
				rebuildScheduled = false;
			}
		}
	}

	@Override
	public void registerCollapsibleEntries(CollapsibleEntryRegistry registry) {
		registerGroups(registry);
	}

	/**
	 * Each parent-to-children map entry becomes a collapsible group with the parent first,
	 * followed by the children that resolve to non-empty stacks. A parent that cannot be resolved
	 * is skipped, and so is a group with no resolvable child.
	 */
	private static void registerGroups(CollapsibleEntryRegistry registry) {
		if (registry == null) {
			return;
		}
		NeuItemRepository repository = NeuItemRepository.INSTANCE;
		if (!repository.isLoaded() || repository.parents().isEmpty()) {
			return;
		}
		for (Map.Entry<String, List<String>> entry : repository.parents().entrySet()) {
			ItemStack parent = repository.find(entry.getKey()).map(repository::createDisplayStack).orElse(ItemStack.EMPTY);
			if (parent.isEmpty()) {
				continue;
			}
			List<EntryStack<ItemStack>> group = new ArrayList<>(entry.getValue().size() + 1);
			group.add(EntryStacks.of(parent));
			for (String childId : entry.getValue()) {
				ItemStack child = repository.find(childId).map(repository::createDisplayStack).orElse(ItemStack.EMPTY);
				if (!child.isEmpty()) {
					group.add(EntryStacks.of(child));
				}
			}
			if (group.size() <= 1) {
				continue;
			}
			registry.group(
					Identifier.fromNamespaceAndPath("skydiao", "rei_group/" + safePath(entry.getKey())),
					parent.getHoverName(),
					group
			);
		}
	}

	/**
	 * Lowercases the id and turns semicolons, colons and spaces into underscores, for example "Pet
	 * Name:X;3" becomes "pet_name_x_3". All other characters stay unchanged.
	 */
	private static String safePath(String value) {
		return value.toLowerCase(Locale.ROOT)
				.replace(';', '_')
				.replace(':', '_')
				.replace(' ', '_');
	}

	@Override
	public double getPriority() {
		return -50.0;
	}
}
