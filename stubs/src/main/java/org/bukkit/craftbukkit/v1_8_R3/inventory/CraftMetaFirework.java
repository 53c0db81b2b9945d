// Stand-in for CraftBukkit v1_8_R3: firework meta (effects, power).
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.FireworkEffect;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class CraftMetaFirework extends CraftMetaItem implements FireworkMeta {
    private List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    CraftMetaFirework(ItemMeta from) {
        super(from);
        if (from instanceof CraftMetaFirework) {
            effects.addAll(((CraftMetaFirework) from).effects);
            power = ((CraftMetaFirework) from).power;
        }
    }

    @Override
    public void addEffect(FireworkEffect effect) {
        if (effect == null) throw new IllegalArgumentException("Effect cannot be null");
        effects.add(effect);
    }

    @Override
    public void addEffects(FireworkEffect... effects) { for (FireworkEffect e : effects) addEffect(e); }

    /**
     * Returns a modifiable copy, whereas CraftBukkit returns an immutable list.
     */
    @Override
    public List<FireworkEffect> getEffects() { return new ArrayList<>(effects); }

    @Override
    public int getEffectsSize() { return effects.size(); }

    @Override
    public void removeEffect(int index) { effects.remove(index); }

    @Override
    public void clearEffects() { effects.clear(); }

    @Override
    public boolean hasEffects() { return !effects.isEmpty(); }

    @Override
    public int getPower() { return power; }

    @Override
    public void setPower(int power) {
        // Accepts 0 to 128 here, while CraftBukkit accepts power only from 0 to 127.
        if (power < 0 || power > 128) throw new IllegalArgumentException("Power cannot be less than zero or greater than 128");
        this.power = power;
    }

    @Override
    boolean isEmpty() { return super.isEmpty() && effects.isEmpty() && power == 0; }

    @Override
    public CraftMetaFirework clone() {
        CraftMetaFirework copy = (CraftMetaFirework) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && effects.equals(((CraftMetaFirework) o).effects) && power == ((CraftMetaFirework) o).power;
    }

    @Override
    public int hashCode() { return Arrays.hashCode(new Object[] {super.hashCode(), effects, power}); }
}
