/*
 * Renders a rotatable 3D model of a mob inside a recipe-viewer widget. If no model can be shown,
 * it draws a translucent box with the drop's source item centred in it. render asks entity() for a
 * lazily built entity: entity() parses the drop's render string into a cached MobRenderSpec,
 * creates either a GUI-only player or a regular entity of the parsed type, and then applies the
 * spec's JSON modifiers. Parsed specs and registered skin textures live in static maps that every
 * widget instance shares, keyed by repository version plus input. Any exception while creating or
 * drawing the entity sets permanentFailure, and the widget then shows only the fallback for the
 * rest of its life.
 */
package pers.XiaoShadiao.skydiao.compat.rei;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.NativeImage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.compat.GuiGraphics;
import me.shedaniel.rei.api.client.gui.widgets.WidgetWithBounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.ClientAsset;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import pers.XiaoShadiao.skydiao.utils.neu.NeuItemRepository;
import pers.XiaoShadiao.skydiao.utils.text.LegacyText;

final class MobPreviewWidget extends WidgetWithBounds {
    private static final Logger LOGGER = LogManager.getLogger("XSD MobPreview");
    /**
     * incrementAndGet makes the first preview id 1_000_001, and ids keep rising across all
     * widgets, so no two preview entities get the same id.
     */
    private static final AtomicInteger NEXT_ENTITY_ID = new AtomicInteger(1_000_000);
    /**
     * Keyed by repository version, a NUL character, then the render string. Failed parses are
     * cached too, so a render string that fails is not parsed again until the version changes.
     */
    private static final Map<String, MobRenderSpec> SPECS = new ConcurrentHashMap<>();
    /**
     * Maps version, NUL, then skin path to the texture id already registered for it. Only
     * successful registrations are stored, so failed skins are retried on later calls.
     */
    private static final Map<String, Identifier> SKIN_TEXTURES = new ConcurrentHashMap<>();

    private final NeuItemRepository.MobDropRecipe mobDrop;
    private final Rectangle bounds;
    private final ItemStack fallback;
    /**
     * Null until the first successful build in entity(); it is reset to null whenever a failure is
     * recorded.
     */
    private LivingEntity entity;
    /**
     * Once set, entity() returns null immediately, so a broken mob is neither rebuilt nor logged
     * again on every frame.
     */
    private boolean permanentFailure;

    MobPreviewWidget(NeuItemRepository.MobDropRecipe mobDrop, Rectangle bounds) {
        this.mobDrop = mobDrop;
        this.bounds = new Rectangle(bounds);
        ItemStack fallbackStack;
        // Any exception from the repository lookup or from stack creation leaves an empty
        // fallback; renderFallback then draws only the tinted box.
        try {
            fallbackStack = NeuItemRepository.INSTANCE.find(mobDrop.sourceItem())
                    .map(NeuItemRepository.INSTANCE::createDisplayStack)
                    .orElse(ItemStack.EMPTY);
        } catch (Throwable throwable) {
            fallbackStack = ItemStack.EMPTY;
        }
        this.fallback = fallbackStack;
    }

    @Override
    public Rectangle getBounds() {
        return bounds;
    }

    @Override
    public List<GuiEventListener> children() {
        return List.of();
    }

    @Override
    public void render(GuiGraphics graphics, Rectangle ignored, int mouseX, int mouseY, float delta) {
        LivingEntity living = entity();
        if (living == null) {
            renderFallback(graphics);
            return;
        }
        try {
            renderEntity(graphics, living, mouseX, mouseY);
        } catch (Throwable throwable) {
            // Clearing the entity together with setting the flag makes every later frame skip
            // renderEntity and go straight to the fallback.
            entity = null;
            permanentFailure = true;
            LOGGER.warn("怪物预览失败: 渲染实体异常, mob={}, render={}", mobDrop.sourceItem(), mobDrop.render(), throwable);
            renderFallback(graphics);
        }
    }

    private void renderEntity(GuiGraphics graphics, LivingEntity living, int mouseX, int mouseY) {
        Minecraft minecraft = Minecraft.getInstance();
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        EntityRenderer<? super LivingEntity, ?> renderer = dispatcher.getRenderer(living);
        // Takes a fresh render state every frame with partial tick 1.0, so changes made to it
        // below never carry over to the next frame.
        EntityRenderState renderState = renderer.createRenderState(living, 1.0f);
        renderState.shadowPieces.clear();
        renderState.outlineColor = 0;
        // The drawing area is inset by one pixel on each side of the widget bounds.
        int x0 = bounds.x + 1;
        int y0 = bounds.y + 1;
        int x1 = bounds.x + bounds.width - 1;
        int y1 = bounds.y + bounds.height - 1;
        boolean dragon = living.getType() == EntityTypes.ENDER_DRAGON;
        boolean wither = living.getType() == EntityTypes.WITHER;
        float boxWidth = Math.max(1.0f, x1 - x0);
        float boxHeight = Math.max(1.0f, y1 - y0);
        float entityWidth = Math.max(0.1f, renderState.boundingBoxWidth);
        float entityHeight = Math.max(0.1f, renderState.boundingBoxHeight);
        // The scale fits the entity's bounding box into the area. Example: a 60x80 widget gives a
        // 58x78 area; a 0.6x1.8 entity gives min(96.7, 43.3) = 43.3, times 0.72 = 31.2. The dragon
        // keeps more of the area (0.95), and the wither is halved again.
        float entityScale = Math.min(boxWidth / entityWidth, boxHeight / entityHeight) * (dragon ? 0.95f : 0.72f);
        if (wither) {
            entityScale *= 0.5f;
        }
        // Clamping to 2..40 keeps tiny mobs visible and stops large boxes or small hitboxes from
        // blowing the model up.
        entityScale = Mth.clamp(entityScale, 2.0f, 40.0f);

        float centerX = (x0 + x1) / 2.0f;
        float centerY = (y0 + y1) / 2.0f;
        // atan keeps the angle in (-π/2, π/2) however far away the mouse is. Example: a mouse 40
        // px left of centre gives atan(1) = 0.785, and times 20 below that gives about 15.7° of
        // body and head yaw. The dragon ignores the mouse entirely.
        float xAngle = dragon ? 0.0f : (float) Math.atan((centerX - mouseX) / 40.0f);
        float yAngle = dragon ? 0.0f : (float) Math.atan((centerY - mouseY) / 40.0f);
        // The base rotation is 180° about Z. The tilt from vertical mouse offset is multiplied in
        // only for non-dragons; for the dragon, xRotation stays the identity and null is passed in
        // its place.
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf xRotation = new Quaternionf();
        if (!dragon) {
            xRotation = new Quaternionf().rotateX(yAngle * 20.0f * (float) (Math.PI / 180.0));
            rotation.mul(xRotation);
        }

        // Non-living render states skip this block and keep their default angles and scale.
        if (renderState instanceof LivingEntityRenderState livingState) {
            livingState.bodyRot = 180.0f + xAngle * 20.0f;
            livingState.yRot = xAngle * 20.0f;
            // Entities in the fall-flying pose keep a pitch of 0 instead of following the mouse
            // vertically.
            livingState.xRot = livingState.pose == Pose.FALL_FLYING ? 0.0f : -yAngle * 20.0f;
            // Divides the entity's own scale out of the box and then sets scale to 1. Example:
            // scale 2 with a box 3.6 high becomes 1.8 high, so the size on screen comes only from
            // entityScale. That factor was computed earlier from the still-scaled box.
            livingState.boundingBoxWidth /= livingState.scale;
            livingState.boundingBoxHeight /= livingState.scale;
            livingState.scale = 1.0f;
        }
        // Lifting the model by half its (unscaled) height centres it vertically within the drawing
        // area.
        Vector3f translation = new Vector3f(0.0f, renderState.boundingBoxHeight / 2.0f, 0.0f);
        graphics.entity(renderState, entityScale, translation, rotation, dragon ? null : xRotation, x0, y0, x1, y1);
    }

    private LivingEntity entity() {
        if (entity != null) {
            return entity;
        }
        // This flag is checked before the level, so a failed widget never tries again, even after
        // a world loads.
        if (permanentFailure) {
            return null;
        }
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // Without a client level there is nothing to create the entity in, so null is returned
        // without marking a failure; later frames try again.
        if (level == null) {
            return null;
        }

        String render = mobDrop.render();
        // Including the repository version in the key means that after a version change the string
        // is parsed again instead of reusing old results.
        String cacheKey = NeuItemRepository.INSTANCE.version() + '\0' + render;
        MobRenderSpec spec = SPECS.computeIfAbsent(cacheKey, ignored -> MobRenderSpec.parse(render));
        if (spec.failed() || spec.type() == null) {
            // A failed spec is treated as permanent only once the repository reports it is loaded;
            // before that, the widget shows the fallback and checks again on the next frame.
            if (NeuItemRepository.INSTANCE.isLoaded()) {
                LOGGER.warn("怪物预览失败: 无法解析 render, mob={}, render={}", mobDrop.sourceItem(), render);
                permanentFailure = true;
            }
            return null;
        }

        try {
            // Player previews use the GUI-only GuiPlayer subclass below instead of the entity
            // type's create method; every other type goes through create.
            if (spec.type() == EntityTypes.PLAYER) {
                GuiPlayer player = new GuiPlayer(level);
                player.setId(NEXT_ENTITY_ID.incrementAndGet());
                applyModifiers(player, spec);
                entity = player;
            } else {
                Entity created = spec.type().create(
                        level,
                        new EntitySpawnRequest(EntitySpawnReason.LOAD, true)
                );
                // A type that creates nothing, or creates a non-living entity, cannot be drawn as
                // a model, so it is marked as a permanent failure.
                if (!(created instanceof LivingEntity living)) {
                    LOGGER.warn("怪物预览失败: create 返回非 LivingEntity, mob={}, type={}", mobDrop.sourceItem(), spec.type());
                    permanentFailure = true;
                    return null;
                }
                living.setId(NEXT_ENTITY_ID.incrementAndGet());
                applyModifiers(living, spec);
                entity = living;
            }

            // The tick count is copied from the local player, or set to 0 when there is no player.
            entity.setNoGravity(true);
            entity.tickCount = minecraft.player == null ? 0 : minecraft.player.tickCount;
            return entity;
        } catch (Throwable throwable) {
            LOGGER.warn("怪物预览失败: 创建实体异常, mob={}, render={}", mobDrop.sourceItem(), render, throwable);
            entity = null;
            permanentFailure = true;
            return null;
        }
    }

    private void applyModifiers(LivingEntity living, MobRenderSpec spec) {
        // Modifiers run in array order, so a later modifier of the same kind overwrites an earlier
        // one (for example, a second name).
        for (JsonObject modifier : spec.modifiers()) {
            try {
                applyModifier(living, modifier);
            } catch (Throwable ignored) {
                // 单个装饰 modifier 不影响主体预览结果。
            }
        }
    }

    private void applyModifier(LivingEntity living, JsonObject modifier) {
        // A missing or non-primitive "type", or an unrecognised value, makes the modifier do
        // nothing.
        String type = string(modifier, "type");
        if (type == null) {
            return;
        }
        switch (type) {
            case "invisible" -> living.setInvisible(true);
            case "equipment" -> applyEquipment(living, modifier);
            case "playerdata" -> applyPlayerData(living, modifier);
            case "age" -> applyAge(living, modifier);
            case "name" -> {
                String name = string(modifier, "name");
                if (name != null) {
                    // The name is parsed by LegacyText, so legacy formatting codes in the string
                    // become styled text.
                    living.setCustomName(LegacyText.parse(name));
                }
            }
            default -> {
            }
        }
    }

    /**
     * Each JSON key maps to one slot. An absent or blank key leaves that slot as it was, so
     * several equipment modifiers can fill different slots.
     */
    private void applyEquipment(LivingEntity living, JsonObject modifier) {
        setEquipment(living, EquipmentSlot.MAINHAND, string(modifier, "hand"));
        setEquipment(living, EquipmentSlot.HEAD, string(modifier, "helmet"));
        setEquipment(living, EquipmentSlot.CHEST, string(modifier, "chestplate"));
        setEquipment(living, EquipmentSlot.LEGS, string(modifier, "leggings"));
        setEquipment(living, EquipmentSlot.FEET, string(modifier, "feet"));
    }

    private void setEquipment(LivingEntity living, EquipmentSlot slot, String token) {
        if (token == null || token.isBlank()) {
            return;
        }
        ItemStack stack = equipmentStack(token);
        // Empty stacks and barrier stacks are never equipped. For source ids containing "CORPSE",
        // both equipped and skipped tokens are logged.
        if (!stack.isEmpty() && !stack.is(Items.BARRIER)) {
            living.setItemSlot(slot, stack);
            if (mobDrop.sourceItem().contains("CORPSE")) {
                LOGGER.info("Corpse equipment: mob={}, slot={}, token={}, item={}, equippable={}",
                        mobDrop.sourceItem(), slot, token, stack.getItem(), stack.get(DataComponents.EQUIPPABLE));
            }
        } else if (mobDrop.sourceItem().contains("CORPSE")) {
            LOGGER.info("Corpse equipment skipped: mob={}, slot={}, token={}", mobDrop.sourceItem(), slot, token);
        }
    }

    private ItemStack equipmentStack(String token) {
        // hash > 0 means a token that starts with '#' is not split and is resolved as a whole.
        int hash = token.indexOf('#');
        if (hash > 0) {
            String type = token.substring(0, hash);
            String data = token.substring(hash + 1);
            Item leather = leatherItem(type);
            if (leather != null) {
                ItemStack stack = new ItemStack(leather);
                try {
                    // The part after '#' is read as a hex RGB value; for example,
                    // "LEATHER_HELMET#FF0000" gives a red helmet. Values that are not valid hex,
                    // or that exceed Integer.MAX_VALUE, such as "FFFFFFFF", throw here.
                    stack.set(DataComponents.DYED_COLOR, new DyedItemColor(Integer.parseInt(data, 16)));
                } catch (NumberFormatException ignored) {
                    // 保留默认染色。
                }
                return stack;
            }
            if ("SKULL".equals(type)) {
                // Any data after "SKULL#" is discarded, and a plain player head is returned.
                return new ItemStack(Items.PLAYER_HEAD);
            }
            // For other TYPE#DATA tokens the data part is dropped, and only the type is passed to
            // RecipeStacks.resolve.
            token = type;
        }
        return RecipeStacks.resolve(token);
    }

    private static Item leatherItem(String type) {
        return switch (type) {
            case "LEATHER_HELMET" -> Items.LEATHER_HELMET;
            case "LEATHER_CHESTPLATE" -> Items.LEATHER_CHESTPLATE;
            case "LEATHER_LEGGINGS" -> Items.LEATHER_LEGGINGS;
            case "LEATHER_BOOTS" -> Items.LEATHER_BOOTS;
            default -> null;
        };
    }

    private void applyAge(LivingEntity living, JsonObject modifier) {
        // A missing "baby" key reads as false, so the entity is made an adult.
        boolean baby = bool(modifier, "baby");
        if (living instanceof AgeableMob ageable) {
            // Ageable mobs get age -1 for a baby and 1 for an adult. Zombies use their own baby
            // flag, and all other living entities ignore this modifier.
            ageable.setAge(baby ? -1 : 1);
        } else if (living instanceof Zombie zombie) {
            zombie.setBaby(baby);
        }
    }

    private void applyPlayerData(LivingEntity living, JsonObject modifier) {
        // Skins apply only to the GuiPlayer preview, so on any other entity this modifier does
        // nothing.
        if (!(living instanceof GuiPlayer player)) {
            return;
        }
        String skin = string(modifier, "skin");
        Identifier texture = skinTexture(skin);
        if (texture == null) {
            return;
        }
        // Only the body texture and model come from the modifier; cape and elytra are taken from
        // the default skin.
        PlayerModelType model = bool(modifier, "slim") ? PlayerModelType.SLIM : PlayerModelType.WIDE;
        PlayerSkin base = DefaultPlayerSkin.getDefaultSkin();
        player.setSkin(PlayerSkin.insecure(
                new ClientAsset.ResourceTexture(texture),
                base.cape(),
                base.elytra(),
                model
        ));
    }

    private static Identifier skinTexture(String skin) {
        // Only skins given as "neurepo:<path>" are loaded; any other value, or a missing one,
        // leaves the default skin in place.
        if (skin == null || !skin.startsWith("neurepo:")) {
            return null;
        }
        String path = skin.substring("neurepo:".length());
        String version = NeuItemRepository.INSTANCE.version();
        String cacheKey = version + '\0' + path;
        Identifier cached = SKIN_TEXTURES.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        byte[] bytes = NeuItemRepository.INSTANCE.repositoryBytes(path);
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            NativeImage image = NativeImage.read(bytes);
            // The texture path is the hex form of the key's hashCode. toHexString prints negative
            // hashes as unsigned hex (for example, -1 becomes "ffffffff"), so the path contains
            // only lowercase hex digits.
            String texturePath = "mob_skin/" + Integer.toHexString(cacheKey.hashCode());
            Identifier identifier = Identifier.fromNamespaceAndPath("skydiao", texturePath);
            DynamicTexture texture = new DynamicTexture(() -> "Skydiao mob skin " + path, image);
            Minecraft.getInstance().getTextureManager().register(identifier, texture);
            SKIN_TEXTURES.put(cacheKey, identifier);
            return identifier;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private void renderFallback(GuiGraphics graphics) {
        // The fill uses black at low alpha over the full bounds. The item is drawn 8 px left of
        // and above centre, which centres a 16 px icon.
        graphics.fill(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height, 0x30000000);
        if (!fallback.isEmpty()) {
            graphics.renderItem(fallback, bounds.x + bounds.width / 2 - 8, bounds.y + bounds.height / 2 - 8);
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // JSON null, objects and arrays all read as null here; numbers and booleans are returned
        // in string form.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static boolean bool(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // Gson's getAsBoolean is true only for boolean true or the string "true" (in any letter
        // case); numbers such as 1 read as false.
        return element != null && element.isJsonPrimitive() && element.getAsBoolean();
    }

    private record MobRenderSpec(JsonObject json, EntityType<?> type, String entityAlias, List<JsonObject> modifiers, boolean failed) {
        static MobRenderSpec parse(String render) {
            if (render == null || render.isBlank()) {
                return failedSpec();
            }
            if (render.startsWith("@neurepo:")) {
                String path = render.substring("@neurepo:".length());
                JsonObject json = NeuItemRepository.INSTANCE.repositoryJson(path);
                if (json == null) {
                    return failedSpec();
                }
                String entityTypeId = MobPreviewWidget.string(json, "entitytype");
                EntityType<?> type = MobEntityTypes.byEntityTypeId(entityTypeId);
                String alias = MobPreviewWidget.string(json, "entity");
                if (type == null) {
                    type = MobEntityTypes.byAlias(alias);
                }
                if (type == null) {
                    return failedSpec();
                }
                return new MobRenderSpec(json, type, alias, modifiers(json), false);
            }
            EntityType<?> type = MobEntityTypes.byAlias(render);
            if (type == null) {
                return failedSpec();
            }
            return new MobRenderSpec(null, type, render, List.of(), false);
        }

        private static List<JsonObject> modifiers(JsonObject json) {
            // Elements of "modifiers" that are not objects are skipped. The list that is returned
            // cannot be modified and is shared by every widget that uses this spec.
            JsonArray array = json.getAsJsonArray("modifiers");
            if (array == null) {
                return List.of();
            }
            List<JsonObject> modifiers = new ArrayList<>(array.size());
            for (JsonElement element : array) {
                if (element.isJsonObject()) {
                    modifiers.add(element.getAsJsonObject());
                }
            }
            return List.copyOf(modifiers);
        }

        private static MobRenderSpec failedSpec() {
            return new MobRenderSpec(null, null, null, List.of(), true);
        }
    }

    /**
     * A client-side player that exists only for previews. Every instance has the same profile: the
     * UUID is derived from a fixed name, so every instance gets the same one. The skin set by
     * applyPlayerData takes priority over the profile's skin.
     */
    private static final class GuiPlayer extends RemotePlayer {
        private PlayerSkin skin;

        private GuiPlayer(ClientLevel level) {
            super(level, new GameProfile(UUID.nameUUIDFromBytes("skydiao-mob-preview".getBytes(StandardCharsets.UTF_8)), "MobPreview"));
        }

        @Override
        public PlayerSkin getSkin() {
            if (skin != null) {
                return skin;
            }
            // With no skin set, it uses the inherited skin, or the default skin when that is null.
            PlayerSkin fallback = super.getSkin();
            return fallback != null ? fallback : DefaultPlayerSkin.getDefaultSkin();
        }

        private void setSkin(PlayerSkin skin) {
            this.skin = skin;
        }
    }
}
