// Stand-in of a Bukkit player: a name, the permissions given at join and a location.
package standin;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class StandinPlayer extends Sender implements Player {
	private final Set<String> permissions;
	private Location location;

	public StandinPlayer(Server server, String name, Location location, Collection<String> permissions) {
		super(server, name);
		this.location = location;
		this.permissions = new HashSet<String>(permissions);
	}

	public boolean hasPermission(String name) {
		// Only names given at join count; Bukkit also applies permission defaults and op.
		return permissions.contains(name);
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location location) {
		this.location = location;
		return true;
	}
}
