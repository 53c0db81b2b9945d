// Stand-in for the Bukkit 1.8 API: the meta of a firework rocket.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.FireworkEffect;

public interface FireworkMeta extends ItemMeta {
    void addEffect(FireworkEffect effect) throws IllegalArgumentException;

    /**
     * Bukkit also has an addEffects that takes an Iterable, which this stub lacks.
     */
    void addEffects(FireworkEffect... effects) throws IllegalArgumentException;

    List<FireworkEffect> getEffects();

    int getEffectsSize();

    void removeEffect(int index) throws IndexOutOfBoundsException;

    void clearEffects();

    boolean hasEffects();

    int getPower();

    void setPower(int power) throws IllegalArgumentException;

    FireworkMeta clone();
}
