// Stand-in of a Bukkit world: flat ground from y 0 to its top block at y 64, with air above and
// below, but for the blocks and signs set from the console.
package standin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;

public class FlatWorld implements World {
	private final String name;
	private final Map<String, Material> blocks = new HashMap<String, Material>();
	private final Map<String, String> signs = new HashMap<String, String>();

	public FlatWorld(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		final String key = x + " " + y + " " + z;
		return new Block() {
			public Material getType() {
				Material type = blocks.get(key);
				return type != null ? type : y >= 0 && y <= 64 ? Material.GRASS : Material.AIR;
			}

			public BlockState getState() {
				final String text = signs.get(key);
				if (text == null) {
					return new BlockState() {
					};
				}
				return (Sign) line -> line == 0 ? text : "";
			}
		};
	}

	public void setType(int x, int y, int z, Material type) {
		blocks.put(x + " " + y + " " + z, type);
		signs.remove(x + " " + y + " " + z);
	}

	//A sign whose first line is text
	public void setSign(int x, int y, int z, String text) {
		setType(x, y, z, Material.SIGN_POST);
		signs.put(x + " " + y + " " + z, text);
	}
}
