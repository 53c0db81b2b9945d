package net.lorrovan.rank;

import org.bukkit.ChatColor;

/**
 * Natural order is ascending priority, so a PriorityQueue of ranks yields the lowest priority
 * first.
 */
public class Rank implements Comparable<Rank> {

  private int id, level, voteModifier;
  private String name;

  private String chatFormat;
  private double coinModifier;
  private ChatColor color;
  private boolean premium, staff, admin;

  public Rank(int id, String name, int level, double coinModifier, int voteModifier, ChatColor color,
      boolean premium, boolean staff, boolean admin) {
    this.id = id;
    this.name = name;
    this.level = level;
    this.coinModifier = coinModifier;
    this.voteModifier = voteModifier;
    this.color = color;
    this.premium = premium;
    this.staff = staff;
    this.admin = admin;

    // Format argument 1 precedes the separator and argument 2 follows it. Staff ranks get a white
    // separator; all others get a gray one.
    chatFormat = staff ? "%1$s " + ChatColor.WHITE + "" + "\u00bb %2$s" : "%1$s " + ChatColor.GRAY + "\u00bb %2$s";
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public int getLevel() {
    return level;
  }

  public int getPriority() {
    return level;
  }

  public int getVoteModifier() {
    return voteModifier;
  }

  public double getCoinModifier() {
    return coinModifier;
  }

  public ChatColor getColor() {
    return color;
  }

  public String getChatFormat() {
    return chatFormat;
  }

  public String getFormat() {
    return chatFormat;
  }

  public boolean isPremium() {
    return premium;
  }

  public boolean isStaff() {
    return staff;
  }

  public boolean isAdmin() {
    return admin;
  }

  /**
   * Ranks are ordered by level alone; id, name and flags are not considered.
   */
  public boolean isHigherThan(Rank rank) {
    return level > rank.getLevel();
  }

  public boolean isAtLeast(Rank rank) {
    return level >= rank.getLevel();
  }

  /**
   * Ascending level order makes a PriorityQueue yield the lowest level first.
   */
  @Override
  public int compareTo(Rank rank) {
    return compareLevel(rank);
  }
  
  /**
   * Different ranks with equal levels compare as 0.
   */
  public int compareLevel(Rank rank) {
    if (level > rank.level) {
        return 1;
    } else if (level < rank.level) {
        return -1;
    }
    return 0;
  }
  
  /**
   * Compares whether this Rank holds priority over the given rank
   * @param other
   * @return -1 if other is higher, 0 if equivalent, or 1 if this priority is higher
   */
  public int comparePriority(Rank other) {
    // A higher priority number ranks higher. Equal priorities compare as 0 even for different
    // ranks.
    if (this.level > other.level)
      return 1;
    else if (this.level < other.level)
      return -1;
    
    return 0;

  }
}
