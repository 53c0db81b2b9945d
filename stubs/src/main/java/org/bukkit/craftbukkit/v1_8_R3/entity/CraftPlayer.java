// Stand-in for CraftBukkit v1_8_R3: a connected player; what the player is sent is printed as "[Name] text".
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.v1_8_R3.EntityPlayer;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryView;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Holds a connected player's state in fields and prints what the client would be sent; permissions
 * come only from operator status, and health, food, speeds and flight are plain values with no
 * effect on the NMS entity.
 */
public class CraftPlayer extends CraftEntity implements Player {
    private final CraftServer server;
    private final String name, ip;
    private final CraftInventoryPlayer inventory = new CraftInventoryPlayer(this);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Set<Player> hidden = new HashSet<>();
    private String displayName, listName;
    private InventoryView openView;
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20, maxHealth = 20;
    private float exp, saturation = 5, exhaustion, walkSpeed = 0.2F, flySpeed = 0.1F;
    private int level, foodLevel = 20;
    private boolean sneaking, sprinting, allowFlight, flying;

    public CraftPlayer(CraftServer server, String name, String ip, Location spawn) {
        super(CraftServer.offlineUuid(name));
        this.server = server;
        this.name = this.displayName = this.listName = name;
        this.ip = ip;
        this.entity = new EntityPlayer(((CraftWorld) spawn.getWorld()).getHandle(), this);
        teleport(spawn);
    }

    @Override
    public EntityPlayer getHandle() { return (EntityPlayer) entity; }

    @Override
    public String getName() { return name; }

    @Override
    public CraftServer getServer() { return server; }

    @Override
    public void sendMessage(String message) { System.out.println("[" + name + "] " + ChatColor.stripColor(message)); }

    @Override
    public void sendMessage(String[] messages) { for (String m : messages) sendMessage(m); }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        if (location == null || sound == null) return;
        System.out.println("[" + name + "] (sound " + sound + " " + Math.round(volume * 100) / 100F + " " + Math.round(pitch * 100) / 100F + ")");
    }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) throw new IllegalArgumentException("Attempted to send a plugin message through the unregistered channel '" + channel + "'");
        // printable bytes as they are, others as \xNN
        StringBuilder text = new StringBuilder();
        for (byte b : message) text.append(b >= 0x20 && b < 0x7F ? String.valueOf((char) b) : String.format("\\x%02X", b & 0xFF));
        System.out.println("[" + name + "] (plugin message " + channel + ", " + message.length + " bytes: " + text + ")");
    }

    @Override
    public boolean isOnline() { return server.getPlayer(getUniqueId()) == this; }

    @Override
    public Player getPlayer() { return isOnline() ? this : null; }

    @Override
    public boolean hasPlayedBefore() { return true; }

    @Override
    public boolean isOp() { return server.isOp(getUniqueId()); }

    @Override
    public void setOp(boolean value) { server.setOp(getUniqueId(), value); }

    /** Nothing grants permissions here, so operators have them all and others none. */
    @Override
    public boolean hasPermission(String permission) { return isOp(); }

    @Override
    public boolean isPermissionSet(String permission) { return false; }

    @Override
    public String getDisplayName() { return displayName; }

    @Override
    public void setDisplayName(String name) { this.displayName = name == null ? this.name : name; }

    @Override
    public String getPlayerListName() { return listName; }

    @Override
    public void setPlayerListName(String name) { this.listName = name == null ? this.name : name; }

    @Override
    public InetSocketAddress getAddress() {
        try {
            return new InetSocketAddress(InetAddress.getByName(ip), 0);
        } catch (UnknownHostException e) {
            return InetSocketAddress.createUnresolved(ip, 0);
        }
    }

    /** Fires PlayerKickEvent; unless cancelled, tells the player and disconnects them (PlayerQuitEvent). */
    @Override
    public void kickPlayer(String message) {
        if (!isOnline()) return;
        PlayerKickEvent event = new PlayerKickEvent(this, message, ChatColor.YELLOW + name + " left the game");
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        System.out.println("[" + name + "] (kicked: " + ChatColor.stripColor(event.getReason()) + ")");
        server.disconnect(this, event.getLeaveMessage());
    }

    @Override
    public void chat(String msg) {
        if (msg.startsWith("/")) performCommand(msg.substring(1));
        else server.broadcastMessage("<" + displayName + "> " + msg);
    }

    @Override
    public boolean performCommand(String command) { return server.dispatchCommand(this, command); }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    @Override
    public ItemStack getItemInHand() { return inventory.getItemInHand(); }

    @Override
    public void setItemInHand(ItemStack item) { inventory.setItemInHand(item); }

    /** With nothing open this is the player's own inventory under a crafting grid. */
    @Override
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new CraftInventoryView(this, new CraftInventory(this, 5, "container.crafting"));
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new CraftInventoryView(this, inventory);
        inventory.getViewers().add(this);
        System.out.println("[" + name + "] (opened inventory \"" + ChatColor.stripColor(inventory.getTitle()) + "\")");
        return openView;
    }

    @Override
    public void closeInventory() {
        if (openView == null) return;
        openView.getTopInventory().getViewers().remove(this);
        openView = null;
        System.out.println("[" + name + "] (closed inventory)");
    }

    /** Would resend the inventory to the client. */
    @Override
    public void updateInventory() {}

    @Override
    public GameMode getGameMode() { return gameMode; }

    @Override
    public void setGameMode(GameMode mode) { this.gameMode = mode; }

    @Override
    public boolean addPotionEffect(PotionEffect effect) { return addPotionEffect(effect, false); }

    @Override
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        if (effects.containsKey(effect.getType()) && !force) return false;
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }

    @Override
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    @Override
    public double getHealth() { return health; }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) throw new IllegalArgumentException("Health must be between 0 and " + maxHealth);
        this.health = health;
    }

    @Override
    public double getMaxHealth() { return maxHealth; }

    @Override
    public void setMaxHealth(double amount) {
        if (amount <= 0) throw new IllegalArgumentException("Max health must be greater than 0");
        maxHealth = amount;
        health = Math.min(health, amount);
    }

    @Override
    public boolean isSneaking() { return sneaking; }

    @Override
    public void setSneaking(boolean sneak) { this.sneaking = sneak; }

    @Override
    public boolean isSprinting() { return sprinting; }

    @Override
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    @Override
    public float getExp() { return exp; }

    @Override
    public void setExp(float exp) { this.exp = exp; }

    @Override
    public int getLevel() { return level; }

    @Override
    public void setLevel(int level) { this.level = level; }

    @Override
    public int getFoodLevel() { return foodLevel; }

    @Override
    public void setFoodLevel(int value) { this.foodLevel = value; }

    @Override
    public float getSaturation() { return saturation; }

    @Override
    public void setSaturation(float value) { this.saturation = value; }

    @Override
    public float getExhaustion() { return exhaustion; }

    @Override
    public void setExhaustion(float value) { this.exhaustion = value; }

    @Override
    public boolean getAllowFlight() { return allowFlight; }

    @Override
    public void setAllowFlight(boolean flight) {
        if (!flight) flying = false;
        this.allowFlight = flight;
    }

    @Override
    public boolean isFlying() { return flying; }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        this.flying = value;
    }

    @Override
    public float getWalkSpeed() { return walkSpeed; }

    @Override
    public void setWalkSpeed(float value) {
        if (value < -1 || value > 1) throw new IllegalArgumentException(value + " is too high/low");
        this.walkSpeed = value;
    }

    @Override
    public float getFlySpeed() { return flySpeed; }

    @Override
    public void setFlySpeed(float value) {
        if (value < -1 || value > 1) throw new IllegalArgumentException(value + " is too high/low");
        this.flySpeed = value;
    }

    @Override
    public void hidePlayer(Player player) { hidden.add(player); }

    @Override
    public void showPlayer(Player player) { hidden.remove(player); }

    @Override
    public boolean canSee(Player player) { return !hidden.contains(player); }

    @Override
    public String toString() { return "CraftPlayer{name=" + name + '}'; }
}
