package net.lorrovan.player;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import net.lorrovan.infraction.MuteHistory;
import net.lorrovan.rank.Rank;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Base record for one player; subclasses add their own lines to the statistics view through
 * appendStatistics. Fields not set here stay null or zero until their setters are called.
 */
public abstract class CorePlayer {
	
	private UUID uniqueId; //Player's current UUID
	private String username; //Player's current username
	
	protected Rank rank; //Current server rank of the player
	private PlayerBalance balance;
	private MuteHistory infractions;
	
	private int playedSeconds; //Cached total amount of seconds the player has played
	private long sessionStart; //UTC timestamp of when the player joined the server
	private Timestamp joinDate; //SQL timestamp of when the player first joined the server
	private Timestamp lastLogin; //Timestamp of last sign in
	
	private boolean kickable; //Whether or not this player (module) can be kicked
	private boolean loaded; //Whether or not the player's SQL data has been loaded (async)
	
	private String previousName; //Previous username if the player has changed it
	private String currentIP; //Current address of the player
	private List<String> ipAddresses; //List of historical IPs logged
	
	/**
	 * The session clock and a provisional join date both start at construction, so session
	 * playtime counts from object creation and joinDate is "now" until a stored value replaces it.
	 */
	public CorePlayer(UUID uniqueId, String username) {
		this.uniqueId = uniqueId;
		this.username = username;
		this.kickable = true;
		
		this.balance = new PlayerBalance();
		// Empty rather than null, so it can be compared or printed without a null check.
		this.previousName = "";
		
		this.sessionStart = System.currentTimeMillis();
		this.joinDate = new Timestamp(Calendar.getInstance().getTime().getTime());
	}
	
	/**
	 * @return the player UUID
	 */
	public UUID getUniqueId() {
		return uniqueId;
	}
	
	/**
	 * Sets the player UUID
	 * @param uniqueId
	 */
	public void setUniqueId(UUID uniqueId) {
		this.uniqueId = uniqueId;
	}
	
	/**
	 * @return the player username
	 */
	public String getUsername() {
		return username;
	}
	
	/**
	 * Sets the player username
	 * @param name
	 */
	public void setUsername(String name) {
		this.username = name;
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
		// The rank must not be null. The premium modifier follows the rank, so getTotalModifier
		// stays in step with it.
		this.balance.setPremiumModifier(rank.getCoinModifier());
		
		// Does nothing while the player is not online.
		updatePlayerListName();
	}
	
	/**
	 * @return whether or not the player has infractions
	 */
	public boolean hasInfractions() {
		// True once a history object exists, even an empty one. Calling getInfractions creates
		// one, so after that this always returns true.
		return infractions != null;
	}

	/**
	 * @return this player's mute/ban history
	 */
	public MuteHistory getInfractions() {
		// Created lazily with the username current at the first call.
		if(infractions == null) {
			infractions = new MuteHistory(username);
		}
		return infractions;
	}

	/**
	 * Sets this player's mute/ban history
	 * @param infractionHistory
	 */
	public void setInfractions(MuteHistory infractionHistory) {
		this.infractions = infractionHistory;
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
		return currentIP;
	}

	/**
	 * Sets this player's current address
	 * @param currentIP
	 */
	public void setCurrentIP(String currentIP) {
		this.currentIP = currentIP;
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
	 * @return cached seconds this player has played
	 */
	public int getPlayedSeconds() {
		return playedSeconds;
	}
	
	/**
	 * Sets the total seconds this player has played (cached)
	 * @param secs
	 */
	public void setPlayedSeconds(int secs) {
		this.playedSeconds = secs;
	}

	/**
	 * @return sum of this player's cached seconds and current session
	 */
	public int getTotalPlayedSeconds() {
		long curr = System.currentTimeMillis();
		long diff = curr - sessionStart; //in millis
		// Truncated to whole seconds: 2,999 ms counts as 2.
		int sessionSeconds = (int) (diff / 1000);
		
		// For example, 3,600 cached seconds plus a 90 s session gives 3,690.
		return this.playedSeconds + sessionSeconds;
	}
	
	public int getSessionSeconds() {
		long curr = System.currentTimeMillis();
		long diff = curr - sessionStart; //in millis
		return (int) (diff / 1000);
	}

	/**
	 * @return seconds played correctly formatted as str.
	 */
	public String getFormattedPlaytime() {
		// Uses only the cached playedSeconds; the running session is not included. For example,
		// 90,062 s gives "1 days 1 hours 1 minutes 2 seconds 0 ms".
		long ms = playedSeconds * 1000L;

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

	/**
	 * @return SQL timestamp of when this player first joined
	 */
	public Timestamp getJoinDate() {
		return joinDate;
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
		this.joinDate = joinDate;
	}
	
	public Timestamp getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(Timestamp lastLogin) {
		this.lastLogin = lastLogin;
	}

	/**
	 * @return the previous name of this player
	 */
	public String getPreviousName() {
		return previousName;
	}
	
	/**
	 * Sets the previous player username
	 * @param username
	 */
	public void setPreviousName(String username) {
		this.previousName = username;
	}
	
	/**
	 * @return whether or not this player can be kicked
	 */
	public boolean isKickable() {
		return kickable;
	}
	
	/**
	 * Sets whether or not this player can be kicked
	 * @param beKicked
	 */
	public void setKickable(boolean beKicked) {
		this.kickable = beKicked;
	}
	
	/**
	 * @return this player's rank
	 */
	public Rank getRank() {
		return rank;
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
		Player player = Bukkit.getPlayer(getUniqueId());
		
		if(player == null) {
			return;
		}
		
		String playerName = player.getDisplayName();
		
		// Long display names are shortened before the rank color is prefixed.
		if (playerName.length() > 14) {
			playerName = playerName.substring(0, 13);
		}
		
		// rank is non-null here because setRank assigns it before calling this.
		player.setPlayerListName(rank.getColor() + playerName);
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
	 * Appends player statistics to the stat list in {@link #sendStatistics(Player)}.
	 * {@link Player#sendMessage(String)} should be used when appending information.<br>
	 * Overriding this method is optional.
	 * 
	 * @param player
	 */
	protected void appendStatistics(Player player) {
		
	}

	@Override
	public String toString() {
		return "CorePlayer [uuid=" + uniqueId + ", username=" + username + ", rank=" + rank + "]";
	}
	
}
