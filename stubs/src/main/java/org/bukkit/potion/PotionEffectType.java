// Stand-in for the Bukkit 1.8 API: the kinds of potion effect.
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Map;

public abstract class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new HashMap<>();

    public static final PotionEffectType SPEED = make(1, "SPEED"), SLOW = make(2, "SLOW"), JUMP = make(8, "JUMP"),
        BLINDNESS = make(15, "BLINDNESS"), INVISIBILITY = make(14, "INVISIBILITY"), NIGHT_VISION = make(16, "NIGHT_VISION");

    private final int id;

    protected PotionEffectType(int id) { this.id = id; }

    private static PotionEffectType make(int id, String name) {
        PotionEffectType type = new PotionEffectType(id) {
            @Override
            public String getName() { return name; }
        };
        BY_NAME.put(name, type);
        return type;
    }

    public int getId() { return id; }

    public abstract String getName();

    /**
     * Bukkit multiplies the duration by the type's duration modifier here; the stub passes it
     * through unchanged.
     */
    public PotionEffect createEffect(int duration, int amplifier) { return new PotionEffect(this, duration, amplifier); }

    public static PotionEffectType getByName(String name) { return BY_NAME.get(name.toUpperCase()); }

    @Override
    public String toString() { return "PotionEffectType[" + id + ", " + getName() + "]"; }
}
