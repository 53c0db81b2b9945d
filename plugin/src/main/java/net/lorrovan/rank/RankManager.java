/*
 * Holds one shared set of ranks keyed by name and, after categorizeRanks, the lowest-level rank of
 * each of four categories. Lookups by name ignore case, while lookups by id or level scan all
 * ranks. The category fields stay null until categorizeRanks runs and are not reset by clearRanks.
 */
package net.lorrovan.rank;

import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Stores host plugin rank data.
 */
public class RankManager {

  private static RankManager instance;

  private Map<String, Rank> ranks;
  private Rank defaultRank, premiumRank, staffRank, adminRank;

  private RankManager() {
    ranks = new HashMap<>();
    defaultRank = premiumRank = staffRank = adminRank = null;
  }

  public static RankManager getInstance() {
    if (instance == null) {
      instance = new RankManager();
    }

    return instance;
  }

  public void addRank(Rank rank) {
    // A rank with an existing exact name replaces the earlier one; names that differ only in case
    // are kept as separate keys.
    ranks.put(rank.getName(), rank);
  }

  public Rank getRankByName(String name) {
    // If two keys differ only by case, the one the HashMap yields first is returned.
    for (String key : ranks.keySet()) {
      if (key.equalsIgnoreCase(name)) {
        return ranks.get(key);
      }
    }

    return null;
  }

  public Rank getRankById(int id) {
    for (Rank rank : ranks.values()) {
      if (rank.getId() == id) {
        return rank;
      }
    }
    
    return null;
  }
  
  public Rank getRankByLevel(int level) {
    for (Rank rank : ranks.values()) {
      if (rank.getLevel() == level) {
        return rank;
      }
    }
    
    return null;
  }

  public void clearRanks() {
    ranks.clear();
  }
  
  /**
   * Call this after all ranks are added. The flags are checked with admin first, then staff, then
   * premium, so a rank with several flags lands in one category only.
   */
  public void categorizeRanks() {
    Queue<Rank> defaultRanks = new PriorityQueue<>(), premiumRanks = new PriorityQueue<>(), staffRanks = new PriorityQueue<>(), adminRanks = new PriorityQueue<>();
    
    for(Rank rank : ranks.values()) {
      if(rank.isAdmin()) {
        adminRanks.add(rank);
      } else if(rank.isStaff()) {
        staffRanks.add(rank);
      } else if (rank.isPremium()) {
        premiumRanks.add(rank);
      } else {
        defaultRanks.add(rank);
      }
    }
    
    // Rank's ascending order makes poll return the lowest level, so premium ranks at levels 10 and
    // 20 give level 10; an empty category gives null.
    defaultRank = defaultRanks.poll();
    premiumRank = premiumRanks.poll();
    staffRank = staffRanks.poll();
    adminRank = adminRanks.poll();
  }

  public Rank getDefaultRank() {
    return defaultRank;
  }

  public Rank getPremiumRank() {
    return premiumRank;
  }

  public Rank getStaffRank() {
    return staffRank;
  }

  public Rank getAdminRank() {
    return adminRank;
  }
}
