package net.lorrovan.player;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import net.lorrovan.commons.punishment.MuteHistory;
import net.lorrovan.rank.Rank;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Represents an player in game.
 */
public abstract class CorePlayer {

  private UUID uuid;
  private String username;
  
  protected Rank rank;
  private PlayerStats stats;
  private MuteHistory profile;
  
  private int playtime;
  private long loginTime;
  
  private Timestamp joinTime;
  private Timestamp lastSeen;
  
  private boolean visible, afk;
  private String notes, nickname;
  private List friends;
  
  public CorePlayer(UUID uuid, String username) {
    this.uuid = uuid;
    this.username = username;
    
    this.visible = true;
    this.stats = new PlayerStats();
    this.notes = "";
    
    // Session time is measured from construction, so an instance should be created when the
    // session starts.
    loginTime = System.currentTimeMillis();
    // The join time defaults to construction time. setJoinTime replaces it only with a non-null
    // value.
    joinTime = new Timestamp(Calendar.getInstance().getTime().getTime());
  }
  
  public UUID getUuid() {
    return uuid;
  }

  public void setUuid(UUID uuid) {
    this.uuid = uuid;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }
  
  public String getName() {
    return username;
  }
  
  public void setRank(Rank rank) {
    this.rank = rank;
    // The rank must be non-null, because its price becomes the base coin multiplier. For example,
    // a rank priced 1.5 gives a base boost of 1.5.
    stats.setBaseBoost(rank.getPrice());
    // This runs after the rank field is assigned, because the list name takes its colour from the
    // new rank.
    updatePlayerListName();
  }
  
  public boolean hasProfile() {
    return profile != null;
  }
  
  /**
   * Creates a MuteHistory keyed on the current username on first access. Use hasProfile to check
   * without creating one.
   */
  public MuteHistory getProfile() {
    if (profile == null) {
      profile = new MuteHistory(username);
    }
    return profile;
  }
  
  public void setProfile(MuteHistory profile) {
    this.profile = profile;
  }
  
  public boolean isAfk() {
    return afk;
  }

  public void setAfk(boolean afk) {
    this.afk = afk;
  }

  public String getNickname() {
    return nickname;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }
  
  public List getFriends() {
    return friends;
  }
  
  public void setFriends(List friends) {
    this.friends = friends;
  }
  
  /**
   * @return player's playtime in seconds.
   */
  public int getPlaytime() {
    return playtime;
  }

  public void setPlaytime(int playtime) {
    this.playtime = playtime;
  }

  /**
   * @return session playtime + pulled playtime
   */
  public int getTotalPlaytime() {
    // Truncates to whole seconds, so 2,500 ms since login adds 2 to the stored playtime.
    int time = (int) ((System.currentTimeMillis() - loginTime) / 1000L);

    return playtime + time;
  }
  
  /**
   * @return currentSession playtime in seconds.
   */
  public int getSessionPlaytime() {
    return (int) ((System.currentTimeMillis() - loginTime) / 1000L);
  }
  
  /**
   * @return A string representation of the users playtime.
   */
  public String formatPlaytime() {
    // Formats only the stored playtime, not the current session. The value is converted to
    // milliseconds despite the variable name, and the long multiplier keeps the int from
    // overflowing. For example, 3,725 gives "1 hours 2 minutes 5 seconds 0 ms".
    long seconds = playtime * 1000L;
    int days, hours, minutes;
    StringBuffer str = new StringBuffer("");

    // Each unit appears only when the remainder is strictly greater than one of that unit.
    if (seconds > (1000 * 60 * 60 * 24)) { // seconds / ms / sec / min / hrs
      days = (int) (seconds / (1000 * 60 * 60 * 24));
      seconds %= (1000 * 60 * 60 * 24);

      str.append(days).append(" days ");
    }

    if (seconds > (1000 * 60 * 60)) { // seconds / ms / sec / min
      hours = (int) (seconds / (1000 * 60 * 60));
      seconds %= (1000 * 60 * 60);

      str.append(hours).append(" hours ");
    }

    if (seconds > (1000 * 60)) { // seconds / ms / sec
      minutes = (int) (seconds / (1000 * 60));
      seconds %= (1000 * 60);

      str.append(minutes).append(" minutes ");
    }

    if (seconds > (1000)) { // seconds / ms
      str.append(seconds / 1000).append(" seconds ");
      seconds %= 1000;
    }

    str.append(seconds + " ms");

    return str.toString();
  }

  public Timestamp getJoinTime() {
    return joinTime;
  }

  public void setJoinTime(Timestamp joinTime) {
    // A null join time is ignored, so the earlier value is kept.
    if (joinTime != null) {
      this.joinTime = joinTime;
    }
  }

  public Timestamp getLastSeen() {
    return lastSeen;
  }

  public void setLastSeen(Timestamp lastSeen) {
    this.lastSeen = lastSeen;
  }

  public String getNotes() {
    return notes;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }
  
  public Rank getRank() {
    return rank;
  }
  
  public PlayerStats getStats() {
    return stats;
  }
  
  private void updatePlayerListName() {
    Player player = Bukkit.getPlayer(getUuid());
    // Nothing is changed for a player who is not online.
    if (player == null) {
      return;
    }

    // Adjust player name length.
    String name = player.getDisplayName();
    // Names longer than 14 characters are cut to their first 13 before the rank colour is
    // prepended.
    if (name.length() > 14) {
      name = name.substring(0, 13);
    }

    player.setPlayerListName(rank.getColor() + name);
  }
  
  /**
   * Sends stats to player.
   * 
   * @param player Player to send stats too.
   */
  public final void showStatistics(Player player) {
    String sep = " \u00bb ";
    String subSep = ChatColor.YELLOW + sep + ChatColor.GRAY;
    
    // Determines player rank
    String dStaff = "";
    // getRank() must be set before this is called, since every line below reads it.
    if (getRank().isStaff()) {
      dStaff = ChatColor.GRAY + " (STAFF)";
    }
    
    String dPremium = "";
    if (getRank().isPremium()) {
      dPremium = ChatColor.GRAY + " (PREMIUM)";
    }
    
    String dBooster = "";
    if (getStats().getEventBoost() > 0) {
      // The event boost is shown truncated, so 1.5 displays as "x1".
      dBooster = " & x" + (int) getStats().getEventBoost() + " Coin Booster";
    }
    
    
    //Variables with be sent to the player
    String dRank = getRank().getName();
    
    player.sendMessage(ChatColor.YELLOW + "-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
    player.sendMessage(" ");
    player.sendMessage(getRank().getColor() + "" + ChatColor.UNDERLINE
        + getName() + "'s Statistics ");
    player.sendMessage(" ");
    player.sendMessage(ChatColor.WHITE + "Rank" + ChatColor.YELLOW
        + sep + getRank().getColor()
        + ChatColor.ITALIC + dRank + dPremium + dStaff);
    player.sendMessage(ChatColor.WHITE + "Balance" + subSep
        + getStats().getPrestige() + " Coins & " + getStats().getCoins() + " Tokens");
    player.sendMessage(ChatColor.WHITE + "Bonuses" + subSep + "x"
        + getStats().getBaseBoost() + " Coin Modifier" + dBooster);
    
    // Subclass lines appear after the built-in lines and before the closing banner.
    appendStatistics(player);
    
    player.sendMessage(" ");
    player.sendMessage(ChatColor.YELLOW + "-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
  }
  
  /**
   * Called when the statics are shown. So additional stats
   * can be appended to the message.
   * 
   * @param player Player to be sent too.
   */
  protected void appendStatistics(Player player) {
    // Intentionally blank for super.showStatistics()
  }

  @Override
  public String toString() {
    return "CorePlayer [uuid=" + uuid + ", username=" + username + ", rank=" + rank + "]";
  }
}
