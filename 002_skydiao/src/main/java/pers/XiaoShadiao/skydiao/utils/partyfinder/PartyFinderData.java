/*
 * Mutable record of one party-finder listing: its id, leader, description, capacity, member names,
 * a main Type and a set of SubTypes. toJson and fromJson convert it to and from a flat JsonObject
 * that uses the same keys. clone returns a copy whose two sets are independent of the original's.
 * Whether the listing can be joined is decided by comparing it with the local user's name and with
 * PartyFinderManager.selfPartyData. The nested enums hold display names and colours. Type also
 * holds a recommended capacity and its list of SubTypes, and both enums build translation keys
 * from their display names.
 */
package pers.XiaoShadiao.skydiao.utils.partyfinder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.minecraft.util.Util;

import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.i18n.CrowdinI18nManager;

public class PartyFinderData implements Cloneable {

    public String requestKey = "";

    /**
     * Null until assigned. toJson calls partyId.toString() and partyType.name(), so both must be
     * set before serializing; isValid checks both.
     */
    public UUID partyId;

    public String leaderPlayerName;

    public String description = "";

    /**
     * The default of 2 is also the lowest value isValid accepts.
     */
    public int maxPlayers = 2;

    /**
     * Member names. alreadyInThisParty compares them with the local user's name, and isPartyFull
     * compares their count with maxPlayers.
     */
    public Set<String> players = new HashSet<>();

    public Type partyType = Type.DUNGEON;

    /**
     * A HashSet has no order; use getOrderedPartySubTypes when a stable order is needed.
     */
    public Set<SubType> partySubTypes = new HashSet<>();

    /**
     * Only these four conditions are checked. An empty description, member set or subtype set
     * still passes, while a maxPlayers of 1 fails.
     */
    public boolean isValid() {
        return this.partyType != null
                && ToolList.getInstance().stringHasContent(this.leaderPlayerName)
                && this.partyId != null
                && this.maxPlayers >= 2;
    }

    /**
     * Sorts a copy by SubType declaration order and leaves the set untouched. For example, {M1,
     * F3} gives [F3, M1], because the F entries are declared before the M entries.
     */
    public List<SubType> getOrderedPartySubTypes() {
       List<SubType> orderedSubTypes = new ArrayList<>(this.partySubTypes);
       orderedSubTypes.sort(Comparator.comparingInt(Enum::ordinal));
       return orderedSubTypes;
    }

    /**
     * True if the local user's name is among the members, or if this id equals the user's own
     * listing id. Objects.equals also treats two null ids as equal.
     */
    public boolean alreadyInThisParty() {
        return this.players.contains(ToolList.mc.getUser().getName())
                || Objects.equals(this.partyId, PartyFinderManager.selfPartyData.partyId);
    }

    public boolean canJoin() {
        return !isPartyFull() && !alreadyInThisParty();
    }

    /**
     * Uses >=, so a listing holding more members than maxPlayers also counts as full. For example,
     * 4 members with maxPlayers 4 is full.
     */
    public boolean isPartyFull() {
        return this.players.size() >= maxPlayers;
    }

    @Override
    public PartyFinderData clone() {
        try {
            PartyFinderData clone = (PartyFinderData) super.clone();
            clone.players = new HashSet<>(this.players);
            clone.partySubTypes = new HashSet<>(this.partySubTypes);
            return clone;
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so super.clone does not throw here.
            throw new AssertionError();
        }
    }



    /**
     * Both sets are written as arrays of strings in the sets' iteration order. Subtypes are
     * written by enum name, not display name, which is the form fromJson parses back with valueOf.
     */
    public JsonObject toJson() {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("requestKey", this.requestKey);
        jsonObject.addProperty("partyId", this.partyId.toString());
        jsonObject.addProperty("leaderPlayerName", this.leaderPlayerName);
        jsonObject.addProperty("description", this.description);
        jsonObject.addProperty("maxPlayers", this.maxPlayers);

        // Util.make runs the supplier and returns its result, so the array is built inline.
        jsonObject.add("players", Util.make(() -> {
            JsonArray jsonArray = new JsonArray();
            this.players.forEach(jsonArray::add);
            return jsonArray;
        }));

        jsonObject.addProperty("partyType", this.partyType.name());

        jsonObject.add("partySubTypes", Util.make(() -> {
            JsonArray jsonArray = new JsonArray();
            this.partySubTypes.stream().map(Enum::name).forEach(jsonArray::add);
            return jsonArray;
        }));

        return jsonObject;
    }

    /**
     * Every key must be present. Gson's get returns null for a missing key, and calling
     * getAsString on it then throws. A malformed partyId makes UUID.fromString throw. Unrecognised
     * type names do not fail; they are handled below.
     */
    public static PartyFinderData fromJson(JsonObject jsonObject) {
        PartyFinderData partyFinderData = new PartyFinderData();

        partyFinderData.requestKey = jsonObject.get("requestKey").getAsString();
        partyFinderData.partyId = UUID.fromString(jsonObject.get("partyId").getAsString());
        partyFinderData.leaderPlayerName = jsonObject.get("leaderPlayerName").getAsString();
        partyFinderData.description = jsonObject.get("description").getAsString();

        partyFinderData.maxPlayers = jsonObject.get("maxPlayers").getAsInt();

        // Collectors.toSet merges duplicate names into one.
        partyFinderData.players = StreamSupport.stream(jsonObject.get("players").getAsJsonArray().spliterator(), false)
                .map(JsonElement::getAsString)
                .collect(Collectors.toSet());

        try {
            // An undeclared name maps to UNKNOWN rather than failing the whole listing.
            partyFinderData.partyType = Type.valueOf(jsonObject.get("partyType").getAsString());
        } catch (IllegalArgumentException e) {
            partyFinderData.partyType = Type.UNKNOWN;
        }

        // 解析子类型时处理无效枚举
        partyFinderData.partySubTypes = StreamSupport.stream(jsonObject.get("partySubTypes").getAsJsonArray().spliterator(), false)
                .map(JsonElement::getAsString)
                .map(subType -> {
                    try {
                        // An undeclared subtype name becomes null here, and the filter below drops
                        // it.
                        return SubType.valueOf(subType);
                    } catch (IllegalArgumentException e) {
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        return partyFinderData;
    }

    /**
     * Main activity of a listing. recommendMaxPlayers and recommendMoreMaxPlayers drive
     * isMaxPlayerRecommend, and subTypes lists the SubTypes offered under this type.
     */
    public enum Type {
        DUNGEON("Dungeon", Color.RED, 5, false, List.of(
                SubType.F0,
                SubType.F1,
                SubType.F2,
                SubType.F3,
                SubType.F4,
                SubType.F5,
                SubType.F6,
                SubType.F7,
                SubType.M1,
                SubType.M2,
                SubType.M3,
                SubType.M4,
                SubType.M5,
                SubType.M6,
                SubType.M7,
                SubType.M7R,
                SubType.CHILL
        )),
        FISHING("Fishing", Color.GREEN, 2, true, List.of(
                SubType.BAYOU,
                SubType.LOTUS,
                SubType.SPOOKY,
                SubType.BARN,
                SubType.GALATEA,
                SubType.CANYON,
                SubType.ISLE,
                SubType.JERRY,
                SubType.CRYSTAL_HOLLOW

        )),
        DIANA("Diana", Color.YELLOW, 2, true, List.of(
                SubType.LEGENDARY_PET,
                SubType.MYTHIC_PET
        )),
        SAFARI("Safari", Color.GREEN, 4, false, List.of(
                SubType.SAFARI_FULL_CLEAR,
                SubType.SAFARI_UNIQUE_CLEAR
        )),
        KUUDRA("Kuudra", new Color(0xFF6A00), 4, false, List.of(
                SubType.KUUDRA_BASIC,
                SubType.KUUDRA_HOT,
                SubType.KUUDRA_BURNING,
                SubType.KUUDRA_FIERY,
                SubType.KUUDRA_INFERNAL,
                SubType.KUUDRA_DAILY
        )),
        RIFT("Rift", Color.magenta, 2, true, List.of(
                SubType.RIFT_CARRY,
                SubType.RIFT_LEECH,
                SubType.RIFT_SLIME,
                SubType.RIFT_VAMPIRE_SLAYER,
                SubType.RIFT_BURGER_CONTEST,
                SubType.RIFT_SNAKE

        )),
        CRYSTAL_HOLLOWS("Crystal Hollows", Color.PINK, 2, true, List.of(
                SubType.NUCLEUS_RUN,
                SubType.ROUT_SHARE
        )),
        /**
         * Both this entry and UNKNOWN have empty subtype lists.
         */
        RAVENGURAD("Ravenguard", Color.ORANGE, 3, false, List.of()),
        UNKNOWN("Unknown", Color.WHITE, 0, false, List.of());




        public final Color color;
        public final int recommendMaxPlayers;
        public final boolean recommendMoreMaxPlayers;
        public final List<SubType> subTypes;
        public final String displayName;

        Type(String displayName, Color color, int recommendMaxPlayers, boolean recommendMoreMaxPlayers, List<SubType>  subTypes) {
            this.color = color;
            this.recommendMaxPlayers = recommendMaxPlayers;
            this.recommendMoreMaxPlayers = recommendMoreMaxPlayers;
            this.subTypes = subTypes;
            this.displayName = displayName;
        }

        /**
         * When recommendMoreMaxPlayers is true, any value at or above the recommendation counts:
         * FISHING (2, true) accepts 2 or 8 but not 1. Otherwise only an exact match counts:
         * DUNGEON (5, false) accepts only 5. UNKNOWN recommends exactly 0, which is below
         * isValid's minimum of 2.
         */
        public boolean isMaxPlayerRecommend(int maxPlayers) {
            if (this.recommendMoreMaxPlayers) {
                return maxPlayers >= this.recommendMaxPlayers;
            }
            return maxPlayers == this.recommendMaxPlayers;
        }

        public String getI18nDescription() {
            // The key is built from displayName, not the enum name, so CRYSTAL_HOLLOWS uses
            // "Crystal Hollows" with its space. Renaming a display name therefore changes its
            // translation key.
            return CrowdinI18nManager.translate("features.partyfinder_description.type." + this.displayName);
        }

    }

    /**
     * Declaration order sets ordinal, which getOrderedPartySubTypes sorts by. Reordering entries
     * changes the display order, while serialized data is unaffected because it uses names.
     */
    public enum SubType {
        F0("Entrance", Color.GREEN),
        F1("F1", Color.GREEN),
        F2("F2", Color.GREEN),
        F3("F3", Color.GREEN),
        F4("F4", Color.GREEN),
        F5("F5", Color.GREEN),
        F6("F6", Color.GREEN),
        F7("F7", Color.GREEN),
        M1("M1", Color.RED),
        M2("M2", Color.RED),
        M3("M3", Color.RED),
        M4("M4", Color.RED),
        M5("M5", Color.RED),
        M6("M6", Color.RED),
        M7("M7", Color.RED),
        M7R("M7R/ADG", new Color(0xFF6200)),
        CHILL("Chill", Color.YELLOW),

        BAYOU("Bayou", new Color(0x007C00)),
        LOTUS("Lotus", new Color(0xE100FF)),
        SPOOKY("Spooky", new Color(0xFFA800)),
        BARN("Barn", new Color(0xFFFF00)),
        GALATEA("Galatea", new Color(0x00FF00)),
        CANYON("Canyon", new Color(0xFF8000)),
        ISLE("Crismon Isle", new Color(0xFF0000)),
        JERRY("Jerry's Workshop", new Color(0xFF0000)),
        CRYSTAL_HOLLOW("Crystal Hollow", new Color(0xFF00FF)),


        LEGENDARY_PET("Legendary Pet", new Color(0xFFA800)),
        MYTHIC_PET("Mythic Pet", new Color(0xFF00FF)),

        SAFARI_UNIQUE_CLEAR("Unique Clear", new Color(0x5E5E5E)),
        SAFARI_FULL_CLEAR("Full Clear", new Color(0xFFFF00)),

        RIFT_CARRY("Need Carry", new Color(0x00FF00)),
        RIFT_LEECH("Leech", new Color(0x007D00)),
        RIFT_SLIME("Slime", new Color(0x00FF00)),
        RIFT_VAMPIRE_SLAYER("Vampire Slayer", new Color(0xFF0000)),
        RIFT_BURGER_CONTEST("Burger Contest", new Color(0xFFFF00)),
        RIFT_SNAKE("Snake", new Color(0x7D7DFF)),

        NUCLEUS_RUN("Nucleus Run", new Color(0xD000FF)),
        ROUT_SHARE("Route Share", new Color(0xC8FF00)),

        KUUDRA_BASIC("Basic (T1)", new Color(0xFF0000)),
        KUUDRA_HOT("Hot (T2)", new Color(0xFF0000)),
        KUUDRA_BURNING("Burning (T3)", new Color(0xFF0000)),
        KUUDRA_FIERY("Fiery (T4)", new Color(0xFF0000)),
        KUUDRA_INFERNAL("Infernal (T5)", new Color(0xFF0000)),
        KUUDRA_DAILY("Daily", new Color(0xFFD500)),


        ;

        public final String displayName;
        public final Color color;
        SubType(String displayName, Color color) {
            this.displayName = displayName;
            this.color = color;
        }

        public String getI18nDescription() {
            // Same key scheme as Type, with the display name appended as it is; for example, M7R
            // gives a key ending in "M7R/ADG".
            return CrowdinI18nManager.translate("features.partyfinder_description.subtype." + this.displayName);
        }
    }
}
