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
  private PlayerBalance balance;
  private MuteHistory profile;
  
  private int playtime;
  private long loginTime;
  
  private Timestamp joinTime;
  private Timestamp lastSeen;
  
  private boolean visible, loaded;
  private String previousName, currentIp;
  private List<String> ipAddresses;
  
  public CorePlayer(UUID uuid, String username) {
    this.uuid = uuid;
    this.username = username;
    
    this.visible = true;
    this.stats = new PlayerStats();
    this.balance = new PlayerBalance();
    this.previousName = "";
    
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
  
  /**
   * @return the player UUID
   */
  public UUID getUniqueId() {
    return uuid;
  }
  
  /**
   * Sets the player UUID
   * @param uniqueId
   */
  public void setUniqueId(UUID uniqueId) {
    this.uuid = uniqueId;
  }

  /**
   * @return the player username
   */
  public String getUsername() {
    return username;
  }

  /**
   * Sets the player username
   */
  public void setUsername(String username) {
    this.username = username;
  }
  
  /**
   * @return the player username
   */
  public String getName() {
    return username;
  }
  
  /**
   * Sets the player rank, updates the tabname
   * @param rank
   */
  public void setRank(Rank rank) {
    this.rank = rank;
    // The rank must be non-null, because its coin modifier becomes the base coin multiplier. For
    // example, a rank with a coin modifier of 1.5 gives a base boost of 1.5.
    stats.setBaseBoost(rank.getCoinModifier());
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
  
  /**
   * @return whether or not the player has infractions
   */
  public boolean hasInfractions() {
    // True once a history object exists, even an empty one. Calling getInfractions creates
    // one, so after that this always returns true.
    return profile != null;
  }

  /**
   * @return this player's mute/ban history
   */
  public MuteHistory getInfractions() {
    // Created lazily with the username current at the first call.
    if(profile == null) {
      profile = new MuteHistory(username);
    }
    return profile;
  }

  /**
   * Sets this player's mute/ban history
   * @param infractionHistory
   */
  public void setInfractions(MuteHistory infractionHistory) {
    this.profile = infractionHistory;
  }
  
  /**
   * @return whether or not the player's SQL data has been loaded
   */
  public boolean isLoaded() {
    return loaded;
  }
  
  /**
   * Set's whether the player's SQL data has been loaded
   * @param loaded
   */
  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  /**
   * @return this players current address
   */
  public String getCurrentIP() {
    return currentIp;
  }

  /**
   * Sets this player's current address
   * @param currentIP
   */
  public void setCurrentIP(String currentIP) {
    this.currentIp = currentIP;
  }

  /**
   * @return all IP addresses logged on this users profile
   */
  public List<String> getIpAddresses() {
    return ipAddresses;
  }

  /**
   * Sets all of the IP addresses logged on this users profile
   * @param ipList
   */
  public void setIpAddresses(List<String> ipList) {
    this.ipAddresses = ipList;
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
   * @return cached seconds this player has played
   */
  public int getPlayedSeconds() {
    return playtime;
  }
  
  /**
   * Sets the total seconds this player has played (cached)
   * @param secs
   */
  public void setPlayedSeconds(int secs) {
    this.playtime = secs;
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
    // milliseconds, and the long multiplier keeps the int from overflowing. For example, 3,725
    // gives "1 hours 2 minutes 5 seconds 0 ms".
    long millis = playtime * 1000L;
    int days, hours, minutes;
    StringBuffer str = new StringBuffer("");

    // Each unit appears only when the remainder is strictly greater than one of that unit.
    if (millis > (1000 * 60 * 60 * 24)) { // millis / ms / sec / min / hrs
      days = (int) (millis / (1000 * 60 * 60 * 24));
      millis %= (1000 * 60 * 60 * 24);

      str.append(days).append(" days ");
    }

    if (millis > (1000 * 60 * 60)) { // millis / ms / sec / min
      hours = (int) (millis / (1000 * 60 * 60));
      millis %= (1000 * 60 * 60);

      str.append(hours).append(" hours ");
    }

    if (millis > (1000 * 60)) { // millis / ms / sec
      minutes = (int) (millis / (1000 * 60));
      millis %= (1000 * 60);

      str.append(minutes).append(" minutes ");
    }

    if (millis > (1000)) { // millis / ms
      str.append(millis / 1000).append(" seconds ");
      millis %= 1000;
    }

    str.append(millis + " ms");

    return str.toString();
  }

  /**
   * @return sum of this player's cached seconds and current session
   */
  public int getTotalPlayedSeconds() {
    long curr = System.currentTimeMillis();
    long diff = curr - loginTime; //in millis
    // Truncated to whole seconds: 2,999 ms counts as 2.
    int sessionSeconds = (int) (diff / 1000);
    
    // For example, 3,600 cached seconds plus a 90 s session gives 3,690.
    return this.playtime + sessionSeconds;
  }
  
  public int getSessionSeconds() {
    long curr = System.currentTimeMillis();
    long diff = curr - loginTime; //in millis
    return (int) (diff / 1000);
  }

  /**
   * @return seconds played correctly formatted as str.
   */
  public String getFormattedPlaytime() {
    // Uses only the cached playedSeconds; the running session is not included. For example,
    // 90,062 s gives "1 days 1 hours 1 minutes 2 seconds 0 ms".
    long ms = playtime * 1000L;

    StringBuffer text = new StringBuffer("");
    if (ms > 86400000) {
      text.append(ms / 86400000).append(" days ");
      ms %= 86400000;
    }
    if (ms > 3600000) {
      text.append(ms / 3600000).append(" hours ");
      ms %= 3600000;
    }
    if (ms > 60000) {
      text.append(ms / 60000).append(" minutes ");
      ms %= 60000;
    }
    if (ms > 1000) {
      text.append(ms / 1000).append(" seconds ");
      ms %= 1000;
    }
    text.append(ms + " ms");

    return text.toString();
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

  /**
   * @return SQL timestamp of when this player first joined
   */
  public Timestamp getJoinDate() {
    return joinTime;
  }
  
  /**
   * Sets the date in SQL timestamp format of when this player first joined
   * @param joinDate
   */
  public void setJoinDate(Timestamp joinDate) {
    // A null value keeps the current date, which is the construction time unless it was set
    // before.
    if(joinDate == null) {
      return;
    }
    this.joinTime = joinDate;
  }

  public Timestamp getLastSeen() {
    return lastSeen;
  }

  public void setLastSeen(Timestamp lastSeen) {
    this.lastSeen = lastSeen;
  }
  
  public Timestamp getLastLogin() {
    return lastSeen;
  }

  public void setLastLogin(Timestamp lastLogin) {
    this.lastSeen = lastLogin;
  }

  /**
   * @return the name of the player this player last messaged with
   */
  public String getPreviousName() {
    return previousName;
  }
  
  /**
   * Sets the name of the player this player last messaged with
   * @param username
   */
  public void setPreviousName(String username) {
    this.previousName = username;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }
  
  /**
   * @return whether or not this player can be kicked
   */
  public boolean isKickable() {
    return visible;
  }
  
  /**
   * Sets whether or not this player can be kicked
   * @param beKicked
   */
  public void setKickable(boolean beKicked) {
    this.visible = beKicked;
  }
  
  /**
   * @return this player's rank
   */
  public Rank getRank() {
    return rank;
  }
  
  public PlayerStats getStats() {
    return stats;
  }

  /**
   * @return this player's balance and modifiers
   */
  public PlayerBalance getBalance() {
    return balance;
  }
  
  /**
   * Updates the players tabname to include their prefix/rank tag
   */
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
        + getStats().getCoins() + " Coins & " + getStats().getTokens() + " Tokens");
    player.sendMessage(ChatColor.WHITE + "Bonuses" + subSep + "x"
        + getStats().getBaseBoost() + " Coin Modifier" + dBooster);
    
    // Subclass lines appear after the built-in lines and before the closing banner.
    appendStatistics(player);
    
    player.sendMessage(" ");
    player.sendMessage(ChatColor.YELLOW + "-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
  }
  
  /**
   * Send information about the player's account.
   * Modules should override methods to display additional info.
   * @param player
   */
  public final void sendStatistics(Player player) {
    // Final so the borders and the rank, balance and bonus lines keep their layout. Subclass
    // lines from appendStatistics print between the bonus line and the closing border. A rank
    // must already be set.
    String separator = " » ";
    String formattedSeparator = ChatColor.YELLOW + separator + ChatColor.GRAY;
    
    String staff = "";
    if(getRank().isStaff()) {
      staff = ChatColor.GRAY + " (STAFF)";
    }
    
    String premium = "";
    if(getRank().isPremium()) {
      premium = ChatColor.GRAY + " (PREMIUM)";
    }
    
    String booster = "";
    if(getBalance().getBoosterModifier() > 0) {
      // The cast drops the fraction, so a 1.5 booster shows as x1.
      booster = " & x" + (int) getBalance().getBoosterModifier() + " Coin Booster";
    }
    
    String rank = getRank().getName();
    
    player.sendMessage(ChatColor.YELLOW + "-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
    player.sendMessage(" ");
    player.sendMessage(getRank().getColor() + "" + ChatColor.UNDERLINE + getName() + "'s Statistics ");
    player.sendMessage(" ");
    player.sendMessage(ChatColor.WHITE + "Rank" + ChatColor.YELLOW + separator + getRank().getColor() + ChatColor.ITALIC + rank + premium + staff);
    player.sendMessage(ChatColor.WHITE + "Balance" + formattedSeparator + getBalance().getCoins() + " Coins & " + getBalance().getTokens() + " Tokens");
    // Printed as a double, for example x1.0 or x1.5.
    player.sendMessage(ChatColor.WHITE + "Bonuses" + formattedSeparator + "x" + getBalance().getPremiumModifier() + " Coin Modifier" + booster);
    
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
