/*
 * Creates an invisible firework entity that sends entity status 17 for itself the first time t_
 * runs on the server side and then removes itself. The status goes to the given players one packet
 * each, or to the whole world through broadcastEntityEffect when the array is empty. spawnFirework
 * builds the entity from the world handle, puts the effect into its Bukkit meta, positions it and
 * adds it to the world.
 */
package net.lorrovan.commons.player.helpers;

import net.minecraft.server.v1_8_R3.EntityFireworks;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityStatus;
import net.minecraft.server.v1_8_R3.World;

import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.FireworkMeta;

public class SilentFireworkEntity extends EntityFireworks {

    Player[] players = null;
    boolean detonated = false;

    public SilentFireworkEntity(World world, Player... players) {
        super(world);
        this.players = players;
        a(new float[]{0.25F, 0.25F});
    }

    public void t_() {
        // The detonated flag is set before anything is sent, so the body runs once and later calls
        // return at once.
        if(detonated) {return;}

        if(!this.world.isClientSide) {
            this.detonated = true;
            // With a null array nothing is sent but the entity still dies; spawnFirework called
            // with no players passes an empty array, which takes the broadcast branch.
            if(this.players != null) {
                if(players.length > 0) {
                    for(Player p : players) {
                        ((CraftPlayer) p).getHandle().playerConnection.sendPacket(new PacketPlayOutEntityStatus(this, (byte) 17));
                    }
                } else {
                    this.world.broadcastEntityEffect(this, (byte) 17);
                }
            }
            die();
        }
    }

    public static void spawnFirework(Location l, FireworkEffect effect, Player... players) {
        try {

            SilentFireworkEntity silentFirework = new SilentFireworkEntity(((CraftWorld) l.getWorld()).getHandle(), players);
            FireworkMeta fm = ((Firework)silentFirework.getBukkitEntity()).getFireworkMeta();
            fm.addEffect(effect);
            ((Firework)silentFirework.getBukkitEntity()).setFireworkMeta(fm);
            silentFirework.setPosition(l.getX(), l.getY(), l.getZ());
            // Invisibility is set only when addEntity reports that the entity was added.
            if(((CraftWorld) l.getWorld()).getHandle().addEntity(silentFirework)) {
                silentFirework.setInvisible(true);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
