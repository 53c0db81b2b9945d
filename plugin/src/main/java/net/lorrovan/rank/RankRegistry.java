package net.lorrovan.rank;

import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Lazily created singleton of ranks keyed by name, plus the four tier ranks picked by assignTiers.
 */
public class RankRegistry {
	
	private static RankRegistry instance;
	
	private Map<String, Rank> ranks;
	private Rank defaultRank, premiumRank, staffRank, adminRank;
	
	private RankRegistry() {
		ranks = new HashMap<>();
	}
	
	public static RankRegistry getInstance() {
		
		if(instance == null) {
			instance = new RankRegistry();
		}
		
		return instance;
	}
	
	/**
	 * Caches a rank in this registry
	 * @param rank
	 */
	public void addRank(Rank rank) {
		// A rank with the same exact name replaces the earlier one.
		ranks.put(rank.getName(), rank);
	}
	
	/**
	 * Retrieves a cached rank from this listing, retrieving
	 * with case insensitivity
	 * 
	 * @param name
	 * @return
	 */
	public Rank getRankByName(String name) {
		for (String key : ranks.keySet()) {
			if(key.equalsIgnoreCase(name)) {
				return ranks.get(key);
			}
		}
		return null;
	}
	
	/**
	 * Retrieves a rank by ID from this listing
	 * @param id
	 * @return
	 */
	public Rank getRankById(int id) {
		// If several ranks share an id, which one is returned depends on HashMap order.
		for (Rank rank : ranks.values()) {
			if(rank.getId() == id) {
				return rank;
			}
		}
		return null;
	}
	

	/**
	 * Gets the first instance of a rank by a given priority.
	 * @param priority
	 * @return
	 */
	public Rank getRankByPriority(int priority) {
		// "First" here follows HashMap order, so ranks sharing a priority give no fixed result.
		for (Rank rank : ranks.values()) {
			if(rank.getPriority() == priority) {
				return rank;
			}
		}
		return null;
	}
	
	/**
	 * Dumps the current rank list, use when initiating a reload
	 */
	public void clearRanks() {
		// The tier fields are not cleared; they keep the old ranks until assignTiers runs again.
		ranks.clear();
	}

	/////////
	// Rank assignment
	/////////
	
	/**
	 * populates a queue and assigns the default, premium, staff and admin ranks
	 * based off of lowest priority held.
	 */
	public void assignTiers() {
		Queue<Rank> regular = new PriorityQueue<Rank>();
		Queue<Rank> premium = new PriorityQueue<Rank>();
		Queue<Rank> staff = new PriorityQueue<Rank>();
		Queue<Rank> admin = new PriorityQueue<Rank>();
		
		// Each rank lands in exactly one tier, checked in the order admin, staff, premium. A rank
		// flagged both admin and staff therefore never becomes the staff rank.
		for (Rank rank : ranks.values()) {
			if(rank.isAdmin()) {
				admin.add(rank);
			}
			else if(rank.isStaff()) {
				staff.add(rank);
			}
			else if(rank.isPremium()) {
				premium.add(rank);
			}
			else {
				regular.add(rank);
			}
		}
		
		// poll gives the lowest-priority rank of each tier, or null if the tier is empty. Call
		// this after all ranks are added.
		defaultRank = regular.poll();
		premiumRank = premium.poll();
		staffRank = staff.poll();
		adminRank = admin.poll();
	}

	/**
	 * @return the default rank from this registry
	 */
	public Rank getDefaultRank() {
		return defaultRank;
	}
	

	/**
	 * @return the premium rank from this registry
	 */
	public Rank getPremiumRank() {
		return premiumRank;
	}
	

	/**
	 * @return the staff rank from this registry
	 */
	public Rank getStaffRank() {
		return staffRank;
	}
	

	/**
	 * @return the admin rank from this registry
	 */
	public Rank getAdminRank() {
		return adminRank;
	}

}
