package net.lorrovan.player;

/**
 * The GDK's name for {@link CoinEntry}: a reason, an amount and whether the modifier applies.
 */
public class CoinTransaction extends CoinEntry {

	public CoinTransaction(String reason, int amount, boolean modified) {
		super(reason, amount, modified);
	}

	public int getAmount() {
		return getCoins();
	}

	public boolean isModified() {
		return isMultiplied();
	}

	public boolean isIncome() {
		return isApplicable();
	}
}
