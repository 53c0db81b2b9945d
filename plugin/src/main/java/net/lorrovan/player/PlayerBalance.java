package net.lorrovan.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Coin, token and wager counters for one player plus three coin modifiers. The counters are plain
 * ints with no bounds, so the add methods also accept negative amounts.
 */
public class PlayerBalance {
	
	private int coins, tokens, timesWagered, coinsWon, coinsLost;
	
	private double premiumModifier;
	private double boosterModifier;
	private double serverModifier;
	
	/**
	 * Transactions are grouped by reason, and each list keeps insertion order.
	 */
	private Map<String, List<CoinTransaction>> transactions;
	
	public PlayerBalance() {
		this.coins = 0;
		this.tokens = 0;
		this.timesWagered = 0;
		this.coinsWon = 0;
		this.coinsLost = 0;

		this.boosterModifier = 0;
		this.serverModifier = 0;
		
		this.transactions = new HashMap<String, List<CoinTransaction>>();
	}
	
	/**
	 * @return current amount of coins
	 */
	public int getCoins() {
		return coins;
	}
	
	/**
	 * Sets current coin amount
	 * @param coins
	 */
	public void setCoins(int coins) {
		this.coins = coins;
	}
	
	/**
	 * Appends a transaction to the transaction log
	 * @param reason
	 * @param amount
	 * @param modified
	 */
	public void addTransaction(String reason, int amount, boolean modified) {
		CoinTransaction transaction = new CoinTransaction(reason, amount, modified);
		// A repeated reason appends to its existing list rather than replacing it.
		if(transactions.containsKey(reason)) {
			List<CoinTransaction> transactionList = transactions.get(reason);
			transactionList.add(transaction);
		}
		else {
			List<CoinTransaction> transactionList = new ArrayList<CoinTransaction>(); 
			transactionList.add(transaction);
			
			transactions.put(reason, transactionList);
		}
	}
	
	/**
	 * @return a map coin transactions ran on this account
	 * indexed by type.
	 */
	public Map<String, List<CoinTransaction>> getTransactions() {
		// The live map is returned, so changes made through it change this balance.
		return transactions;
	}
	
	/**
	 * Computes and returns the total amount of coins that this
	 * player should have based off of an accumulative list of
	 * their transactions
	 * 
	 * @return the total amount of coins ever gained/lost
	 */
	public int getTotalCoins() {
		int total = 0;
		
		for(String type : transactions.keySet()) {
			List<CoinTransaction> trans = transactions.get(type);
			
			for(CoinTransaction transaction : trans) {
				int coinAmount = transaction.getAmount();
				
				if (transaction.isModified()) {
					// Applies the modifier in effect now, not the one in effect when the
					// transaction was added. It truncates per transaction: 3 coins at 1.5 give 4,
					// and -3 gives -4.
					coinAmount = (int) (transaction.getAmount() * getTotalModifier());
				}
				
				total += coinAmount;
			}
		}
		
		return total;
	}
	
	/**
	 * @return current amount of current tokens
	 */
	public int getTokens() {
		return tokens;
	}
	
	/**
	 * Sets the amount of tokens
	 * @param tokens
	 */
	public void setTokens(int tokens) {
		this.tokens = tokens;
	}
	
	/**
	 * Adds to the amount of tokens
	 * @param amt
	 */
	public void addTokens(int amt) {
		this.tokens += amt;
	}
	
	/**
	 * @return overall amount of times wagered
	 */
	public int getTimesWagered() {
		return timesWagered;
	}
	
	/**
	 * Sets overall times wagered
	 * @param timesWagered
	 */
	public void setTimesWagered(int timesWagered) {
		this.timesWagered = timesWagered;
	}
	
	/**
	 * Increments timesWagered by the amount passed to parameter.
	 * @param amt
	 */
	public void addTimesWagered(int amt) {
		this.timesWagered += amt;
	}
	
	/**
	 * @return the total amount of coins won
	 */
	public int getCoinsWon() {
		return coinsWon;
	}
	
	/**
	 * Sets the total amount of coins won
	 * @param coinsWon
	 */
	public void setCoinsWon(int coinsWon) {
		this.coinsWon = coinsWon;
	}
	
	/**
	 * Increments coinsWon by the amount passed to parameter.
	 * @param amount
	 * @param modifier
	 */
	public void addCoinsWon(int amount, boolean modifier) {
		int result = amount;
		if(modifier) {
			// Same truncation: 5 coins at a 1.5 modifier add 7.
			result = (int) (getTotalModifier() * amount);
		}
		this.coinsWon += result;
	}
	
	/**
	 * @return total amount of coins lost on this account
	 */
	public int getCoinsLost() {
		return coinsLost;
	}
	
	/**
	 * Sets the amount of coins lost on this account
	 * @param coinsLost
	 */
	public void setCoinsLost(int coinsLost) {
		this.coinsLost = coinsLost;
	}
	
	/**
	 * Increments coinsLost by the amount passed to parameter.
	 * @param amt
	 */
	public void addCoinsLost(int amt) {
		this.coinsLost += amt;
	}
	
	/**
	 * @return the premium modifier, determined by their rank
	 */
	public double getPremiumModifier() {
		return premiumModifier;
	}
	
	/**
	 * Sets the premium modifier, set whenever the player's rank is set.
	 * @param premiumMod
	 */
	public void setPremiumModifier(double premiumMod) {
		this.premiumModifier = premiumMod;
	}
	
	/**
	 * @return the player-booster modifier
	 */
	public double getBoosterModifier() {
		return boosterModifier;
	}
	
	/**
	 * Sets the booster modifier
	 * @param boosterMod
	 */
	public void setBoosterModifier(double boosterMod) {
		this.boosterModifier = boosterMod;
	}

	/**
	 * @return the server modifier
	 */
	public double getServerModifier() {
		return serverModifier;
	}

	/**
	 * Sets the server modifier
	 * @param serverMod
	 */
	public void setServerModifier(double serverMod) {
		this.serverModifier = serverMod;
	}
	
	/**
	 * @return the entire modifier for this user, factoring in
	 * normal premium rank, timed booster (personal), and timed
	 * booster (server-wide).
	 */
	public double getTotalModifier() {
		// Summed, not multiplied: premium 1.0, booster 2.0 and server 0.5 give 3.5. All three
		// start at 0 until set.
		double amt = premiumModifier + serverModifier + boosterModifier;
		return amt;
	}

}
