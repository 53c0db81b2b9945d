/*
 * Static helpers that pick random chat and Bukkit colours and convert a ChatColor to its DyeColor
 * or Color counterpart. The colour groups built in the static block feed isSameFamily.
 * randomDistinctColor uses isSameFamily to reject draws too close to a given colour.
 * randomChatColorExcluding and randomDistinctColor retry randomChatColor until a draw passes their
 * test, while randomColors and randomUniqueColorsWithin collect draws from randomBukkitColor.
 */
package net.lorrovan.commons.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.lorrovan.commons.player.helpers.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.DyeColor;

public final class ColorUtils {

    /**
     * Groups of ChatColors treated as one family; each colour sits in at most one group, and WHITE
     * and the format codes sit in none. Arrays hash by identity, so the order in which the groups
     * are visited is unspecified.
     */
    private static final Set<ChatColor[]> colorPairs = new HashSet<>();
    /**
     * Shared by randomBaseColor and randomBukkitColor; randomChatColor does not use it.
     */
    private static final Random random = new Random();

    static {
        colorPairs.add(new ChatColor[] { ChatColor.GREEN, ChatColor.DARK_GREEN });
        colorPairs.add(new ChatColor[] { ChatColor.RED, ChatColor.DARK_RED });
        colorPairs.add(new ChatColor[] { ChatColor.BLUE, ChatColor.DARK_BLUE });
        colorPairs.add(new ChatColor[] { ChatColor.AQUA, ChatColor.DARK_AQUA });
        colorPairs.add(new ChatColor[] { ChatColor.YELLOW, ChatColor.GOLD });
        colorPairs.add(new ChatColor[] { ChatColor.LIGHT_PURPLE, ChatColor.DARK_PURPLE });
        colorPairs.add(new ChatColor[] { ChatColor.BLACK, ChatColor.GRAY, ChatColor.DARK_GRAY });
    }

    private ColorUtils() {}

    /**
     * Finds the group holding first, then reports whether second is in it. A colour is in its own
     * family, so (RED, RED) and (RED, DARK_RED) give true while (RED, GOLD) gives false.
     */
    public static boolean isSameFamily(ChatColor first, ChatColor second) {
        ChatColor[] storedFirstColor = null;
        for (ChatColor[] pair : colorPairs) {
            for (ChatColor color : pair) {
                if (color == first)
                    storedFirstColor = pair;
            }
        }

        // A first colour outside every group, such as WHITE or a format code, logs a warning and
        // counts as unrelated to everything.
        if (storedFirstColor == null) {
            Logger.warn("Could not check color '"
                    + first
                    + "' against stored colors!");
            return false;
        } else {
            for (ChatColor color : storedFirstColor) {
                if (color == second)
                    return true;
            }
            return false;
        }
    }

    public static ChatColor randomChatColor() {
        List<ChatColor> list = new ArrayList<>();
        // Candidates are every ChatColor whose isColor() is true (neither a format nor RESET).
        // Shuffling and taking the first gives each one an equal chance.
        for (ChatColor chatColor : ChatColor.values())
            if (chatColor.isColor())
                list.add(chatColor);

        // Collections.shuffle uses its own default source of randomness, not the random field.
        Collections.shuffle(list);
        return list.get(0);
    }

    /**
     * DARK_BLUE, DARK_RED and the non-colour codes have no case here and fall through to WHITE.
     */
    public static DyeColor toDyeColor(ChatColor chatColor) {
        switch (chatColor) {
            case AQUA: return DyeColor.LIGHT_BLUE;
            case BLACK: return DyeColor.BLACK;
            case BLUE: return DyeColor.BLUE;
            case DARK_AQUA: return DyeColor.CYAN;
            case DARK_GRAY: return DyeColor.GRAY;
            case DARK_GREEN: return DyeColor.GREEN;
            case DARK_PURPLE: return DyeColor.PURPLE;
            case GOLD: return DyeColor.ORANGE;
            case GRAY: return DyeColor.SILVER;
            case GREEN: return DyeColor.LIME;
            case LIGHT_PURPLE: return DyeColor.PINK;
            case RED: return DyeColor.RED;
            case WHITE: return DyeColor.WHITE;
            case YELLOW: return DyeColor.YELLOW;
            default: return DyeColor.WHITE;
        }
    }

    /**
     * All sixteen colours have a case here, so only format codes and RESET reach the WHITE
     * default.
     */
    public static Color toBukkitColor(ChatColor chatColor) {
        switch (chatColor) {
            case AQUA: return Color.AQUA;
            case BLACK: return Color.BLACK;
            case BLUE: return Color.BLUE;
            case DARK_AQUA: return Color.TEAL;
            case DARK_GRAY: return Color.GRAY;
            case DARK_GREEN: return Color.GREEN;
            case DARK_PURPLE: return Color.PURPLE;
            case GOLD: return Color.ORANGE;
            case GRAY: return Color.SILVER;
            case GREEN: return Color.LIME;
            case LIGHT_PURPLE: return Color.FUCHSIA;
            case RED: return Color.RED;
            case WHITE: return Color.WHITE;
            case YELLOW: return Color.YELLOW;
            case DARK_BLUE: return Color.NAVY;
            case DARK_RED: return Color.MAROON;
            default: return Color.WHITE;
        }
    }

    /**
     * Keeps drawing until the result is not in colors, so the list must leave at least one colour
     * out; the loop has no other exit.
     */
    public static ChatColor randomChatColorExcluding(List<ChatColor> colors) {
        ChatColor color = null;

        while (color == null || colors.contains(color))
            color = randomChatColor();

        return color;
    }

    /**
     * Rejects the given colour and its whole family: for RED, draws of RED and DARK_RED are
     * retried. The drawn colour is passed first to isSameFamily, so drawing WHITE logs a warning
     * and is accepted unless color is WHITE.
     */
    public static ChatColor randomDistinctColor(ChatColor color) {
        ChatColor chatColor = null;

        while (chatColor == null || chatColor == color || isSameFamily(chatColor, color))
            chatColor = randomChatColor();

        return chatColor;
    }

    public static ChatColor randomBaseColor() {
        // nextInt(13) yields 0 to 12 and each value has a case, so the thirteen colours are
        // equally likely; BLACK, DARK_BLUE and WHITE are never picked.
        switch (random.nextInt(13)) {
            case 0:
                return ChatColor.AQUA;
            case 1:
                return ChatColor.YELLOW;
            case 2:
                return ChatColor.BLUE;
            case 3:
                return ChatColor.DARK_AQUA;
            case 4:
                return ChatColor.RED;
            case 5:
                return ChatColor.DARK_GRAY;
            case 6:
                return ChatColor.DARK_GREEN;
            case 7:
                return ChatColor.DARK_PURPLE;
            case 8:
                return ChatColor.DARK_RED;
            case 9:
                return ChatColor.GOLD;
            case 10:
                return ChatColor.GRAY;
            case 11:
                return ChatColor.GREEN;
            case 12:
                return ChatColor.LIGHT_PURPLE;
        }

        return ChatColor.WHITE;
    }

    /**
     * Duplicates are allowed. The loop stops only when the size equals amount, so amount must not
     * be negative; 0 gives an empty list.
     */
    public static List<Color> randomColors(int amount) {
        List<Color> colors = new ArrayList<>();
        while (colors.size() != amount)
            colors.add(randomBukkitColor());
        return colors;
    }

    public static List<Color> randomUniqueColors(int amount) {
        return randomUniqueColorsWithin(amount, 100);
    }

    /**
     * Makes at most lookLimit draws and skips colours already present, so the list can be shorter
     * than amount. There are fifteen possible draws, so randomUniqueColors(20) stops after 100
     * draws with at most fifteen colours.
     */
    public static List<Color> randomUniqueColorsWithin(int amount, int lookLimit) {
        int limit = 0;
        List<Color> colors = new ArrayList<>();

        while (colors.size() != amount && limit != lookLimit) {
            limit++;

            Color toAdd = randomBukkitColor();
            if (toAdd != null && !colors.contains(toAdd))
                colors.add(toAdd);
        }

        return colors;
    }

    public static Color randomBukkitColor() {
        // nextInt(15) maps 0 to 14 onto fifteen colours with equal odds; WHITE and LIME are not
        // among them.
        switch (random.nextInt(15)) {
            case 0: return Color.PURPLE;
            case 1: return Color.BLACK;
            case 2: return Color.NAVY;
            case 3: return Color.OLIVE;
            case 4: return Color.TEAL;
            case 5: return Color.FUCHSIA;
            case 6: return Color.YELLOW;
            case 7: return Color.MAROON;
            case 8: return Color.AQUA;
            case 9: return Color.GREEN;
            case 10: return Color.BLUE;
            case 11: return Color.GRAY;
            case 12: return Color.SILVER;
            case 13: return Color.RED;
            case 14: return Color.ORANGE;
        }

        return Color.WHITE;
    }

}
