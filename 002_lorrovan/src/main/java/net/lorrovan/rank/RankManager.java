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

  private Map ranks;
  private Rank defaultRank, premiumRank, staffRank, donorRank;

  private RankManager() {
    ranks = new HashMap();
    defaultRank = premiumRank = staffRank = donorRank = null;
  }

  public static RankManager getInstance() {
    if (instance == null) {
      instance = new RankManager();
    }

    return instance;
  }

  public void addRank(Rank rank) {
    // Keyed by exact name, so adding a rank with the same name replaces the earlier one.
    ranks.put(rank.getName(), rank);
  }

  public Rank getRankByName(String name) {
    for (Object key : ranks.keySet()) {
      String str = (String) key;

      if (str.equalsIgnoreCase(name)) {
        return (Rank) ranks.get(key);
      }
    }

    return null;
  }

  public Rank getRankById(int id) {
    for (Object object : ranks.values()) {
      Rank rank = (Rank) object;

      // If ids repeat, whichever match the hash iteration reaches first is returned.
      if (rank.getId() == id) {
        return rank;
      }
    }
    
    return null;
  }
  
  public Rank getRankByLevel(int level) {
    for (Object object : ranks.values()) {
      Rank rank = (Rank) object;

      if (rank.getLevel() == level) {
        return rank;
      }
    }
    
    return null;
  }

  public void clearRanks() {
    // The four category ranks are left as they were until categorizeRanks runs again.
    ranks.clear();
  }
  
  /**
   * Call this after all ranks are added. The flags are checked with donor first, then staff, then
   * premium, so a rank with several flags lands in one category only.
   */
  public void categorizeRanks() {
    Queue defaultRanks = new PriorityQueue(), premiumRanks = new PriorityQueue(), staffRanks = new PriorityQueue(), donorRanks = new PriorityQueue();
    
    for(Object value : ranks.values()) {
      Rank rank = (Rank) value;
      if(rank.isDonor()) {
        donorRanks.add(rank);
      } else if(rank.isStaff()) {
        staffRanks.add(rank);
      } else if (rank.isPremium()) {
        premiumRanks.add(rank);
      } else {
        defaultRanks.add(rank);
      }
    }
    
    // Each category takes its lowest-level rank, or null when no rank falls in that category.
    defaultRank = (Rank) defaultRanks.poll();
    premiumRank = (Rank) premiumRanks.poll();
    staffRank = (Rank) staffRanks.poll();
    donorRank = (Rank) donorRanks.poll();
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

  public Rank getDonorRank() {
    return donorRank;
  }
}
