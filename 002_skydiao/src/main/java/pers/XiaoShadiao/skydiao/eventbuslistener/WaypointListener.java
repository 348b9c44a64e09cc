package pers.XiaoShadiao.skydiao.eventbuslistener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.Blaze3D;

import it.unimi.dsi.fastutil.objects.Object2BooleanOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.apache.commons.io.FileUtils;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.renderutils.CustomRenderPipeline;
import pers.XiaoShadiao.skydiao.utils.renderutils.RenderUtils;

public class WaypointListener extends AbstractListener {
   public static final File waypointFolder = ConfigManager.getCustomConfigFileName("waypoints");
   public static final Map<String, List<WaypointListener.Waypoint>> configFileToWaypointMap = new ConcurrentHashMap<>();
   public static final Map<String, List<WaypointListener.Waypoint>> configFileToOrderedWaypointMap = new ConcurrentHashMap<>();
   public static final Map<String, Set<WaypointListener.Waypoint>> configFileToOrderedWaypointSetMap = new ConcurrentHashMap<>();
   public static final String DEFAULT_FILE_NAME = "_default.json";
   private static final Map<String, Component> TITLE_CACHE = new HashMap<>();
   private static final Map<Long, Component> DISTANCE_CACHE = new HashMap<>();
   private static final Map<String, List<String>> CONDITION_CACHE = new HashMap<>();
   private static final WatchService watcher;
   public static String currentEditingFileName;

   public static void openWaypointFolder() {
      Blaze3D.openPath(waypointFolder.toPath());
   }

   public String getListenerName() {
      return "WaypointListener";
   }

   public void run() {
      File[] files = waypointFolder.listFiles();
      if (files != null) {
         for(File file : files) {
            configFileToWaypointMap.put(file.getName(), WaypointListener.Waypoint.fromConfig(file.getName()));
         }
      }

      this.mergeFromConfig();

      while(true) {
         try {
            this.executeThread();
         } catch (Throwable t) {
            AbstractListener.logger.catching(t);
         }
      }
   }

   private void executeThread() throws Throwable {
      WatchKey key = watcher.take();

      for(WatchEvent<?> event : key.pollEvents()) {
         if (event.context() instanceof Path) {
            Path path = (Path)event.context();
            String fileName = path.getFileName().toString();
            if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
               configFileToWaypointMap.remove(fileName);
            } else if (fileName.endsWith(".json")) {
               configFileToWaypointMap.put(fileName, WaypointListener.Waypoint.fromConfig(fileName));
            }
         }
      }

      key.reset();
      this.mergeFromConfig();
   }

   public void mergeFromConfig() {
      this.waypoints.removeIf(WaypointListener.Waypoint::isFromConfig);
      for(List<WaypointListener.Waypoint> list : configFileToWaypointMap.values()) {
         this.waypoints.addAll(list);
      }

      configFileToOrderedWaypointMap.clear();
      configFileToOrderedWaypointSetMap.clear();

      for(Entry<String, List<WaypointListener.Waypoint>> entry : configFileToWaypointMap.entrySet()) {
         boolean shouldReset = false;
         if (!this.configCurrentWaypointCursor.containsKey(entry.getKey())) {
            shouldReset = true;
         } else {
            WaypointListener.Waypoint currentWaypoint = this.configCurrentWaypointCursor.get(entry.getKey());
            if (currentWaypoint == null || !entry.getValue().contains(currentWaypoint)) {
               shouldReset = true;
            }
         }

         List<WaypointListener.Waypoint> orderedWaypoints = entry.getValue().stream().filter(WaypointListener.Waypoint::ordered).sorted(Comparator.comparingInt(WaypointListener.Waypoint::id)).toList();
         Set<WaypointListener.Waypoint> orderedWaypointsSet = new HashSet<>(orderedWaypoints);
         if (shouldReset && !orderedWaypointsSet.isEmpty()) {
            this.configCurrentWaypointCursor.put(entry.getKey(), orderedWaypoints.getFirst());
         }

         configFileToOrderedWaypointMap.put(entry.getKey(), orderedWaypoints);
         configFileToOrderedWaypointSetMap.put(entry.getKey(), orderedWaypointsSet);
      }
   }

   public boolean hasWaypoint(BlockPos pos) {
      return this.waypoints.stream().anyMatch(waypoint -> waypoint.pos().equals(pos));
   }

   private void onUnload(Minecraft mc, ClientLevel level) {
      this.waypoints.removeIf(w -> !w.isFromConfig && w.removeIfWorldChange);
      this.expireTime.keySet().retainAll(this.waypoints);
      this.configCurrentWaypointCursor.clear();
      Iterator<Entry<String, List<WaypointListener.Waypoint>>> iterator = configFileToWaypointMap.entrySet().iterator();

      while(iterator.hasNext()) {
         Entry<String, List<WaypointListener.Waypoint>> entry = iterator.next();
         entry.getValue().stream().filter(WaypointListener.Waypoint::ordered).min(Comparator.comparingInt(WaypointListener.Waypoint::id)).ifPresent(waypoint -> this.configCurrentWaypointCursor.put(entry.getKey(), waypoint));
      }
   }

   static {
      waypointFolder.mkdirs();

      try {
         watcher = FileSystems.getDefault().newWatchService();
         waypointFolder.toPath().register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE);
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
      currentEditingFileName = DEFAULT_FILE_NAME;
   }

   private final List<WaypointListener.Waypoint> waypoints = new CopyOnWriteArrayList<>();
   private final Map<String, WaypointListener.Waypoint> configCurrentWaypointCursor = new ConcurrentHashMap<>();

   public void registerListeners() {
      ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register(this::onUnload);
      LevelRenderEvents.END_MAIN.register(this::onLastRender);
   }

   private final Object2LongMap<WaypointListener.Waypoint> expireTime = new Object2LongOpenHashMap<>();

   private void onLastRender(LevelRenderContext levelRenderContext) {
      if (!this.waypoints.isEmpty() && mc.player != null) {
         RenderUtils.WorldRender wrLine = RenderUtils.createWorldRenderInstance(levelRenderContext, CustomRenderPipeline.THROUGH_WALLS_LINE);
         RenderUtils.WorldRender wrFill = RenderUtils.createWorldRenderInstance(levelRenderContext, CustomRenderPipeline.THROUGH_WALLS_FILL);
         List<String> sbLines = ToolList.getInstance().fetchScoreboardLinesNoColor();
         Object2BooleanOpenHashMap<String> map = new Object2BooleanOpenHashMap<>();

         for(WaypointListener.Waypoint waypoint : this.waypoints) {
            if (waypoint.keepTimeMills > 0L) {
               if (!this.expireTime.containsKey(waypoint)) {
                  this.expireTime.put(waypoint, System.currentTimeMillis() + waypoint.keepTimeMills);
               } else if (this.expireTime.getLong(waypoint) < System.currentTimeMillis()) {
                  this.waypoints.remove(waypoint);
                  // Once no equal waypoint is left, its expiry goes too, so an identical one added later gets its own time
                  if (!this.waypoints.contains(waypoint)) this.expireTime.removeLong(waypoint);
                  continue;
               }
            }

            if (waypoint.enabled && (!ToolList.getInstance().stringHasContent(waypoint.scorebroadCondition) || map.computeIfAbsent(waypoint.scorebroadCondition, (String condition) -> conditions(condition).stream().anyMatch(cond -> sbLines.stream().anyMatch(line -> line.contains(cond)))))) {
               if (!waypoint.ordered) {
                  drawWaypoint(levelRenderContext, waypoint, wrFill, wrLine);
               } else {
                  if (!this.configCurrentWaypointCursor.containsValue(waypoint)) {
                     continue;
                  }

                  WaypointListener.Waypoint nextOrderedWaypoint = waypoint;

                  // Draw the current ordered waypoint (green) and the one after it (yellow)
                  for(int i = 0; i < 2 && nextOrderedWaypoint != null; ++i) {
                     drawWaypoint(levelRenderContext, nextOrderedWaypoint, wrFill, wrLine);
                     switch (i) {
                        case 0:
                           RenderUtils.renderESP(wrLine, nextOrderedWaypoint.pos, 0.0F, 1.0F, 0.0F, 1.0F, false);
                           break;
                        case 1:
                           RenderUtils.renderESP(wrLine, nextOrderedWaypoint.pos, 1.0F, 1.0F, 0.0F, 1.0F, false);
                     }

                     WaypointListener.Waypoint prev = nextOrderedWaypoint;
                     nextOrderedWaypoint = this.tryGetNextOrderedWaypoint(nextOrderedWaypoint);
                     if (nextOrderedWaypoint == prev) {
                        break;
                     }
                  }
               }
            }
         }

         // Advance the cursor when the player reaches the current or the next waypoint
         this.configCurrentWaypointCursor.replaceAll((key, value) -> {
            if (mc.player != null) {
               WaypointListener.Waypoint nextValue = this.tryGetNextOrderedWaypoint(value);
               if (nextValue != null) {
                  if (mc.player.position().distanceTo(Vec3.atBottomCenterOf(value.pos())) < 3.0) {
                     return nextValue;
                  }

                  if (mc.player.position().distanceTo(Vec3.atBottomCenterOf(nextValue.pos())) < 3.0) {
                     WaypointListener.Waypoint nextNextValue = this.tryGetNextOrderedWaypoint(nextValue);
                     if (nextNextValue != null) {
                        return nextNextValue;
                     }
                  }
               }
            }

            return value;
         });
         wrLine.finishDraw();
         wrFill.finishDraw();
      }
   }

   private WaypointListener.Waypoint tryGetNextOrderedWaypoint(WaypointListener.Waypoint currentOrderedWaypoint) {
      if (currentOrderedWaypoint == null) {
         return null;
      } else {
         for(Entry<String, List<WaypointListener.Waypoint>> entry : configFileToWaypointMap.entrySet()) {
            List<WaypointListener.Waypoint> orderedWaypoints = configFileToOrderedWaypointMap.get(entry.getKey());
            Set<WaypointListener.Waypoint> orderedWaypointsSet = configFileToOrderedWaypointSetMap.get(entry.getKey());
            if (orderedWaypoints != null && orderedWaypointsSet != null) {
               if (orderedWaypointsSet.contains(currentOrderedWaypoint)) {
                  return orderedWaypoints.get((orderedWaypoints.indexOf(currentOrderedWaypoint) + 1) % orderedWaypoints.size());
               }
            }
         }

         return null;
      }
   }

   private void drawWaypoint(LevelRenderContext levelRenderContext, WaypointListener.Waypoint waypoint, RenderUtils.WorldRender wrFill, RenderUtils.WorldRender wrLine) {
      Vec3 pos = Vec3.atBottomCenterOf(waypoint.pos());
      Component component = TITLE_CACHE.computeIfAbsent(waypoint.displayTitle + "\u0000" + waypoint.color.getRGB(), cacheKey -> Component.literal(waypoint.displayTitle.replace("&", "§")).withColor(waypoint.color.getRGB()));
      RenderUtils.renderWaypoint(levelRenderContext, pos.add(0.0, 1.0, 0.0), component, 1.414F);
      if (waypoint.showDistance && mc.player != null) {
         int distanceToCenter = (int)Math.round(Math.sqrt(mc.player.distanceToSqr(pos)));
         // Cache key: color in the high 32 bits, rounded distance in the low 32 bits
         long key = (long)waypoint.color.getRGB() << 32 | (long)distanceToCenter & 4294967295L;
         Component distanceComponent = DISTANCE_CACHE.computeIfAbsent(key, cacheKey -> Component.literal("§e" + distanceToCenter + "m").withColor(waypoint.color.getRGB()));
         RenderUtils.renderWaypoint(levelRenderContext, pos.add(0.0, 1.0, 0.0), distanceComponent, 1.414F, 10.0F);
      }

      if (waypoint.drawBox) {
         RenderUtils.renderESP(wrFill, pos, waypoint.color.getRed() / 255.0F, waypoint.color.getGreen() / 255.0F, waypoint.color.getBlue() / 255.0F, 0.5F, true);
         RenderUtils.renderESP(wrLine, pos, waypoint.color.getRed() / 255.0F, waypoint.color.getGreen() / 255.0F, waypoint.color.getBlue() / 255.0F, 1.0F, false);
      }

   }

   private static List<String> conditions(String raw) {
      return CONDITION_CACHE.computeIfAbsent(raw, value -> Stream.of(value.split("\\|")).map(String::trim).filter(cond -> !cond.isEmpty()).toList());
   }

   public void addTempWaypoint(WaypointListener.Waypoint waypoint) {
      this.waypoints.add(waypoint.asNonConfig());
   }

   public void addTempWaypoint(String displayName, BlockPos pos, Color color, boolean drawBox) {
      this.waypoints.add(new WaypointListener.Waypoint(-1, true, false, displayName, pos, color, "", drawBox, true, false, true, 0L));
   }

   public void addTempWaypoint(String displayName, BlockPos pos, Color color, boolean drawBox, long keepTimeMills) {
      this.waypoints.add(new WaypointListener.Waypoint(-1, true, false, displayName, pos, color, "", drawBox, true, false, true, keepTimeMills));
   }

   public static record Waypoint(int id, boolean enabled, boolean ordered, String displayTitle, BlockPos pos, Color color, String scorebroadCondition, boolean drawBox, boolean showDistance, boolean isFromConfig, boolean removeIfWorldChange, long keepTimeMills) {
      private static boolean isDefaultFileName(String fileName) {
         return fileName.equals(DEFAULT_FILE_NAME);
      }

      public static List<WaypointListener.Waypoint> getDefaultWaypoints() {
         return WaypointListener.configFileToWaypointMap.get(DEFAULT_FILE_NAME);
      }

      public static List<WaypointListener.Waypoint> fromConfig(String fileName) {
         if (!fileName.endsWith(".json")) {
            fileName = fileName + ".json";
         }

         File file = new File(WaypointListener.waypointFolder, fileName);
         if (!file.exists()) {
            return new ArrayList<>();
         } else {
            try {
               JsonArray jsonArray = JsonParser.parseString(FileUtils.readFileToString(file, "UTF-8")).getAsJsonArray();
               List<WaypointListener.Waypoint> waypoints = new ArrayList<>();

               for(JsonElement jsonElement : jsonArray) {
                  waypoints.add(fromJson(jsonElement.getAsJsonObject()));
               }

               return waypoints;
            } catch (Exception e) {
               e.printStackTrace();
               return new ArrayList<>();
            }
         }
      }

      public static void saveToConfig(String fileName, List<WaypointListener.Waypoint> waypoints) {
         if (!fileName.endsWith(".json")) {
            fileName = fileName + ".json";
         }

         JsonArray jsonArray = new JsonArray();

         for(WaypointListener.Waypoint waypoint : waypoints) {
            jsonArray.add(waypoint.asConfig().toJson());
         }

         try {
            FileUtils.writeStringToFile(new File(WaypointListener.waypointFolder, fileName), jsonArray.toString(), "UTF-8");
         } catch (Exception e) {
            e.printStackTrace();
            ToolList.printChatMessage(Component.literal("§a[小沙雕] §c路径点保存失败: " + e.getMessage()));
         }

      }

      public static WaypointListener.Waypoint fromJson(JsonObject json) {
         return new WaypointListener.Waypoint(json.has("id") ? json.get("id").getAsInt() : -1, !json.has("enabled") || json.get("enabled").getAsBoolean(), json.has("ordered") && json.get("ordered").getAsBoolean(), json.has("displayTitle") ? json.get("displayTitle").getAsString() : "", json.has("pos") ? BlockPos.of(json.get("pos").getAsLong()) : BlockPos.ZERO, json.has("color") ? new Color(json.get("color").getAsInt()) : Color.WHITE, json.has("scorebroadCondition") ? json.get("scorebroadCondition").getAsString() : "", !json.has("drawBox") || json.get("drawBox").getAsBoolean(), json.has("showDistance") && json.get("showDistance").getAsBoolean(), json.has("isFromConfig") && json.get("isFromConfig").getAsBoolean(), json.has("removeIfWorldChange") && json.get("removeIfWorldChange").getAsBoolean(), json.has("keepTimeMills") ? json.get("keepTimeMills").getAsLong() : 0L);
      }

      public WaypointListener.Waypoint asConfig() {
         return new WaypointListener.Waypoint(this.id, this.enabled, this.ordered, this.displayTitle, this.pos, this.color, this.scorebroadCondition, this.drawBox, this.showDistance, true, this.removeIfWorldChange, this.keepTimeMills);
      }

      public WaypointListener.Waypoint asNonConfig() {
         return new WaypointListener.Waypoint(this.id, this.enabled, this.ordered, this.displayTitle, this.pos, this.color, this.scorebroadCondition, this.drawBox, this.showDistance, false, this.removeIfWorldChange, this.keepTimeMills);
      }

      public JsonObject toJson() {
         JsonObject json = new JsonObject();
         json.addProperty("id", this.id);
         json.addProperty("enabled", this.enabled);
         json.addProperty("ordered", this.ordered);
         json.addProperty("displayTitle", this.displayTitle);
         json.addProperty("pos", this.pos.asLong());
         json.addProperty("color", this.color.getRGB());
         json.addProperty("scorebroadCondition", this.scorebroadCondition);
         json.addProperty("isFromConfig", this.isFromConfig);
         json.addProperty("removeIfWorldChange", this.removeIfWorldChange);
         json.addProperty("keepTimeMills", this.keepTimeMills);
         json.addProperty("drawBox", this.drawBox);
         json.addProperty("showDistance", this.showDistance);
         return json;
      }
   }
}
