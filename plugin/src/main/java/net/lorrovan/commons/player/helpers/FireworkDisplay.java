/*
 * Shows a firework effect at a location. It spawns a real firework, sets its meta to the one given
 * effect, has the world handle broadcast entity status 17 for it through reflection, and then
 * removes the entity. The reflected methods are found by name on the runtime classes on first use
 * and cached in this instance.
 */
package net.lorrovan.commons.player.helpers;

import java.lang.reflect.Method;

import lombok.SneakyThrows;

import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.meta.FireworkMeta;

public class FireworkDisplay {
	
	private Method worldHandleMethod = null;
	private Method broadcastMethod = null;
	private Method fireworkHandleMethod = null;
	
	@SneakyThrows
	public void showFirework(Location location, FireworkEffect effect) {
		World world = location.getWorld();
		Firework firework = world.spawn(location, Firework.class);
		Object worldHandle = null;
		Object fireworkHandle = null;
		
		// Both handle methods are cached together, gated on worldHandleMethod alone; the broadcast
		// method is looked up only after a world handle exists, because its class is needed.
		if(worldHandleMethod == null) {
			worldHandleMethod = findMethod(world.getClass(), "getHandle");
			fireworkHandleMethod = findMethod(firework.getClass(), "getHandle");
		}
		
		worldHandle = worldHandleMethod.invoke(world, (Object[])null);
		fireworkHandle = fireworkHandleMethod.invoke(firework, (Object[])null);
		
		if(broadcastMethod == null) {
			broadcastMethod = findMethod(worldHandle.getClass(), "broadcastEntityEffect");
		}
		
		FireworkMeta meta = firework.getFireworkMeta();
		meta.clearEffects();
		meta.setPower(1);
		meta.addEffect(effect);
		firework.setFireworkMeta(meta);
		broadcastMethod.invoke(worldHandle, fireworkHandle, (byte)17);
		firework.remove();
	}
	
	/**
	 * Returns the first public method with that name in getMethods order, ignoring parameter
	 * types, or null when there is none.
	 */
	private static Method findMethod(Class type, String name) {
		for(Method m : type.getMethods()) {
			if(m.getName().equals(name)) {
				return m;
			}
		}
		return null;
	}
}
