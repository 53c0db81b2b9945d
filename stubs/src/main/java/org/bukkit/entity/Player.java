// Stand-in for the Bukkit 1.8 API: an online player.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.messaging.PluginMessageRecipient;

/**
 * Declares only part of Bukkit's Player methods.
 */
public interface Player extends HumanEntity, CommandSender, OfflinePlayer, PluginMessageRecipient {
    String getDisplayName();

    void setDisplayName(String name);

    String getPlayerListName();

    void setPlayerListName(String name);

    InetSocketAddress getAddress();

    void kickPlayer(String message);

    void chat(String msg);

    boolean performCommand(String command);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void updateInventory();

    boolean isSneaking();

    void setSneaking(boolean sneak);

    boolean isSprinting();

    void setSprinting(boolean sprinting);

    float getExp();

    void setExp(float exp);

    int getLevel();

    void setLevel(int level);

    int getFoodLevel();

    void setFoodLevel(int value);

    float getSaturation();

    void setSaturation(float value);

    float getExhaustion();

    void setExhaustion(float value);

    boolean getAllowFlight();

    void setAllowFlight(boolean flight);

    boolean isFlying();

    void setFlying(boolean value);

    float getWalkSpeed();

    void setWalkSpeed(float value) throws IllegalArgumentException;

    float getFlySpeed();

    void setFlySpeed(float value) throws IllegalArgumentException;

    void hidePlayer(Player player);

    void showPlayer(Player player);

    boolean canSee(Player player);
}
