// Stand-in for the Bukkit 1.8 API: the item and block materials the plug-in names.
package org.bukkit;

public enum Material {
    AIR(0), LEVER(69), JUKEBOX(84), FIREWORK(401), SKULL_ITEM(397),
    RECORD_3(2258), RECORD_4(2259), RECORD_5(2260), RECORD_6(2261), RECORD_7(2262), RECORD_8(2263), RECORD_9(2264);

    private final int id;

    Material(int id) { this.id = id; }

    public int getId() { return id; }

    public int getMaxStackSize() { return name().startsWith("RECORD_") ? 1 : 64; }

    public static Material getMaterial(String name) {
        try { return valueOf(name.toUpperCase()); } catch (IllegalArgumentException e) { return null; }
    }
}
