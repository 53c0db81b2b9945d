package net.lorrovan.player;

/**
 * Coins one owner added to a player's stats; a multiplied entry is worth its coins times the
 * player's multiplier.
 */
public class CoinEntry {

  private final String owner;
  private final int coins;
  private final boolean multiplied;

  public CoinEntry(String owner, int coins, boolean multiplied) {
    this.owner = owner;
    this.coins = coins;
    this.multiplied = multiplied;
  }

  public String getOwner() {
    return owner;
  }

  public int getCoins() {
    return coins;
  }

  public boolean isMultiplied() {
    return multiplied;
  }

  /**
   * True for income, a positive amount.
   */
  public boolean isApplicable() {
    return coins > 0;
  }
}
