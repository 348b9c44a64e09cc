/*
 * Reads the Skyblock action bar, pulling the health, defense, vitality and mana segments out into
 * static values and passing on whatever text is left, so the bar is hidden when nothing remains.
 * init hooks the game-message filters, the end-of-tick handler and the join and disconnect resets,
 * once. Each tick, when the status-bar option is on and the player is in Skyblock, the tick
 * counter advances, mana is estimated between readings, health is rescaled from the client's own
 * health, speed and air are read from the player, and ability costs are read from the held item's
 * tooltip. All state is static and shared by these callbacks.
 */
package pers.XiaoShadiao.skydiao.utils.statusbar;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;

public final class StatusBarTracker
{
	/**
	 * Splits the bar into segments separated by two or more spaces; each match holds the segment
	 * plus the spaces after it.
	 */
	private static final Pattern STATUS_PATTERN = Pattern.compile("(?<status>.+?)(?: {2,}|$)");
	/**
	 * Current and maximum health, each with optional commas, decimals and a K/M/B/T suffix,
	 * followed by one of two heart characters.
	 */
	private static final Pattern HEALTH_PATTERN = Pattern.compile("(?<health>[\\d,]+(?:\\.\\d+)?[kKmMbBtT]?)/(?<max>[\\d,]+(?:\\.\\d+)?[kKmMbBtT]?)[\\u2764\\uE010]");
	/**
	 * Mana may be followed by the word Mana or by an overflow amount with its own symbol; the
	 * overflow group is null when absent.
	 */
	private static final Pattern MANA_PATTERN = Pattern.compile("(?<mana>[\\d,]+)/(?<max>[\\d,]+)[\\u270E\\uE003](?: ?(?:Mana|(?<overflow>[\\d,]+)[\\u02AC\\uE017]))?");
	private static final Pattern DEFENSE_PATTERN = Pattern.compile("(?<defense>[\\d,]+)[\\u2748\\uE008](?: Defense)?");
	private static final Pattern VITALITY_PATTERN = Pattern.compile("(?<vitality>[\\d,]+)/(?<max>[\\d,]+)(?:[\\uE028]| Vitality)");
	private static final Minecraft MC = Minecraft.getInstance();

	/**
	 * One bar: current value, its maximum and any amount above the maximum.
	 */
	public record Resource(int value, int max, int overflow)
	{
	}

	/**
	 * Mana between action-bar readings: grows by the last seen per-second gain every 20 ticks
	 * since it last changed, and counts as an estimate once 30 ticks pass without a change or a
	 * full reading.
	 */
	@SuppressWarnings("all")
	public static final class EstimatedResource
	{
		private Resource resource;
		private int perSecond;
		/**
		 * Tick counter value when the reading last changed or was full.
		 */
		private long lastTick;
		private int lastValue;

		private EstimatedResource(Resource resource)
		{
			this.resource = resource;
		}

		private void update(Resource next)
		{
			this.resource = next;
			// The rate only changes when the value rose since an earlier reading and is below max.
			// 200 then 250 gives perSecond 50; first readings, drops and full bars keep the old rate.
			if (StatusBarTracker.manaSeen && next.value() != next.max() && this.lastValue < next.value()) this.perSecond = Math.max(next.value() - this.lastValue, 0);
			if (this.lastValue != next.value() || next.value() == next.max()) this.lastTick = StatusBarTracker.ticks;
			this.lastValue = next.value();
		}

		private void tick()
		{
			// Fires on every 20th tick after lastTick; with lastTick 100 and perSecond 50, mana
			// gains 50 at ticks 120, 140 and so on, capped at max.
			if (StatusBarTracker.ticks - this.lastTick > 0 && (StatusBarTracker.ticks - this.lastTick) % 20 == 0)
				this.resource = new Resource(Math.min(this.resource.value() + this.perSecond, this.resource.max()), this.resource.max(), this.resource.overflow());
		}

		private boolean isEstimated()
		{
			return StatusBarTracker.ticks - this.lastTick > 30L;
		}

		private void reset(Resource resource)
		{
			this.resource = resource;
			this.perSecond = 0;
			// Zeroed so the first nonzero reading after a reset counts as a change.
			this.lastTick = 0L;
			this.lastValue = 0;
		}

		public Resource resource()
		{
			return this.resource;
		}
	}

	/**
	 * These defaults match the ones reset() restores.
	 */
	private static Resource health, vitality, speed, air;
	/**
	 * Starts at 100 of 100 like the other bars, with a per-second rate of 0.
	 */
	private static final EstimatedResource mana = new EstimatedResource(new Resource(100, 100, 0));
	private static int defense;
	private static int healthCost;
	private static int manaCost;
	private static int vitalityCost;
	private static boolean healthSeen;
	private static boolean manaSeen;
	private static boolean defenseSeen;
	private static boolean vitalitySeen;
	/**
	 * Counts only ticks run while the feature is active; EstimatedResource timing is measured in
	 * it.
	 */
	private static long ticks;
	/**
	 * Cache of the last action-bar text and its processed result, used by process.
	 */
	private static Component lastMessage = Component.empty();
	private static Component lastReturn = Component.empty();
	private static long lastMessageTime;
	private static boolean initialized;

	static
	{
		health = new Resource(100, 100, 0);
		vitality = new Resource(100, 100, 0);
		speed = new Resource(0, 400, 0);
		air = new Resource(300, 300, 0);
	}

	private StatusBarTracker()
	{
	}

	/**
	 * 初始化状态栏跟踪器
	 */
	public static void init()
	{
		// Guards against registering every listener a second time.
		if (initialized) return;
		initialized = true;
		ClientReceiveMessageEvents.ALLOW_GAME.register(StatusBarTracker::allowGameMessage);
		ClientReceiveMessageEvents.MODIFY_GAME.register(StatusBarTracker::modifyGameMessage);
		ClientTickEvents.END_CLIENT_TICK.register(StatusBarTracker::tick);
		// Join and disconnect both clear all readings, costs and the message cache.
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> reset());
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
	}

	/**
	 * 获取血量
	 * @return 血量
	 */
	public static Resource getHealth()
	{
		return health;
	}

	/**
	 * 获取蓝量
	 * @return 蓝量
	 */
	public static Resource getMana()
	{
		return mana.resource();
	}

	/**
	 * 获取蓝量是否为预估值
	 * @return 蓝量是否为预估值
	 */
	public static boolean isManaEstimated()
	{
		return mana.isEstimated();
	}

	/**
	 * 获取护甲值
	 * @return 护甲值
	 */
	public static int getDefense()
	{
		return defense;
	}

	/**
	 * 获取活力值
	 * @return 活力值
	 */
	public static Resource getVitality()
	{
		return vitality;
	}

	/**
	 * 获取移动速度
	 * @return 移动速度
	 */
	public static Resource getSpeed()
	{
		return speed;
	}

	/**
	 * 获取氧气值
	 * @return 氧气值
	 */
	public static Resource getAir()
	{
		return air;
	}

	/**
	 * 检查是否已经获取到血量信息
	 * @return 血量信息是否已更新
	 */
	public static boolean hasHealthData()
	{
		return healthSeen;
	}

	/**
	 * 检查是否已经获取到蓝量信息
	 * @return 蓝量信息是否已更新
	 */
	public static boolean hasManaData()
	{
		return manaSeen;
	}

	/**
	 * 检查是否已经获取到护甲值信息
	 * @return 护甲值信息是否已更新
	 */
	public static boolean hasDefenseData()
	{
		return defenseSeen;
	}

	/**
	 * 检查是否已经获取到活力值信息
	 * @return 活力值信息是否已更新
	 */
	public static boolean hasVitalityData()
	{
		return vitalitySeen;
	}

	/**
	 * 获取血量消耗
	 * @return 血量消耗
	 */
	public static int getHealthCost()
	{
		return healthCost;
	}

	/**
	 * 设置血量消耗
	 * @param healthCost 血量消耗
	 */
	public static void setHealthCost(int healthCost)
	{
		StatusBarTracker.healthCost = Math.max(healthCost, 0);
	}

	/**
	 * 获取蓝量消耗
	 * @return 蓝量消耗
	 */
	public static int getManaCost()
	{
		return manaCost;
	}

	/**
	 * 设置蓝量消耗
	 * @param manaCost 蓝量消耗
	 */
	public static void setManaCost(int manaCost)
	{
		StatusBarTracker.manaCost = Math.max(manaCost, 0);
	}

	/**
	 * 获取活力消耗
	 * @return 活力消耗
	 */
	public static int getVitalityCost()
	{
		return vitalityCost;
	}

	/**
	 * 设置活力消耗
	 * @param vitalityCost 活力消耗
	 */
	public static void setVitalityCost(int vitalityCost)
	{
		StatusBarTracker.vitalityCost = Math.max(vitalityCost, 0);
	}

	/**
	 * 检查是否应该处理状态栏消息
	 * @return 是否应该处理状态栏消息
	 */
	private static boolean shouldHandle()
	{
		return ConfigManager.statusBars.getValue() && MC.player != null && ToolList.isInSkyblock();
	}

	/**
	 * 过滤游戏内消息
	 * @param text 消息文本
	 * @param overlay 是否为状态栏消息
	 * @return 是否允许显示该消息
	 */
	private static boolean allowGameMessage(Component text, boolean overlay)
	{
		// Non-overlay messages always pass; an overlay is dropped only when handling is on and
		// nothing is left after the status parts are removed.
		return !overlay || !shouldHandle() || !process(text).getString().isEmpty();
	}

	/**
	 * 修改游戏内消息
	 * @param text 消息文本
	 * @param overlay 是否为状态栏消息
	 * @return 修改后的消息文本
	 */
	private static Component modifyGameMessage(Component text, boolean overlay)
	{
		// Both hooks call process for the same overlay; the cache in process lets the second call
		// reuse the first result.
		return overlay && shouldHandle() ? process(text) : text;
	}

	/**
	 * 处理游戏内消息
	 * @param text 消息文本
	 * @return 修改后的消息文本
	 */
	private static Component process(Component text)
	{
		long now = System.currentTimeMillis();
		// Identical text within 337 ms returns the cached result, so a message seen by both hooks
		// or repeated quickly is parsed once.
		if (lastMessage.equals(text) && lastMessageTime + 337L > now) return lastReturn;
		lastMessage = text;
		lastMessageTime = now;
		String raw = text.getString();
		String modified = update(raw);
		// Keeps the original component, with its styling, when nothing was removed; otherwise the
		// remainder becomes plain literal text.
		lastReturn = modified.equals(raw) ? text : Component.literal(modified);
		return lastReturn;
	}

	/**
	 * 更新状态栏信息
	 * @param actionBar 状态栏信息
	 * @return 修改后的状态栏信息
	 */
	private static String update(String actionBar)
	{
		// Each segment is stripped of formatting and tried against health, defense, vitality, then
		// mana; the first match wins and its segment, trailing spaces included, is dropped from
		// the output.
		Matcher matcher = STATUS_PATTERN.matcher(actionBar);
		StringBuilder output = new StringBuilder();
		while (matcher.find())
		{
			String status = matcher.group("status");
			String clean = ChatFormatting.stripFormatting(status);
			Matcher part;
			if ((part = HEALTH_PATTERN.matcher(clean)).find())
			{
				updateHealth(part);
				matcher.appendReplacement(output, "");
			}
			else if ((part = DEFENSE_PATTERN.matcher(clean)).find())
			{
				defense = (int) parseNumber(part.group("defense"));
				defenseSeen = true;
				matcher.appendReplacement(output, "");
			}
			else if ((part = VITALITY_PATTERN.matcher(clean)).find())
			{
				updateVitality(part);
				matcher.appendReplacement(output, "");
			}
			else if ((part = MANA_PATTERN.matcher(clean)).find())
			{
				updateMana(part);
				matcher.appendReplacement(output, "");
			}
			else
			{
				// Unrecognised segments are copied back unchanged, spacing included.
				matcher.appendReplacement(output, "$0");
			}
		}
		// trim removes spacing left around dropped segments; a bar made only of recognised parts
		// becomes empty.
		return matcher.appendTail(output).toString().trim();
	}

	/**
	 * 更新血量信息
	 * @param matcher 匹配器
	 */
	private static void updateHealth(Matcher matcher)
	{
		int max = (int) parseNumber(matcher.group("max"));
		int parsed = (int) parseNumber(matcher.group("health"));
		int value = parsed;
		if (MC.player != null && MC.player.getMaxHealth() > 0.0F)
		{
			// The bar's max is used, but the current value follows the client's health ratio: max
			// 1,500 at 10 of 20 health gives 750.
			value = Math.round(MC.player.getHealth() * max / MC.player.getMaxHealth());
		}
		// Any shown amount above the ratio value counts as overflow: shown 1,600 against max 1,500
		// at full health gives overflow 100.
		int overflow = Math.max(0, parsed - value);
		health = new Resource(Math.min(value, max), max, overflow);
		healthSeen = true;
	}

	/**
	 * 更新血量信息
	 */
	private static void tickUpdateHealth()
	{
		// Runs every tick, so health follows the client between action-bar messages while keeping
		// the last max and overflow.
		if (MC.player != null && MC.player.getMaxHealth() > 0.0F && health != null)
		{
			health = new Resource(
					Math.round(MC.player.getHealth() * health.max / MC.player.getMaxHealth()),
					health.max,
					health.overflow
			);
		}
	}

	/**
	 * 更新蓝量信息
	 * @param matcher 匹配器
	 */
	private static void updateMana(Matcher matcher)
	{
		int value = (int) parseNumber(matcher.group("mana"));
		int max = (int) parseNumber(matcher.group("max"));
		// A missing overflow group is stored as 0.
		int overflow = matcher.group("overflow") == null ? 0 : (int) parseNumber(matcher.group("overflow"));
		mana.update(new Resource(value, max, overflow));
		manaSeen = true;
	}

	/**
	 * 更新活力信息
	 * @param matcher 匹配器
	 */
	private static void updateVitality(Matcher matcher)
	{
		int value = (int) parseNumber(matcher.group("vitality"));
		int max = (int) parseNumber(matcher.group("max"));
		vitality = new Resource(Math.min(value, max), max, 0);
		vitalitySeen = true;
	}

	/**
	 * 更新状态栏信息
	 * @param client 客户端
	 */
	private static void tick(Minecraft client)
	{
		// Nothing advances while the option is off or outside Skyblock, including the tick count
		// the mana estimate relies on.
		if (!ConfigManager.statusBars.getValue() || !ToolList.isInSkyblock()) return;
		ticks++;
		mana.tick();
		Player player = client.player;
		// Mana still ticks without a player; the player-based readings below need one.
		if (player == null) return;
		tickUpdateHealth();
		// Scaled by 1000; while sprinting the value is divided by 1.3 first, so 0.13 then gives
		// 100.
		float rawSpeed = player.isSprinting()
				? player.getSpeed() / 1.3F * 1000.0F
				: player.getSpeed() * 1000.0F;
		speed = new Resource(Math.round(rawSpeed), getSpeedMax(player), 0);
		int maxAir = player.getMaxAirSupply();
		// Clamped to the range 0 to the player's max air supply.
		air = new Resource(Math.max(0, Math.min(player.getAirSupply(), maxAir)), maxAir, 0);

		updateCosts();
	}

	/**
	 * Captures the uppercase run ending an ability line, e.g. "Ability: Example RIGHT CLICK" gives
	 * "RIGHT CLICK"; later cost lines belong to this ability.
	 */
	private static final Pattern ABILITY_ACTIVE_TYPE = Pattern.compile("Ability: .*? ([A-Z ]{2,})");
	/**
	 * Matches "Mana Cost: 50", "Mana Cost: 1,200" or a percentage such as "Mana Cost: 10%".
	 */
	private static final Pattern ABILITY_COST = Pattern.compile("(\\w+) Cost: ([\\d,.]+)(%?)");
	/**
	 * 更新消耗信息
	 */
	private static void updateCosts()
	{
		if (MC.player == null) return;
		ItemStack item = MC.player.getMainHandItem();
		// The tooltip is read again every tick; costs fall to 0 when the held item has no matching
		// lines.
		List<Component> textLines = item.getTooltipLines(Item.TooltipContext.of(MC.level), MC.player, TooltipFlag.NORMAL);

		String abilityActiveType = null;
		String manaCostAbilityActiveType = null;
		float tempManaCost = 0;
		String healthCostAbilityActiveType = null;
		float tempHealthCost = 0;
		String vitalityCostAbilityActiveType = null;
		float tempVitalityCost = 0;

		for (Component text : textLines)
		{
			String string = ToolList.getInstance().deleteColorCode(text.getString());
			Matcher matcher = ABILITY_ACTIVE_TYPE.matcher(string);
			if (matcher.find())
			{
				abilityActiveType = matcher.group(1).trim();
				continue;
			}
			// Cost lines before the first ability line are ignored.
			if (abilityActiveType == null) continue;
			matcher = ABILITY_COST.matcher(string);
			if (matcher.find())
			{
				String costType = matcher.group(1);
				String cost = matcher.group(2);
				String percent = matcher.group(3);

				// Commas are removed, so "1,200" gives 1200.
				float costValue = Float.parseFloat(cost.replace(",", ""));
				String chosenType;
				switch (costType)
				{
					case "Mana":
						// The cost is only overwritten when the chosen ability type changes, so a
						// second Mana line under the same ability leaves the first value.
						chosenType = compareAbilityActiveType(manaCostAbilityActiveType, abilityActiveType);
						if (!Objects.equals(chosenType, manaCostAbilityActiveType))
						{
							manaCostAbilityActiveType = chosenType;
							if ("%".equals(percent))
							{
								// Percent costs are taken of the current max: 10% with max mana
								// 500 gives 50.
								tempManaCost = costValue / 100 * getMana().max;
							}
							else
							{
								tempManaCost = costValue;
							}
						}
						break;
					case "Health":
						chosenType = compareAbilityActiveType(healthCostAbilityActiveType, abilityActiveType);
						if (!Objects.equals(chosenType, healthCostAbilityActiveType))
						{
							healthCostAbilityActiveType = chosenType;
							if ("%".equals(percent))
							{
								tempHealthCost = costValue / 100 * health.max;
							}
							else
							{
								tempHealthCost = costValue;
							}
						}
						break;
					case "Vitality":
						chosenType = compareAbilityActiveType(vitalityCostAbilityActiveType, abilityActiveType);
						if (!Objects.equals(chosenType, vitalityCostAbilityActiveType))
						{
							vitalityCostAbilityActiveType = chosenType;
							if ("%".equals(percent))
							{
								tempVitalityCost = costValue / 100 * vitality.max;
							}
							else
							{
								tempVitalityCost = costValue;
							}
						}
						break;
				}
			}
		}
		// Fractions are dropped, and the setters clamp negatives to 0.
		setHealthCost((int) tempHealthCost);
		setManaCost((int) tempManaCost);
		setVitalityCost((int) tempVitalityCost);
	}

	/**
	 * 比较技能类型
	 * @param oldType 旧技能类型
	 * @param newType 新技能类型
	 * @return 技能类型
	 */
	private static String compareAbilityActiveType(String oldType, String newType)
	{
		// The first ability seen for a cost type is kept unless a later one fits the current input
		// better.
		if (oldType == null || MC.player == null) return newType;
		// Crouching prefers a type starting with SNEAK, otherwise exactly RIGHT CLICK; an old type
		// already of that kind is kept.
		if (MC.player.isCrouching())
		{
			if (newType.startsWith("SNEAK") && !oldType.startsWith("SNEAK")) return newType;
		}
		else
		{
			if (newType.equals("RIGHT CLICK") && !oldType.equals("RIGHT CLICK")) return newType;
		}
		return oldType;
	}

	/**
	 * 获取最大速度
	 * @param player 玩家
	 * @return 最大速度
	 */
	private static int getSpeedMax(Player player)
	{
		int max = 400;
		int youngDragonPieces = 0;
		for (EquipmentSlot slot : new EquipmentSlot[]{
				EquipmentSlot.HEAD,
				EquipmentSlot.CHEST,
				EquipmentSlot.LEGS,
				EquipmentSlot.FEET
		})
		{
			String name = player.getItemBySlot(slot).getHoverName().getString();
			// A helmet-name match in any armor slot raises the cap to 500; otherwise all four
			// slots matching the other name do the same.
			if (name.contains("Racing Helmet")) max = 500;
			else if (name.contains("Young Dragon")) youngDragonPieces++;
		}
		if (youngDragonPieces == 4) max = 500;
		return max;
	}

	/**
	 * 重置数据
	 */
	private static void reset()
	{
		health = new Resource(100, 100, 0);
		mana.reset(new Resource(100, 100, 0));
		vitality = new Resource(100, 100, 0);
		speed = new Resource(0, 400, 0);
		air = new Resource(300, 300, 0);
		defense = 0;
		healthCost = 0;
		manaCost = 0;
		vitalityCost = 0;
		healthSeen = false;
		manaSeen = false;
		defenseSeen = false;
		vitalitySeen = false;
		ticks = 0;
		lastMessage = Component.empty();
		lastReturn = Component.empty();
		lastMessageTime = 0;
	}

	/**
	 * 解析数字
	 * @param value 数字字符串
	 * @return 解析后的数字
	 */
	private static long parseNumber(String value)
	{
		// Commas are dropped and case folded, so both "1.5k" and "1.5K" give 1500.
		value = value.replace(",", "").trim().toUpperCase(Locale.ROOT);
		double multiplier = 1;
		if (value.endsWith("K"))
		{
			multiplier = 1000.0;
			value = value.substring(0, value.length() - 1);
		}
		else if (value.endsWith("M"))
		{
			multiplier = 1_000_000.0;
			value = value.substring(0, value.length() - 1);
		}
		else if (value.endsWith("B"))
		{
			multiplier = 1_000_000_000.0;
			value = value.substring(0, value.length() - 1);
		}
		else if (value.endsWith("T"))
		{
			multiplier = 1_000_000_000_000.0;
			value = value.substring(0, value.length() - 1);
		}
		// Truncated toward zero after scaling; callers then cast the result to int.
		return (long) (Double.parseDouble(value) * multiplier);
	}
}
