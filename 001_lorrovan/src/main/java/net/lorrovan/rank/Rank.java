package net.lorrovan.rank;

import org.bukkit.ChatColor;

/**
 * Raw Comparable whose natural order is ascending priority, so a PriorityQueue of ranks yields the
 * lowest priority first.
 */
public class Rank implements Comparable {
	
	private int id;
	private String name;
	private int priority;
	private double coinModifier;
	private int voteModifier;
	private ChatColor color;
	private String format;
	private boolean premium;
	private boolean staff;
	private boolean admin;

	public Rank(int id, String name, int priority, double coinModifier, int voteModifier,
			ChatColor color, boolean premium, boolean staff, boolean admin) {
		
		this.id = id;
		this.name = name;
		this.priority = priority;
		this.coinModifier = coinModifier;
		this.voteModifier = voteModifier;
		this.color = color;
		this.premium = premium;
		this.staff = staff;
		this.admin = admin;
		
		// A two-placeholder String.format pattern; staff ranks get a white separator and all
		// others gray.
		this.format = staff ? "%1$s " + ChatColor.WHITE + "» %2$s" : "%1$s " + ChatColor.GRAY + "» %2$s";
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPriority() {
		return priority;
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

	public String getFormat() {
		return format;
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
	
	//Evaluation functions
	
	/**
	 * @return whether this rank holds higher priority than another rank instance
	 * @deprecated use {@link Rank#comparePriority(Rank)}
	 */
	@Deprecated
	public boolean isHigherThan(Rank other) {
		return this.priority > other.getPriority();
	}
	
	/**
	 * @return whether this rank holds higher/equal priority than another rank instance
	 * @deprecated use {@link Rank#comparePriority(Rank)}
	 */
	@Deprecated
	public boolean isAtLeast(Rank other) {
		return this.priority >= other.getPriority();
	}
	
	/**
	 * Compares whether this Rank holds priority over the given rank
	 * @param other
	 * @return -1 if other is higher, 0 if equivalent, or 1 if this priority is higher
	 */
	public int comparePriority(Rank other) {
		// A higher priority number ranks higher. Equal priorities compare as 0 even for different
		// ranks.
		if (this.priority > other.priority)
			return 1;
		else if (this.priority < other.priority)
			return -1;
		
		return 0;

	}

	@Override
	public int compareTo(Object other) {
		// Throws ClassCastException for anything that is not a Rank.
		return comparePriority((Rank) other);
	}

}
