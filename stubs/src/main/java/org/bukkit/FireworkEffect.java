// Stand-in for the Bukkit 1.8 API: one firework explosion (type, colours, fades, flicker, trail).
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FireworkEffect {
    public enum Type { BALL, BALL_LARGE, STAR, BURST, CREEPER }

    private final boolean flicker, trail;
    private final List<Color> colors, fadeColors;
    private final Type type;

    FireworkEffect(boolean flicker, boolean trail, List<Color> colors, List<Color> fadeColors, Type type) {
        if (colors.isEmpty()) throw new IllegalStateException("Cannot make FireworkEffect without any color");
        this.flicker = flicker;
        this.trail = trail;
        this.colors = colors;
        this.fadeColors = fadeColors;
        this.type = type;
    }

    public static Builder builder() { return new Builder(); }

    public boolean hasFlicker() { return flicker; }

    public boolean hasTrail() { return trail; }

    /**
     * This stub hands out a modifiable ArrayList, whereas Bukkit's lists are immutable.
     */
    public List<Color> getColors() { return colors; }

    public List<Color> getFadeColors() { return fadeColors; }

    public Type getType() { return type; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FireworkEffect)) return false;
        FireworkEffect e = (FireworkEffect) o;
        return flicker == e.flicker && trail == e.trail && type == e.type && colors.equals(e.colors) && fadeColors.equals(e.fadeColors);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(flicker, trail, colors, fadeColors, type); }

    @Override
    public String toString() { return "FireworkEffect{" + type + ", colors=" + colors + ", fade=" + fadeColors + ", flicker=" + flicker + ", trail=" + trail + "}"; }

    public static final class Builder {
        private boolean flicker, trail;
        private final List<Color> colors = new ArrayList<>(), fadeColors = new ArrayList<>();
        private Type type = Type.BALL;

        Builder() {}

        public Builder with(Type type) {
            if (type == null) throw new IllegalArgumentException("Cannot have null type");
            this.type = type;
            return this;
        }

        public Builder withFlicker() { return flicker(true); }

        public Builder flicker(boolean flicker) {
            this.flicker = flicker;
            return this;
        }

        public Builder withTrail() { return trail(true); }

        public Builder trail(boolean trail) {
            this.trail = trail;
            return this;
        }

        /**
         * A null colour is accepted here; Bukkit rejects it with IllegalArgumentException.
         */
        public Builder withColor(Color color) { return withColor(Arrays.asList(color)); }

        public Builder withColor(Color... colors) { return withColor(Arrays.asList(colors)); }

        /**
         * A non-Color element fails here with ClassCastException; Bukkit checks each element and
         * throws IllegalArgumentException.
         */
        public Builder withColor(Iterable<?> colors) {
            for (Object c : colors) this.colors.add((Color) c);
            return this;
        }

        public Builder withFade(Color color) { return withFade(Arrays.asList(color)); }

        public Builder withFade(Color... colors) { return withFade(Arrays.asList(colors)); }

        public Builder withFade(Iterable<?> colors) {
            for (Object c : colors) this.fadeColors.add((Color) c);
            return this;
        }

        public FireworkEffect build() {
            return new FireworkEffect(flicker, trail, new ArrayList<>(colors), new ArrayList<>(fadeColors), type);
        }
    }
}
