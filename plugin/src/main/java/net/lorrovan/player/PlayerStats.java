/*
 * Keeps one player's counters (coins, tokens, wagers, xp, boost tokens) and three boost values
 * whose sum, from getTotalMultiplier, scales xp in addXp and multiplied booster entries in
 * getBoosterTotal. Booster coins are stored per owner as CoinEntry records and only become a total
 * when getBoosterTotal is called, so the multiplier in force at that moment applies, not the one
 * from when the entry was added.
 */
package net.lorrovan.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores all in-game player statistics!
 */
public class PlayerStats {

  private int coins, tokens, timesWagered, xp, boostTokens;
  /**
   * All three boosts are added together by getTotalMultiplier. baseBoost is normally set from the
   * rank's coin modifier.
   */
  private double baseBoost, eventBoost, rankBoost;
  /**
   * Maps an owner name to that owner's entries in insertion order; an owner with several boosters
   * gets several entries in one list.
   */
  private Map<String, List<CoinEntry>> boosters;

  public PlayerStats() {
    coins = tokens = timesWagered = xp = boostTokens = 0;
    eventBoost = rankBoost = 0;
    boosters = new HashMap<>();
  }

  public int getCoins() {
    return coins;
  }

  public void setCoins(int coins) {
    this.coins = coins;
  }

  /**
   * A repeated owner appends to the existing list rather than replacing it.
   */
  public void addBooster(String owner, int coins, boolean isMultiplied) {
    CoinEntry entry = new CoinEntry(owner, coins, isMultiplied);

    if (boosters.containsKey(owner)) {
      boosters.get(owner).add(entry);
    } else {
      List<CoinEntry> list = new ArrayList<>();
      list.add(entry);

      boosters.put(owner, list);
    }
  }

  public Map<String, List<CoinEntry>> getBoosters() {
    return boosters;
  }

  public int getBoosterTotal() {
    int total = 0;

    for (String key : boosters.keySet()) {
      List<CoinEntry> list = boosters.get(key);

      for (CoinEntry entry : list) {

        int coins = entry.getCoins();
        if (entry.isMultiplied()) {
          // The cast truncates toward zero: 15 coins at a total multiplier of 1.5 count as 22, and
          // 100 coins at 2.0 (base 1.5 plus event 0.5) count as 200.
          coins = (int) (entry.getCoins() * getTotalMultiplier());
        }

        total += coins;
      }
    }

    return total;
  }

  public void addCoins(int coins) {
    this.coins += coins;
  }

  public int getTokens() {
    return tokens;
  }

  public void setTokens(int tokens) {
    this.tokens = tokens;
  }

  public void addTokens(int tokens) {
    this.tokens += tokens;
  }

  public int getTimesWagered() {
    return timesWagered;
  }

  public void setTimesWagered(int timesWagered) {
    this.timesWagered = timesWagered;
  }

  public void addTimesWagered(int timesWagered) {
    this.timesWagered += timesWagered;
  }
  
  public int getXp() {
    return xp;
  }

  public void setXp(int xp) {
    this.xp = xp;
  }

  public void addXp(int xp, boolean isMultiplied) {
    int add = xp;

    if (isMultiplied) {
      // Truncates the same way as getBoosterTotal; with every boost at zero, the multiplied xp
      // added is 0.
      add = (int) (getTotalMultiplier() * xp);
    }

    this.xp += add;
  }

  public int getBoostTokens() {
    return boostTokens;
  }

  public void setBoostTokens(int boostTokens) {
    this.boostTokens = boostTokens;
  }

  public void addBoostTokens(int tokens) {
    this.boostTokens += tokens;
  }

  public double getBaseBoost() {
    return baseBoost;
  }

  public void setBaseBoost(double baseBoost) {
    this.baseBoost = baseBoost;
  }

  public double getEventBoost() {
    return eventBoost;
  }

  public void setEventBoost(double eventBoost) {
    this.eventBoost = eventBoost;
  }

  public double getRankBoost() {
    return rankBoost;
  }

  public void setRankBoost(double rankBoost) {
    this.rankBoost = rankBoost;
  }

  public double getTotalMultiplier() {
    return baseBoost + rankBoost + eventBoost;
  }
}
