/*
 * Five mob kinds, each carrying a short data value from 0 to 4 in declaration order.
 */
package net.lorrovan.utility.support;

public enum MobType {
	SKELETON((short)0),
	WITHER_SKELETON((short)1),
	ZOMBIE((short)2),
	PLAYER((short)3),
	CREEPER((short)4);
	
	private final short data;
	
	public static MobType[] copyValues() {
		return values().clone();
	}
	
	/**
	 * Lookup is case-sensitive; an unknown name throws IllegalArgumentException.
	 */
	public static MobType fromName(String name) {
		return Enum.valueOf(MobType.class, name);
	}
	
	private MobType(short data) {
		this.data = data;
	}
	
	public short getData() {
		return this.data;
	}
}
