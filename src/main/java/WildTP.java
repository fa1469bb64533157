/*
 * Gives players a random teleport inside a configured square of x and z coordinates, started by
 * the wild or wilderness command or by clicking a sign whose first line matches the configured
 * text. Each request picks a random column, scans down from y 150 to the first non-air block and
 * moves the player above it, either at once or after a delay run as a scheduler task kept in the
 * task map, which player movement or a new request cancels. A per-name cooldown map, counted down
 * once a second by a repeating task, blocks repeats and is loaded from and saved to Storage.yml.
 * When the factions setting is on, delayed teleports only accept columns whose faction check()
 * allows, as chosen by the wilderness, safezone and warzone settings.
 */
import com.massivecraft.factions.entity.BoardColl;
import com.massivecraft.factions.entity.Faction;
import com.massivecraft.factions.entity.FactionColl;
import com.massivecraft.massivecore.ps.PS;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Registered as its own listener in onEnable, so playerMove and signClick receive events, while
 * onCommand is the handler Bukkit calls for the plugin's commands.
 */
public class WildTP extends JavaPlugin implements Listener{
	
	 //Loading config values and making the maps
	 private int cooldownint = getConfig().getInt("teleport-cooldown");
	 /**
	  * The sign handler fills placeholders into this field in place, so it is restored from the
	  * config before each sign use and again after each command.
	  */
	 private String cordsformat = getConfig().getString("cords-format");
	 /**
	  * Treated like cordsformat: %cords%, %blocksaway% and %world% are replaced in it in place, so
	  * it is reset from the config before the sign handler uses it.
	  */
	 private String message = getConfig().getString("teleported-message");
	 /**
	  * Only the delayed teleports consult this flag to filter landing spots through check(); the
	  * reload subcommand refreshes it together with cooldownint.
	  */
	 private boolean factionsEnabled = getConfig().getBoolean("factions");
	 
	  /**
	   * Player name to seconds left. Names are also the keys written to Storage.yml, and the
	   * presence of an entry alone blocks a teleport, whatever its value.
	   */
	  private Map<String, Integer> cooldown = new HashMap<String, Integer>();
	  /**
	   * Pending delayed teleport per player, holding the scheduler task id so it can be cancelled;
	   * an entry lives from scheduling until the task runs, is cancelled, or gives up.
	   */
	  private Map<Player, Integer> task = new HashMap<Player, Integer>();
	  /**
	   * Landing spot written by the delayed command task just before it teleports; scheduled sync
	   * tasks run one at a time on the main thread, so each task sets and uses it within one run.
	   */
	  Location loc = null;
	  /**
	   * These three faction references stay null unless a plugin named Factions is present at
	   * enable time; check() compares the board's factions to them by reference.
	   */
	  private Faction wild = null;
	  private Faction safe = null;
	  private Faction war = null;
	 
	 /**
	  * storageC is the parsed Storage.yml and storage its file; reload() sets both, and save()
	  * writes only once both are set.
	  */
	 FileConfiguration storageC = null;
	 File storage = null;
	
	//Enabling Storage and Cmd Listener
	@Override
	public void onEnable() {
		// Merges missing keys from the bundled config into the loaded one and writes config.yml
		// only if none exists yet.
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();
		PluginManager pm = getServer().getPluginManager();
		// Registering this object routes PlayerMoveEvent and PlayerInteractEvent to playerMove and
		// signClick.
		pm.registerEvents(this, this);
		
		//Checking for factions
		if (this.getServer().getPluginManager().getPlugin("Factions") != null) {
			wild = FactionColl.get().getNone();
			safe = FactionColl.get().getSafezone();
			war = FactionColl.get().getWarzone();
	    }
		
		//Getting Storage.yml ready
		reload();
		
		//Listing Storage ins "Cooldowns" into cooldown map
		if(storageC.get("Cooldowns") != null) {
			// getValues(true) reads the section deeply, so each key path is taken as a player name
			// and its value is cast to int; a stored entry with value 42 restores 42 seconds of
			// cooldown.
			for(String p:storageC.getConfigurationSection("Cooldowns").getValues(true).keySet()) {
				cooldown.put(p, (int)(storageC.getConfigurationSection("Cooldowns")).getValues(true).get(p));
			}
		}else{
			//Incase storage is currently none or doesn't excist, resets
			storageC.set("Cooldowns", "None");
		}
		
		//Schedule's a task every 1 sec that will remove minus 1 onto each cooldown, and if 0 cooldown wil be removed.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			@Override
			public void run() {
				// Runs every 20 ticks after a first delay of 20. The iterator's remove() drops
				// entries during the loop, while put on an existing key only replaces a value.
				// Example: a cooldown of 3 becomes 2, 1 and 0 on the next three runs and is
				// removed on the fourth, so the player is blocked for about four runs.
				for(Iterator<String> it = cooldown.keySet().iterator(); it.hasNext();) {
					String p = it.next();
                  		 if (cooldown.get(p) == 0) {
                  			it.remove();
                  		 }else{
                  			 cooldown.put(p, cooldown.get(p) - 1); 
                  		 }              	
                     }
			}
		}, 20L, 20L);
		
	}
	//When Plugin disabled, this will save cooldowns into Storage.yml
	@Override
	public void onDisable() {
		// Replaces whatever is under Cooldowns with a section built from the current map, then
		// writes the file; an empty map leaves an empty section.
		storageC.createSection("Cooldowns", cooldown);
		save();
		// The logged text includes the map's toString, in the form {name=12}.
		log("&bWild&aTP &7>> &cSaved: &e" + cooldown);
	}
	
	//All Storage.yml commands.
	private void reload() {
	    // The file handle is created once; later calls only parse the file again.
	    if (storage == null){
	        storage = new File(getDataFolder(), "Storage.yml");
	    }
	    // loadConfiguration gives an empty configuration when the file does not exist yet, so
	    // storageC is set after this line.
	    storageC = YamlConfiguration.loadConfiguration(storage);
	    Reader defConfigStream = null;
		try {
			// The bundled Storage.yml, read as UTF-8, becomes the default layer; an encoding error
			// leaves the reader null and no defaults are set.
			defConfigStream = new InputStreamReader(this.getResource("Storage.yml"), "UTF8");
		} catch (UnsupportedEncodingException e) {
		}
	    if (defConfigStream != null){
	        YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
	        storageC.setDefaults(defConfig);
	    }
	}
	private void save(){
	    // Writes only when both the file and its parsed form exist; otherwise it calls reload() to
	    // create them, and this call writes nothing.
	    if (storageC  != null && storage != null){
	        try{
	            storageC.save(storage);
	        }
	        catch (IOException ex){
	            this.getLogger().log(Level.SEVERE, "Could not save config to " + storage, ex);
	        }
	    }else{
	    	reload();
	    }
	}
	
	//Quick log to console
	private void log(String message){
		ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();
    	// Turns each ampersand followed by a color or format code (0-9, a-f, k-o, r) into the
    	// section sign, so &b becomes the aqua code while an ampersand before any other character
    	// stays as typed.
    	console.sendMessage(message.replaceAll("&([0-9a-fk-or])", "\u00A7$1"));
	}
	
	//Checks if cord is within the faction you listed.
	private boolean check(Location loc){
		// Reads the three zone switches on every call, so a config reload takes effect at once.
		// Taken together the branches return true when the faction at loc is one of the enabled
		// zones, and false when it is none of them or when no zone is enabled.
		Boolean wilderness = getConfig().getBoolean("wilderness");
		Boolean safezone = getConfig().getBoolean("safezone");
		Boolean warzone = getConfig().getBoolean("warzone");
		if(wilderness == true && safezone == true && warzone == true) {
			// Each comparison asks the board for the faction at loc again, and the or stops at the
			// first match.
			if(wild == BoardColl.get().getFactionAt(PS.valueOf(loc)) 
				|| safe == BoardColl.get().getFactionAt(PS.valueOf(loc))
		    	|| war == BoardColl.get().getFactionAt(PS.valueOf(loc))){
				return true;
			}else{
			return false;
			}
		}else{
			if(wilderness == true && safezone == true) {
			if(wild == BoardColl.get().getFactionAt(PS.valueOf(loc)) 
				|| safe == BoardColl.get().getFactionAt(PS.valueOf(loc))){
				return true;
			}else{
			return false;
			}
			}else{
				if(wilderness == true && warzone == true) {
				if(wild == BoardColl.get().getFactionAt(PS.valueOf(loc)) 
					|| war == BoardColl.get().getFactionAt(PS.valueOf(loc))){
					return true;
				}else{
				return false;
				}
				}else{
						if(safezone == true && warzone == true) {
						if(safe == BoardColl.get().getFactionAt(PS.valueOf(loc)) 
							|| war == BoardColl.get().getFactionAt(PS.valueOf(loc))){
							return true;
						}else{
						return false;
						}
						}else{
								if(wilderness == true) {
								if(wild == BoardColl.get().getFactionAt(PS.valueOf(loc))){
									return true;
								}else{
								return false;
								}
								}else{
										if(safezone == true) {
										if(safe == BoardColl.get().getFactionAt(PS.valueOf(loc))){
											return true;
										}else{
										return false;
										}
										}else{
												if(warzone == true) {
												if(war == BoardColl.get().getFactionAt(PS.valueOf(loc))){
													return true;
												}else{
												return false;
												}
												}else{
													return false;
											}
										}
								}
						}
				}
		}
	}
	  
	}
	 //Format, replaces alt color codes for the color symbol.
	 private String format(String format){
	   // Uses & as the alternate color character, so config texts such as &cNo permission are
	   // colored before sending.
	   return ChatColor.translateAlternateColorCodes('&',format);
	}
	 
	 //Converts time into english
	 private String time(long time, String print){
			// Splits a count of seconds into units by integer division; the passed-in print value
			// is overwritten in every branch, so callers pass an empty string. Example: 90061
			// gives days 1, hours 25, minutes 1501, then 25 - 24 = 1 hour, 1501 - 1500 = 1 min and
			// 90061 - 90060 = 1 sec.
			long days = time / 3600L / 24L;
		    long hours = time / 3600L;
		    long minutes = time / 60L;
		      // The largest nonzero unit picks the format, so smaller inputs drop the leading
		      // parts: 75 prints 1 min, 15 sec and 40 prints 40 sec.
		      if (days >= 1L) {
		        print = String.format("%d day(s), %d hour(s), %d min, %d sec",
		          days, hours - days * 24L, minutes - hours * 60L,
		          time - minutes * 60L);
		      }
		      else if (hours >= 1L) {
		        print = String.format("%d hour(s), %d min, %d sec",
		          hours, minutes - hours * 60L, time - minutes * 60L);
		      }
		      else if (minutes >= 1L) {
		        print = String.format("%d min, %d sec", minutes,
		          time - minutes * 60L);
		      }
		      else {
		        print = String.format("%d sec", time);
		      }
			return print;
		}
	 
	 //Cancels a pending teleport when the player moves too far
	 @EventHandler
	 public void playerMove(PlayerMoveEvent event) {
		 // Only players with a pending delayed teleport are watched; every other move is ignored.
		 if(task.containsKey(event.getPlayer())) {
			 String tpcanceled = getConfig().getString("teleport-canceled");
			 // Each block coordinate is scaled by 0.3 and rounded, and a change on any axis
			 // cancels. Example: x 10 gives 3 and x 11 gives 3.3, rounded 3, so that step passes,
			 // while x 12 gives 3.6, rounded 4, and cancels. Turning the head alone keeps the
			 // block coordinates and never cancels.
			 if(Math.round(event.getFrom().getBlockX() * 0.3) != Math.round(event.getTo().getBlockX() * 0.3)
					 || Math.round(event.getFrom().getBlockY() * 0.3) != Math.round(event.getTo().getBlockY() * 0.3)
					 || Math.round(event.getFrom().getBlockZ() * 0.3) != Math.round(event.getTo().getBlockZ() * 0.3)) {
				 int taskId = task.get(event.getPlayer());
				 Bukkit.getScheduler().cancelTask(taskId);
				 event.getPlayer().sendMessage(format(tpcanceled));
				 // Removing the entry stops later moves from cancelling again and lets a new
				 // request schedule freely.
				 task.remove(event.getPlayer());
			 }
		 }
	 }
	 
	 //Teleports the player into the wild when a wild sign is clicked
	 @EventHandler
	 public void signClick(PlayerInteractEvent event) {
		 String signText = getConfig().getString("sign-text");
		 // A left or a right click on a sign qualifies; its first line is compared to sign-text
		 // with colors stripped on both sides and case ignored.
		 if((event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.LEFT_CLICK_BLOCK)
				 && event.getClickedBlock().getState() instanceof Sign
				 && ChatColor.stripColor(signText).equalsIgnoreCase(ChatColor.stripColor(((Sign) event.getClickedBlock().getState()).getLine(0)))) {
			 final Player p = event.getPlayer();
			 final String disabledWorld = getConfig().getString("disabled-world");
			 final String worlds = getConfig().getString("command-worlds");
			 final String world = getConfig().getString("teleport-world");
			 String teleporting = getConfig().getString("teleporting");
			 String noPermission = getConfig().getString("no-permission-message");
			 String inCooldown = getConfig().getString("player-in-cooldown");
			 final boolean waterdisabled = getConfig().getBoolean("no-teleport-in-water");
			 final boolean enabled = getConfig().getBoolean("enabled");
			 // These values are captured at click time and used later by the delayed task; the
			 // delay is given in seconds.
			 final int timer = getConfig().getInt("teleport-delay");
			 final int xmin = getConfig().getInt("minimum-x");
			 final int xmax = getConfig().getInt("maximum-x");
			 final int zmin = getConfig().getInt("minimum-z");
			 final int zmax = getConfig().getInt("maximum-z");
			 
			 //Cancels a pending teleport task.
			 if(task.containsKey(p)){
				 int taskId = task.get(p);
				 Bukkit.getScheduler().cancelTask(taskId);
				 task.remove(p);
			 }
			 //Resets message storage (For next wild sign)
			 cordsformat = getConfig().getString("cords-format");
			 message = getConfig().getString("teleported-message");
			 
			 if(p.hasPermission("wildtp.wild")) {
				 // Any cooldown entry blocks, whatever its value; it only disappears when the
				 // repeating task removes it or the clear subcommand empties the map.
				 if(cooldown.containsKey(p.getName()) != true) {
					 // A zero or negative delay, or the wildtp.bypass permission, teleports at
					 // once. Only the wildtp.bypass permission skips the cooldown.
					 if(timer <= 0 || p.hasPermission("wildtp.bypass")) {
						 Random random = new Random();
						 // nextDouble lies in [0, 1), so x lands in [xmin, xmax); with -1000 and
						 // 1000 a draw of 0.25 gives -500, and z is drawn the same way.
						 double x = xmin + (xmax - xmin) * random.nextDouble();
						 double z = zmin + (zmax - zmin) * random.nextDouble();
						 
						 //The column is sampled, and the distance measured, in the world the player lands in
						 World landWorld = enabled ? p.getServer().getWorld(world) : p.getWorld();
						 Location originalLocation = new Location(landWorld, p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ());
						 Location teleportLocation = null;
						 
						 // Scans down from y 150 to the first block that is not air, or to y 0. The
						 // player is placed one block above it here and two blocks above it in the
						 // delayed tasks.
						 int y = 150;
						 boolean isOnLand = false;
						 
						 while(!isOnLand) {
							 teleportLocation = new Location(landWorld, x, y, z);
							 // Stops at the first non-air block, or at y 0 even if that is air;
							 // this immediate path neither avoids water nor asks check().
							 if(teleportLocation.getBlock().getType() == Material.AIR && y > 0) {
								 y--;
							 }else{
								 isOnLand = true;
							 }
						 }
						 
						 //Setting cord text
						 cordsformat = cordsformat.replaceAll("%x%", String.format("%.0f", x));
						 cordsformat = cordsformat.replaceAll("%y%", y+"");
						 cordsformat = cordsformat.replaceAll("%z%", String.format("%.0f", z));
						 message = message.replaceAll("%cords%", cordsformat);
						 //Find Blocks Away
						 message = message.replaceAll("%blocksaway%", (int) teleportLocation.distance(originalLocation) + "");
						 if(enabled) {
							 message = message.replaceAll("%world%", world);
						 }else{
							 message = message.replaceAll("%world%", p.getWorld().getName());
						 }
						 //Cooldown
						 if(!p.hasPermission("wildtp.bypass")) {
							 // The cooldown is set before the world test below, so it also applies
							 // when the player only receives the disabled-world message.
							 cooldown.put(p.getName(), cooldownint);
						 }
						 //Safely teleports player after sign click
						 if(enabled) {
							 p.teleport(new Location(p.getServer().getWorld(world), (teleportLocation.getX()), (teleportLocation.getY() +1), (teleportLocation.getZ())));
							 p.sendMessage(format(message));
							 return;
						 }
						 // The current world's name is matched as a substring of the
						 // command-worlds text, so a value such as world,world_nether admits
						 // world, world_nether and any other name contained in that text.
						 if(worlds.contains(p.getWorld().getName() + "")) {
							 p.teleport(new Location(p.getWorld(), (teleportLocation.getX()), (teleportLocation.getY() +1), (teleportLocation.getZ())));
							 p.sendMessage(format(message));
							 return;
						 }
						 p.sendMessage(format(disabledWorld));
						 return;
					 }
					 p.sendMessage(format(teleporting));
					 // The delayed task draws the destination itself when it fires, after the wait
					 // rather than at click time. The delay in seconds times 20 gives ticks, so 5
					 // becomes 100.
					 int taskId = Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
						 @Override
						 public void run() {
							 //Own copies, so that tasks of several players do not fill in the same text
							 String cordsformat = getConfig().getString("cords-format");
							 String message = getConfig().getString("teleported-message");
							 Random random = new Random();
							 double x = xmin + (xmax - xmin) * random.nextDouble();
							 double z = zmin + (zmax - zmin) * random.nextDouble();
							 
							 //The column is sampled, and the distance measured, in the world the player lands in
							 World landWorld = enabled ? p.getServer().getWorld(world) : p.getWorld();
							 Location originalLocation = new Location(landWorld, p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ());
							 Location teleportLocation = null;
							 
							 int y = 150;
							 boolean isOnLand = false;
							 boolean waterLand = false;
							 boolean notWater = false;
							 // This local boolean shadows the safe faction field inside the task;
							 // check() still reads the field.
							 boolean safe = false;
							 int tries = 0;
							 
							 // The column is re-rolled until check() accepts the faction at the
							 // landing block, so the zone settings decide where players can land.
							 // After 10000 tries the player is told and stays.
							 if(factionsEnabled) {
								 //Factions Enabled, and locations are caught via its cords and the check void
								 while(!safe) {
									 // With water disabled a column is re-rolled when its top
									 // block is stationary water, and again when check() rejects
									 // it; the loop ends only when one column passes both tests in
									 // the same pass, and tries counts check() rejections only.
									 if(waterdisabled) {
										 while(!notWater) {
											 while(!waterLand) {
												 teleportLocation = new Location(landWorld, x, y, z);
												 // The scan leaves by break, so waterLand stays false
												 // and each pass scans again from the current y.
												 if(teleportLocation.getBlock().getType() != Material.AIR || y <= 0) {
													 break;
												 }
												 y--;
											 }
											 if(teleportLocation.getBlock().getType() == Material.STATIONARY_WATER) {
												 x = xmin + (xmax - xmin) * random.nextDouble();
												 y = 150;
												 z = zmin + (zmax - zmin) * random.nextDouble();
												 waterLand = false;
											 }else{
												 notWater = true;
											 }
											 if(check(teleportLocation) == false) {
												 //Gives up when the range holds no allowed zone
												 if(++tries > 10000) {
													 task.remove(p);
													 p.sendMessage(format("&bWild&aTP &7>> &cNo allowed zone to land in was found"));
													 return;
												 }
												 notWater = false;
												 x = xmin + (xmax - xmin) * random.nextDouble();
												 y = 150;
												 z = zmin + (zmax - zmin) * random.nextDouble();
											 }else{
												 safe = true;
											 }
										 }
									 }else{
										 // Without the water rule a column only needs check() to
										 // accept its top block; isOnLand is cleared on rejection
										 // so the next column is scanned.
										 while(!isOnLand) {
											 teleportLocation = new Location(landWorld, x, y, z);
											 if(teleportLocation.getBlock().getType() != Material.AIR || y <= 0) {
												 break;
											 }
											 y--;
										 }
										 if(check(teleportLocation) == false) {
											 //Gives up when the range holds no allowed zone
											 if(++tries > 10000) {
												 task.remove(p);
												 p.sendMessage(format("&bWild&aTP &7>> &cNo allowed zone to land in was found"));
												 return;
											 }
											 isOnLand = false;
											 x = xmin + (xmax - xmin) * random.nextDouble();
											 y = 150;
											 z = zmin + (zmax - zmin) * random.nextDouble();
										 }else{
											 safe = true;
										 }
									 }
								 }
							 }else if(waterdisabled) {
								 // Without factions only stationary water forces a new column; the
								 // scan ends by setting waterLand, which is cleared again when a
								 // new column is drawn.
								 while(!notWater) {
									 while(!waterLand) {
										 teleportLocation = new Location(landWorld, x, y, z);
										 if(teleportLocation.getBlock().getType() == Material.AIR && y > 0) {
											 y--;
										 }else{
											 waterLand = true;
										 }
									 }
									 if(teleportLocation.getBlock().getType() == Material.STATIONARY_WATER) {
										 x = xmin + (xmax - xmin) * random.nextDouble();
										 y = 150;
										 z = zmin + (zmax - zmin) * random.nextDouble();
										 waterLand = false;
									 }else{
										 notWater = true;
									 }
								 }
							 }else{
								 // Neither the faction filter nor the water rule applies, so the
								 // first scanned column is used as it is.
								 while(!isOnLand) {
									 teleportLocation = new Location(landWorld, x, y, z);
									 if(teleportLocation.getBlock().getType() == Material.AIR && y > 0) {
										 y--;
									 }else{
										 isOnLand = true;
									 }
								 }
							 }
							 //Setting cord text
							 cordsformat = cordsformat.replaceAll("%x%", String.format("%.0f", x));
							 cordsformat = cordsformat.replaceAll("%y%", y+"");
							 cordsformat = cordsformat.replaceAll("%z%", String.format("%.0f", z));
							 message = message.replaceAll("%cords%", cordsformat);
							 //Find Blocks Away
							 message = message.replaceAll("%blocksaway%", (int) teleportLocation.distance(originalLocation) + "");
							 if(enabled) {
								 message = message.replaceAll("%world%", world);
							 }else{
								 message = message.replaceAll("%world%", p.getWorld().getName());
							 }
							 //Safely teleports player after sign click
							 if(enabled) {
								 // Delayed teleports place the player two blocks above the scanned
								 // block, one more than the immediate path.
								 p.teleport(new Location(p.getServer().getWorld(world), (teleportLocation.getX()), (teleportLocation.getY() +2), (teleportLocation.getZ())));
								 p.sendMessage(format(message));
							 }else{
								 if(worlds.contains(p.getWorld().getName())) {
									 p.teleport(new Location(p.getWorld(), (teleportLocation.getX()), (teleportLocation.getY() +2), (teleportLocation.getZ())));
									 p.sendMessage(format(message));
								 }else{
									 p.sendMessage(format(disabledWorld));
								 }
							 }
							 //removes player from Cooldown Task
							 task.remove(p);
							 //Cooldown
							 cooldown.put(p.getName(), cooldownint);
						 }
					 }, timer*20);
					 // Stored so that movement, a new click or a new command can cancel the task
					 // by the id the scheduler returned.
					 task.put(p, taskId);
				 }else{
					 // The seconds left in the map are turned into text by time() and put in place
					 // of %timeleft%.
					 inCooldown = inCooldown.replaceAll("%timeleft%", time(cooldown.get(p.getName()), ""));
					 p.sendMessage(format(inCooldown));
				 }
			 }else{
				 p.sendMessage(format(noPermission));
			 }
		 }
	 }
		 
		 /**
		  * Handles wild and wilderness for players: info, reload, clear and list as single
		  * arguments, and any other arguments ask for a teleport. Other labels do nothing, and
		  * every path returns true, so Bukkit shows no usage text.
		  */
		 @SuppressWarnings("deprecation")
		public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
		  {
			  if (sender instanceof Player) {
				  final Player p = (Player)sender;
				  String noPermission = getConfig().getString("no-permission-message");
				  
				  if (p.hasPermission("wildtp.wild")) {
					  // The empty branch lets labels other than wild and wilderness fall through
					  // to return true.
					  if (!label.equalsIgnoreCase("wild") && !label.equalsIgnoreCase("wilderness")) {
					}
					  else if (args.length == 1 && args[0].equalsIgnoreCase("info")) {
						p.sendMessage(format("&bWild&aTP &7>> &6Made by &cExampleDev &6- Version &9" + getDescription().getVersion()));
					}
					  else if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
						String reloadmsg = getConfig().getString("reload-message");
						if(p.hasPermission("wildtp.reload")){
							// Re-reads config.yml and refreshes the two values cached in fields;
							// the other settings are read from the config on each use.
							getConfig().options().copyDefaults(true);
							saveDefaultConfig();
							reloadConfig();
							cooldownint = getConfig().getInt("teleport-cooldown");
							factionsEnabled = getConfig().getBoolean("factions");
							p.sendMessage(format(reloadmsg));
						}else{
							p.sendMessage(format(noPermission));
						}
					}
					  else if (args.length == 1 && args[0].equalsIgnoreCase("clear")) {
						// Clearing everyone's cooldown is for admins, like reload.
						if(p.hasPermission("wildtp.reload")){
							// Clears every player's cooldown in memory; Storage.yml keeps its
							// Cooldowns section until the next save.
							cooldown.clear();
							p.sendMessage(format("&bWild&2TP &7>> &aCleared Cooldowns"));
						}else{
							p.sendMessage(format(noPermission));
						}
					}
					  else if (args.length == 1 && args[0].equalsIgnoreCase("list")) {
						// Sends the raw map text, such as {name=12}, listing every player with a
						// cooldown.
						p.sendMessage(format("&bWild&2TP &7>> &aCooldown List: " + cooldown));
					}else{
						String disabledWorld = getConfig().getString("disabled-world");
						String worlds = getConfig().getString("command-worlds");
						String world = getConfig().getString("teleport-world");
						String teleporting = getConfig().getString("teleporting");
						String inCooldown = getConfig().getString("player-in-cooldown");
						//Boolean to check if wildtp teleports into the configured world
						Boolean enabled = getConfig().getBoolean("enabled");
						//Teleport delay time and Wilderness Cords
						final int timer = getConfig().getInt("teleport-delay");
						final int xmin = getConfig().getInt("minimum-x");
						final int xmax = getConfig().getInt("maximum-x");
						final int zmin = getConfig().getInt("minimum-z");
						final int zmax = getConfig().getInt("maximum-z");
						
						//Cancels a pending teleport task.
						if(task.containsKey(p)){
                 	   		int taskId = task.get(p);
                 	   		Bukkit.getScheduler().cancelTask(taskId);
                 	   		task.remove(p);
                 	   }
						// Any existing entry, even one already at 0, blocks the request until the
						// repeating task removes it.
						if(cooldown.containsKey(p.getName()) != true) {
							// As with signs, only the wildtp.bypass permission skips the cooldown.
							if(timer <= 0 || p.hasPermission("wildtp.bypass")) {
								//Own copies, as a sign teleport leaves the shared text filled in
								String cordsformat = getConfig().getString("cords-format");
								String message = getConfig().getString("teleported-message");
								Random random = new Random();
								double x = xmin + (xmax - xmin) * random.nextDouble();
								double z = zmin + (zmax - zmin) * random.nextDouble();
								
				              	 //The column is sampled, and the distance measured, in the world the player lands in
				              	 World landWorld = enabled ? p.getServer().getWorld(world) : p.getWorld();
				              	 Location originalLocation = new Location(landWorld, p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ());
				              	 Location teleportLocation = null;
				              	
				              	 int y = 150;
				              	 boolean isOnLand = false;
				              	
				              	// Same scan as the sign's immediate path: down from 150 to the
				              	// first non-air block or y 0, with no water or faction test.
				              	while(!isOnLand) {
				              	    teleportLocation = new Location(landWorld, x, y, z);
				              	    if(teleportLocation.getBlock().getType() == Material.AIR && y > 0) {
				              	        y--;
				              	    }else{
				              	        isOnLand = true;
				              	    }
				              	}
				              	
				              	//Setting cord text
				              	cordsformat = cordsformat.replaceAll("%x%", String.format("%.0f", x));
				              	cordsformat = cordsformat.replaceAll("%y%", y+"");
				              	cordsformat = cordsformat.replaceAll("%z%", String.format("%.0f", z));
				              	message = message.replaceAll("%cords%", cordsformat);
				              	//Find Blocks Away
				              	message = message.replaceAll("%blocksaway%", (int) teleportLocation.distance(originalLocation) + "");
				              	if(enabled) {
				              		message = message.replaceAll("%world%", world);
				              	}else{
				              	message = message.replaceAll("%world%", p.getWorld().getName());
				              	}
				              	//Cooldown
				              	if(!p.hasPermission("wildtp.bypass")) {
				              		cooldown.put(p.getName(), cooldownint);
				              	}
				              	//Safely teleports player after command confirmation
				            	if(enabled) {
				              		// The immediate command teleport lands one block above the
				              		// scanned block.
				              		p.teleport(new Location(p.getServer().getWorld(world), (teleportLocation.getX()), (teleportLocation.getY() +1), (teleportLocation.getZ())));
				              		p.sendMessage(format(message));
				              	}else{
				              		if(worlds.contains(p.getWorld().getName() + "")) {
				              		p.teleport(new Location(p.getWorld(), (teleportLocation.getX()), (teleportLocation.getY() +1), (teleportLocation.getZ())));
				              		p.sendMessage(format(message));
				              		}else{
				                      p.sendMessage(format(disabledWorld));
				              		}
				              	}
				              	}else{
				              		p.sendMessage(format(teleporting));
				              		// As with signs, the destination is drawn when the task fires,
				              		// the delay in seconds times 20 ticks later.
				              		int taskId = Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
										@Override
										public void run() {
											//Own copies, so that tasks of several players do not fill in the same text
											String cordsformat = getConfig().getString("cords-format");
											String message = getConfig().getString("teleported-message");
											Random random = new Random();
											double x = xmin + (xmax - xmin) * random.nextDouble();
											double z = zmin + (zmax - zmin) * random.nextDouble();
											
							              	 //The column is sampled, and the distance measured, in the world the player lands in
							              	 World landWorld = enabled ? p.getServer().getWorld(world) : p.getWorld();
							              	 Location originalLocation = new Location(landWorld, p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ());
							              	 Location teleportLocation = null;
							              	 
							              	 int y = 150;
							            	
							              	 // Read when the task runs, while the sign path reads
							              	 // this setting at click time.
							              	 boolean waterdisabled = getConfig().getBoolean("no-teleport-in-water");
							              	 boolean isOnLand = false;
							              	 boolean waterLand = false;
							              	 boolean notWater = false;
							              	 boolean safe = false;
							              	 int tries = 0;
							              	 
							              	// Without factions the water rule alone decides
							              	// whether a column is re-rolled.
							              	if(factionsEnabled != true) {
										              	 if(waterdisabled) {
										              		while(!notWater) {
										              			while(!waterLand) {
												              		teleportLocation = new Location(landWorld, x, y, z);
												              		if(teleportLocation.getBlock().getType() == Material.AIR && y > 0) {
												              	        y--;
												              	    }else{
												              	    	waterLand = true;
												              	    }
												              	}
												              	if(teleportLocation.getBlock().getType() == Material.STATIONARY_WATER) {
												              		x = xmin + (xmax - xmin) * random.nextDouble();
											                		y = 150;
											                		z = zmin + (zmax - zmin) * random.nextDouble();
											                		waterLand = false;
												              	}else{
											                		notWater = true;
												              	}
										              		}
										              	 }else{												              	
										              	while(!isOnLand) {
										              	    teleportLocation = new Location(landWorld, x, y, z);
										              	    if(teleportLocation.getBlock().getType() == Material.AIR && y > 0) {
										              	        y--;
										              	    }else{
										              	    	isOnLand = true;
										              	    }
										              	}
									              	}
										              	 //Setting cord text
							              				cordsformat = cordsformat.replaceAll("%x%", String.format("%.0f", x));
							              				cordsformat = cordsformat.replaceAll("%y%", y+"");
							              				cordsformat = cordsformat.replaceAll("%z%", String.format("%.0f", z));
							              				message = message.replaceAll("%cords%", cordsformat);
						
							              				//Find Blocks Away
							              				message = message.replaceAll("%blocksaway%", (int) teleportLocation.distance(originalLocation) + "");
							              			  	if(enabled) {
							              			  		message = message.replaceAll("%world%", world);
							              			  		// The destination goes into the shared loc field and
							              			  		// is used right after, within the same task run.
							              			  		loc = new Location(p.getServer().getWorld(world), (teleportLocation.getX()), (teleportLocation.getY() +2), (teleportLocation.getZ()));
							              			  	}else{
							              				message = message.replaceAll("%world%", p.getWorld().getName());
							              				loc = new Location(p.getWorld(), (teleportLocation.getX()), (teleportLocation.getY() +2), (teleportLocation.getZ()));
							              			  	}
							              			  	//Safely teleports player after command confirmation
							              			  	if(enabled) {
							              			  		p.teleport(loc);
							              			  		p.sendMessage(format(message));
							              			  	}else{
									              			  	if(worlds.contains(p.getWorld().getName() + "")) {
									              			  		p.teleport(loc);
									              			  		p.sendMessage(format(message));
							              			  	    }else{
							              			  	      p.sendMessage(format(disabledWorld));
									              			}
							              			  	}
						              		}else{
						              			//Factions Enabled, and locations are caught via its cords and the check void
						              			if(waterdisabled) {
						              			// With factions and the water rule, the inner loop
						              			// finds a non-water column, then check() judges it;
						              			// a rejection clears both water flags so the next
						              			// pass scans a new column from y 150, and success
						              			// teleports from inside the loop and sets safe to
						              			// end it.
						              			while(!safe) {
					              				 while(!notWater) {
								              			while(!waterLand) {
										              		teleportLocation = new Location(landWorld, x, y, z);
										              		if(teleportLocation.getBlock().getType() == Material.AIR && y > 0) {
										              	        y--;
										              	    }else{
										              	    	waterLand = true;
										              	    }
										              	}
										              	if(teleportLocation.getBlock().getType() == Material.STATIONARY_WATER) {
										              		x = xmin + (xmax - xmin) * random.nextDouble();
									                		y = 150;
									                		z = zmin + (zmax - zmin) * random.nextDouble();
									                		waterLand = false;
										              	}else{
									                		notWater = true;
									                		}
								              		}
						              			// Rejections are counted; past 10000 the player is
						              			// told and the task returns early, skipping the
						              			// cooldown and the save below.
						              			if(check(teleportLocation) == false) {
						              				//Gives up when the range holds no allowed zone
						              				if(++tries > 10000) {
						              					task.remove(p);
						              					p.sendMessage(format("&bWild&aTP &7>> &cNo allowed zone to land in was found"));
						              					return;
						              				}
						              				notWater = false;
						              				waterLand = false;
						              				x = xmin + (xmax - xmin) * random.nextDouble();
						              				y = 150;
						              				z = zmin + (zmax - zmin) * random.nextDouble();
						              	    	}else{
										              safe = true;
										           //Setting cord text
										              cordsformat = cordsformat.replaceAll("%x%", String.format("%.0f", x));
										              cordsformat = cordsformat.replaceAll("%y%", y+"");
										              cordsformat = cordsformat.replaceAll("%z%", String.format("%.0f", z));
										              message = message.replaceAll("%cords%", cordsformat);
										              //Find Blocks Away
										              message = message.replaceAll("%blocksaway%", (int) teleportLocation.distance(originalLocation) + "");
										              if(enabled) {
										              	message = message.replaceAll("%world%", world);
										              	loc = new Location(p.getServer().getWorld(world), (teleportLocation.getX()), (teleportLocation.getY() +2), (teleportLocation.getZ()));
										              }else{
										              message = message.replaceAll("%world%", p.getWorld().getName());
										              loc = new Location(p.getWorld(), (teleportLocation.getX()), (teleportLocation.getY() +2), (teleportLocation.getZ()));
										              }
										             //Safely teleports player after command confirmation
										              if(enabled) {
										              	p.teleport(loc);
										              	p.sendMessage(format(message));
										              }else{
								              			  	if(worlds.contains(p.getWorld().getName() + "")) {
								              			  		p.teleport(loc);
								              			  		p.sendMessage(format(message));
										              	    }else{
										              	      p.sendMessage(format(disabledWorld));
								              			}
										              }
				              	    	}
								              	}
					              			}else {
					              			// Factions without the water rule: columns are drawn
					              			// until check() accepts one, under the same 10000 cap.
					              			while(!safe) {
											    while(!isOnLand) {
									              	    teleportLocation = new Location(landWorld, x, y, z);
									              	    if(teleportLocation.getBlock().getType() == Material.AIR && y > 0) {
									              	        y--;
									              	    }else{
									              	    	isOnLand = true;
									              	    }
									              	}
								              	if(check(teleportLocation) == false) {
								              			//Gives up when the range holds no allowed zone
								              			if(++tries > 10000) {
								              				task.remove(p);
								              				p.sendMessage(format("&bWild&aTP &7>> &cNo allowed zone to land in was found"));
								              				return;
								              			}
								              			// isOnLand is cleared so the scan runs again on the
								              			// new column.
								              			isOnLand = false;
								              			x = xmin + (xmax - xmin) * random.nextDouble();
									              		y = 150;
					              						z = zmin + (zmax - zmin) * random.nextDouble();
								              	    }else{
										              	safe = true;
										              //Setting cord text
										              cordsformat = cordsformat.replaceAll("%x%", String.format("%.0f", x));
										              cordsformat = cordsformat.replaceAll("%y%", y+"");
										              cordsformat = cordsformat.replaceAll("%z%", String.format("%.0f", z));
										              message = message.replaceAll("%cords%", cordsformat);
										              //Find Blocks Away
										              message = message.replaceAll("%blocksaway%", (int) teleportLocation.distance(originalLocation) + "");
										              if(enabled) {
										              	message = message.replaceAll("%world%", world);
										              	loc = new Location(p.getServer().getWorld(world), (teleportLocation.getX()), (teleportLocation.getY() +2), (teleportLocation.getZ()));
										              }else{
										              message = message.replaceAll("%world%", p.getWorld().getName());
										              loc = new Location(p.getWorld(), (teleportLocation.getX()), (teleportLocation.getY() +2), (teleportLocation.getZ()));
									                  }
										              //Safely teleports player after command confirmation
										              if(enabled) {
										              	p.teleport(loc);
										              	p.sendMessage(format(message));
										              }else{
								              			  	if(worlds.contains(p.getWorld().getName() + "")) {
								              			  		p.teleport(loc);
								              			  		p.sendMessage(format(message));
										              	    }else{
										              	      p.sendMessage(format(disabledWorld));
								              			}
										              }
				              	    	}
					              	}
					              		}
											}
							              	//removes player from Cooldown Task
							              	task.remove(p);
							              	//Cooldown
											cooldown.put(p.getName(),cooldownint);
							              	//Saving Cooldowns into Storage.yml
								        	if(storageC.getConfigurationSection("Cooldowns") == null) {
								        		storageC.createSection("Cooldowns", cooldown);
								        	}else{
								        		storageC.set("Cooldowns", null);
								        		save();
								        		storageC.createSection("Cooldowns", cooldown);
								        	}save();
										}
				              		}, timer*20);
				              		task.put(p, taskId);
								}
								//Gets REsets message storage (For next wild command)
								cordsformat = getConfig().getString("cords-format");
				              	message = getConfig().getString("teleported-message");
				              	}else{
				              		// Same %timeleft% text as for signs; with 75 seconds left it
				              		// reads 1 min, 15 sec.
				              		inCooldown = inCooldown.replaceAll("%timeleft%", time(cooldown.get(p.getName()), ""));
				              		p.sendMessage(format(inCooldown));
				              	}
				             }
					  }else{
				    	p.sendMessage(format(noPermission));   
				   }
			  }
			  else {
			      // Non-player senders only get this line on standard output, with no reply sent
			      // back to them.
			      System.out.println("[WildTP] You can only send commands from in-game!");
			    }	  
			  return true;
			}	
}
