// Stand-in for the Bukkit 1.8 API: an RGB colour (fireworks, leather).
package org.bukkit;

/**
 * Unlike Bukkit's Color, this stub is not ConfigurationSerializable and has no mixing or setRed,
 * setGreen and setBlue methods; only the RGB constants, factories and getters are kept.
 */
public final class Color {
    public static final Color WHITE = fromRGB(0xFFFFFF), SILVER = fromRGB(0xC0C0C0), GRAY = fromRGB(0x808080),
        BLACK = fromRGB(0x000000), RED = fromRGB(0xFF0000), MAROON = fromRGB(0x800000), YELLOW = fromRGB(0xFFFF00),
        OLIVE = fromRGB(0x808000), LIME = fromRGB(0x00FF00), GREEN = fromRGB(0x008000), AQUA = fromRGB(0x00FFFF),
        TEAL = fromRGB(0x008080), BLUE = fromRGB(0x0000FF), NAVY = fromRGB(0x000080), FUCHSIA = fromRGB(0xFF00FF),
        PURPLE = fromRGB(0x800080), ORANGE = fromRGB(0xFFA500);

    private final int rgb;

    private Color(int rgb) { this.rgb = rgb & 0xFFFFFF; }

    public static Color fromRGB(int red, int green, int blue) {
        if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255) throw new IllegalArgumentException("RGB out of range");
        return new Color(red << 16 | green << 8 | blue);
    }

    public static Color fromRGB(int rgb) {
        if ((rgb >> 24) != 0) throw new IllegalArgumentException("RGB out of range: " + rgb);
        return new Color(rgb);
    }

    public static Color fromBGR(int blue, int green, int red) { return fromRGB(red, green, blue); }

    public int getRed() { return rgb >> 16 & 0xFF; }

    public int getGreen() { return rgb >> 8 & 0xFF; }

    public int getBlue() { return rgb & 0xFF; }

    public int asRGB() { return rgb; }

    @Override
    public boolean equals(Object o) { return o instanceof Color && ((Color) o).rgb == rgb; }

    @Override
    public int hashCode() { return rgb; }

    @Override
    public String toString() { return "Color:[rgb0x" + Integer.toHexString(rgb).toUpperCase() + "]"; }
}
