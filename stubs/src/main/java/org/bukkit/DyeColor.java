// Stand-in for the Bukkit 1.8 API: the sixteen dye colours.
package org.bukkit;

public enum DyeColor {
    WHITE(0, 15, Color.fromRGB(0xFFFFFF)), ORANGE(1, 14, Color.fromRGB(0xD87F33)), MAGENTA(2, 13, Color.fromRGB(0xB24CD8)),
    LIGHT_BLUE(3, 12, Color.fromRGB(0x6699D8)), YELLOW(4, 11, Color.fromRGB(0xE5E533)), LIME(5, 10, Color.fromRGB(0x7FCC19)),
    PINK(6, 9, Color.fromRGB(0xF27FA5)), GRAY(7, 8, Color.fromRGB(0x4C4C4C)), SILVER(8, 7, Color.fromRGB(0x999999)),
    CYAN(9, 6, Color.fromRGB(0x4C7F99)), PURPLE(10, 5, Color.fromRGB(0x7F3FB2)), BLUE(11, 4, Color.fromRGB(0x334CB2)),
    BROWN(12, 3, Color.fromRGB(0x664C33)), GREEN(13, 2, Color.fromRGB(0x667F33)), RED(14, 1, Color.fromRGB(0x993333)),
    BLACK(15, 0, Color.fromRGB(0x191919));

    private final byte woolData, dyeData;
    private final Color color;

    DyeColor(int woolData, int dyeData, Color color) {
        this.woolData = (byte) woolData;
        this.dyeData = (byte) dyeData;
        this.color = color;
    }

    public byte getWoolData() { return woolData; }

    public byte getDyeData() { return dyeData; }

    public Color getColor() { return color; }

    /**
     * Returns the same colour as getColor in this stub, whereas Bukkit keeps a separate firework
     * colour for each dye.
     */
    public Color getFireworkColor() { return color; }
}
