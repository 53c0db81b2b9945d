package net.lorrovan.gdk.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.lorrovan.utility.support.ConsoleLogger;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.DyeColor;

/**
 * Static helpers for picking and converting chat and Bukkit colours.
 */
public final class ColorUtils {

    /**
     * Arrays hash by identity, so this set only holds the seven groups added below, in no fixed
     * order.
     */
    private static final Set<ChatColor[]> SIMILAR_COLOR_GROUPS = new HashSet<>();

    static {
        SIMILAR_COLOR_GROUPS.add(new ChatColor[]{
                ChatColor.GREEN, ChatColor.DARK_GREEN
        }); SIMILAR_COLOR_GROUPS.add(new ChatColor[]{
                ChatColor.RED, ChatColor.DARK_RED
        }); SIMILAR_COLOR_GROUPS.add(new ChatColor[]{
                ChatColor.BLUE, ChatColor.DARK_BLUE
        }); SIMILAR_COLOR_GROUPS.add(new ChatColor[]{
                ChatColor.AQUA, ChatColor.DARK_AQUA
        }); SIMILAR_COLOR_GROUPS.add(new ChatColor[]{
                ChatColor.YELLOW, ChatColor.GOLD
        }); SIMILAR_COLOR_GROUPS.add(new ChatColor[]{
                ChatColor.LIGHT_PURPLE, ChatColor.DARK_PURPLE
        }); SIMILAR_COLOR_GROUPS.add(new ChatColor[]{
                ChatColor.BLACK, ChatColor.GRAY, ChatColor.DARK_GRAY
        });
    }

    private static final Random RANDOM = new Random();

    private ColorUtils() { }

    /**
     * Check if two ChatColors are similar to one another.
     * @param chatColor1 The first chat color provided.
     * @param chatColor2 The second chat color provided.
     * @return True if they are similar.
     */
    public static boolean areSimilar(ChatColor chatColor1, ChatColor chatColor2) {
        ChatColor[] grouping = null;

        // Only chatColor1's group is searched. No colour appears in two groups, so at most one
        // group matches.
        for(ChatColor[] similarChatColors : SIMILAR_COLOR_GROUPS) {
            for(ChatColor chatColor : similarChatColors) {
                if(chatColor == chatColor1) {
                    grouping = similarChatColors;
                }
            }
        }

        // WHITE and the format codes belong to no group, so even areSimilar(WHITE, WHITE) ends up
        // here.
        if(grouping == null) {
            ConsoleLogger.warn("Could not check color '" + chatColor1 + "' against stored colors!");
            return false; // They could be the same color, but we couldn't compare.
        } else {
            for(ChatColor chatColor : grouping) {
                if(chatColor == chatColor2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return A random ChatColor.
     */
    public static ChatColor randomNonFormatColor() {
        // The list is rebuilt on each call and includes every value whose isColor() is true, so
        // neither a format nor RESET.
        List<ChatColor> colors = new ArrayList<>();
        for(ChatColor color : ChatColor.values()) {
            if(color.isColor()) {
                colors.add(color);
            }
        }
        // The pick comes from Collections.shuffle's own randomness, not from RANDOM.
        Collections.shuffle(colors);
        return colors.get(0);
    }

    /**
     * Turn a ChatColor into a DyeColor.
     * @param color The color to convert.
     * @return The dye color from the chat color.
     */
    public static DyeColor toDyeColor(ChatColor color) {
        switch(color) {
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
            // DARK_BLUE, DARK_RED and all format codes fall back to WHITE.
            default: return DyeColor.WHITE;
        }
    }

    /**
     * Turn a ChatColor into a Bukkit API color.
     * @param chatColor The color to convert.
     * @return The Bukkit API color from the chat color.
     */
    public static Color toBukkitColor(ChatColor chatColor) {
        switch(chatColor) {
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
            // Only format codes and RESET reach this default.
            default: return Color.WHITE;
        }
    }

    /**
     * Get a random color that isn't in a list of excluded colors.
     * @param blacklist The list of colors to avoid.
     * @return A random chat color that isn't in the list.
     */
    public static ChatColor randomColorExcluding(List<ChatColor> blacklist) {
        ChatColor color = null;
        // The blacklist must leave at least one non-format colour, because this retries until a
        // pick falls outside it.
        while(color == null || blacklist.contains(color)) {
            color = randomNonFormatColor();
        }
        return color;
    }

    /**
     * Get a random ChatColor that has no similarities to a color.
     * @param taken The taken color.
     * @return The random not taken color.
     */
    public static ChatColor randomColorNotSimilarTo(ChatColor taken) {
        ChatColor color = null;
        // The candidate is passed first, so its group is the one searched. An ungrouped candidate
        // such as WHITE logs a warning and is accepted unless it equals taken.
        while(color == null || color == taken || areSimilar(color, taken)) {
            color = randomNonFormatColor();
        }
        return color;
    }

    /**
     * @return A random chat color.
     */
    public static ChatColor randomChatColor() {
        // nextInt(13) yields 0 to 12, so WHITE and DARK_BLUE are never returned.
        switch(RANDOM.nextInt(13)) {
            case 0: return ChatColor.AQUA;
            case 1: return ChatColor.YELLOW;
            case 2: return ChatColor.BLUE;
            case 3: return ChatColor.DARK_AQUA;
            case 4: return ChatColor.RED;
            case 5: return ChatColor.DARK_GRAY;
            case 6: return ChatColor.DARK_GREEN;
            case 7: return ChatColor.DARK_PURPLE;
            case 8: return ChatColor.DARK_RED;
            case 9: return ChatColor.GOLD;
            case 10: return ChatColor.GRAY;
            case 11: return ChatColor.GREEN;
            case 12: return ChatColor.LIGHT_PURPLE;
            default: return ChatColor.WHITE;
        }
    }

    /**
     * Get a list of randomly selected colors.
     * @param amount The amount of colors desired.
     * @return A list of randomly selected Color.
     */
    public static List<Color> randomColors(int amount) {
        List<Color> colors = new ArrayList<>();
        // Duplicates are allowed here. An amount of 0 returns an empty list.
        while(colors.size() != amount) {
            colors.add(randomBukkitColor());
        }
        return colors;
    }

    /**
     * See ColorUtils.randomUniqueColors(int,int)
     * @param amount The amount of colors desired.
     * @return A List of unique Color.
     */
    public static List<Color> randomUniqueColors(int amount) {
        return randomUniqueColors(amount, 100);
    }

    /**
     * Get a list of randomly selected colors. The list will not contain any duplicates.
     * @param amount The amount of colors desired.
     * @param maxTries The amount of retries allowed.
     * @return A list of randomly selected and unique colors.
     */
    public static List<Color> randomUniqueColors(int amount, int maxTries) {
        int tries = 0;
        List<Color> colors = new ArrayList<>();
        // Every draw counts as a try, duplicates included, so the result can be shorter than
        // amount. There are only 15 possible colours, so more than 15 is never reached. A maxTries
        // of 0 returns an empty list.
        while(colors.size() != amount && tries != maxTries) {
            tries++;
            Color color = randomBukkitColor();
            if(color != null) {
                if(!colors.contains(color)) {
                    colors.add(color);
                }
            }
        }
        return colors;
    }

    /**
     * @return A random predefined bukkit color.
     */
    public static Color randomBukkitColor() {
        // nextInt(15) yields 0 to 14, so WHITE is never returned.
        switch(RANDOM.nextInt(15)) {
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
            default: return Color.WHITE;
        }
    }
}
