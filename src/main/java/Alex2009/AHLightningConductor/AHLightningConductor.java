/*
 * Turns signs into lightning conductors. A sign whose second line reads "--[AHLC]--" is recorded
 * in a properties file, and each lightning strike is moved onto the nearest recorded sign within
 * the configured distance. Conductor positions are stored as keys "[world|x|y|z]" in the same file
 * as the "conductor-distance" setting, and every helper reloads and rewrites the whole file
 * instead of keeping it in memory. onEnable runs loadConfiguration first so the file exists before
 * anything reads it. The strike handler parses the file's raw lines, redirects the bolt to the top
 * of the column the chosen sign hangs on, and pulses a lever behind that column.
 */
package Alex2009.AHLightningConductor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.weather.LightningStrikeEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class AHLightningConductor extends JavaPlugin {
	public final static Logger log = Logger.getLogger("Minecraft");
	
	private WListener weatherListener;
	private PListener playerListener;
	private BListener blockListener;
	
	static String name = "AHLightningConductor";
	String version = "1.3"; 
	
	Hashtable<Player,Boolean> lightning = new Hashtable<Player,Boolean>();
	PluginManager pm;
	PluginDescriptionFile plugin = this.getDescription();
	
	/**
	 * Default maximum distance in blocks between a strike and a conductor. onEnable replaces it
	 * with conductor-distance from the file, or writes it there when the key is absent.
	 */
	double conductordistance = 70;
	
	/**
	 * Makes sure the folder and LightningConductors.properties exist, creating an empty file when
	 * needed, so the later FileInputStream reads in onEnable and the helpers find a file. Both
	 * branches end with the same file check, and paths are relative to the server's working
	 * directory.
	 */
	public void loadConfiguration() {
		log.info(name+": Checking config file...");
		
		
		File folder = new File("plugins/"+name);
		
		if(!folder.exists()){
			folder.mkdir();
			log.info(name+": Config folder created.");
			
				File file = new File("plugins/"+name+"/LightningConductors.properties");
				if(!file.exists()){
					try{
						FileWriter fw = new FileWriter("plugins/"+name+"/LightningConductors.properties");
						fw.write("");
						fw.close();
					} catch (IOException e) {
						log.info(name+" Error: " + e.getMessage());
					}
					log.info(name+": Config file created.");
				}
			
		}else{
				File file = new File("plugins/"+name+"/LightningConductors.properties");
				if(!file.exists()){
					try{
						FileWriter fw = new FileWriter("plugins/"+name+"/LightningConductors.properties");
						fw.write("");
						fw.close();
					} catch (IOException e) {
						log.info(name+" Error: " + e.getMessage());
					}
					log.info(name+": Config file created.");
				}
		}
		log.info(name+": Checking complete.");
	}
	
    public void onDisable(){
    	log.info(name+" version "+version+" is now disabled.");
    }
    
	@SuppressWarnings("static-access")
	public void onEnable() {
		log.info("");
		log.info("");
		log.info("");
		log.info("Loading "+name+" plugin...");
		
		loadConfiguration();
		
		pm = getServer().getPluginManager();
		
		playerListener = new PListener(this);
		weatherListener = new WListener(this);
		blockListener = new BListener(this);
		
		pm.registerEvents(playerListener, this);
		pm.registerEvents(weatherListener, this);
		pm.registerEvents(blockListener, this);
		
		
		try {
			Properties props = new Properties();
			FileInputStream in = new FileInputStream("plugins/"+name+"/LightningConductors.properties");
			props.load(in);
			in.close();
			// When the key is missing the default is added and the file is rewritten; the
			// conductor entries already loaded into props are saved back with it, so none are
			// dropped.
			if(props.getProperty("conductor-distance") != null){
				conductordistance = Double.valueOf(props.getProperty("conductor-distance"));
			}else{
				props.put("conductor-distance", String.valueOf(conductordistance));
				FileOutputStream out = new FileOutputStream("plugins/"+name+"/LightningConductors.properties");
				props.save(out, "WARNING: Do NOT delete this file.");
				out.close();
			}
		} catch (IOException e) {
			log.info(name + " Error: " + e.getMessage());
		}
		log.info(name+": The conductor distance is "+conductordistance);
		
		log.info(name+" version "+version+" is now enabled.");
		log.info("");
		log.info("");
		log.info("");
		
	}
    
    public class WListener implements Listener{
    	AHLightningConductor plugin;
    	public WListener(AHLightningConductor plugin) {
			this.plugin = plugin;
		}
    	
    	@SuppressWarnings("deprecation")
    	@EventHandler(priority = EventPriority.NORMAL)
        public void onLightningStrike(LightningStrikeEvent event){
    		try {
				// Reads the file as plain text rather than through Properties so each stored line
				// can be split by hand; only lines starting with "[" are conductors, which skips
				// the '#' header lines and the conductor-distance entry.
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("plugins/"+name+"/LightningConductors.properties")));
				String line;
				Boolean ConductorInRange = false;
				Location loc; //loc of conductor
				Hashtable<String,Integer> strike = new Hashtable<String,Integer>();
				while ((line = in.readLine()) != null) {
					if (line.startsWith("[")){
						// A stored line such as "[world|10|64|-5]=LightningConductor" becomes
						// "world|10|64|-5=LightningConductor", splits on '|' into world, 10, 64
						// and "-5=LightningConductor", and the '=' split below recovers -5 as z.
						line = line.replace("[", "");
						line = line.replace("]", "");
						String[] kordinate = line.split("\\|");
						loc = new Location(plugin.getServer().getWorld(kordinate[0]), Double.valueOf(kordinate[1]),Double.valueOf(kordinate[2]),Double.valueOf(kordinate[3].split("\\=")[0]));
						// Keep only conductors in the strike's world, within conductordistance of it,
						// whose position still holds a sign (an exploded sign leaves its entry). The !=
						// compares object references, so a conductor at exactly the strike point
						// is not excluded by it.
						if(kordinate[0].equals(event.getWorld().getName()) && event.getLightning().getLocation().distance(loc) <= conductordistance && loc != event.getLightning().getLocation() && loc.getBlock().getState() instanceof Sign){
							// The key is the distance followed by "[world|x|y|z]", for example
							// "12.5[world|10|64|-5]"; the coordinates keep keys distinct even when
							// two signs are equally far away.
							strike.put(String.valueOf(event.getLightning().getLocation().distance(loc))+"["+line.split("\\=")[0]+"]", 1);
							ConductorInRange = true;
						}
					}
				}
				in.close();
				Vector<String> v = new Vector<String>(strike.keySet());
				// With no conductor in range the strike is left untouched. Otherwise the key with
				// the smallest numeric distance prefix wins, compared as parsed doubles so "9.0"
				// ranks below "12.5", which a plain string comparison would get wrong.
				if(ConductorInRange == true){
					//das dem blitz am nächsten gelegene
					String nearest = Collections.min(v, (a, b) -> Double.compare(
							Double.parseDouble(a.split("\\[")[0]), Double.parseDouble(b.split("\\[")[0])));
					// Splitting "12.5[world|10|64|-5]" on '[' leaves "world|10|64|-5]", whose '|'
					// parts give the block coordinates once the trailing ']' is stripped.
					String[] kordinaten = nearest.split("\\[")[1].split("\\|");
					kordinaten[0] = kordinaten[0].replace("[", "");
					kordinaten[3] = kordinaten[3].replace("]", "");
					Location loc2 = new Location(event.getWorld(), Integer.valueOf(kordinaten[1]), Integer.valueOf(kordinaten[2]), Integer.valueOf(kordinaten[3]));
					// The scan above kept only positions that still hold a sign.
					Sign signBlock = (Sign) loc2.getBlock().getState();
					// block the sign is attached to
					Location attachedPos = signBlock.getBlock().getLocation();
					// The sign's raw data selects the horizontal neighbour it is attached to: 2
					// gives z+1, 3 gives z-1, 4 gives x+1 and 5 gives x-1; any other value leaves
					// the sign's own position.
					if(signBlock.getRawData() == 2){
						attachedPos.setZ(attachedPos.getZ()+1);
					} else if(signBlock.getRawData() == 3){
						attachedPos.setZ(attachedPos.getZ()-1);
					} else if(signBlock.getRawData() == 4){
						attachedPos.setX(attachedPos.getX()+1);
					} else if(signBlock.getRawData() == 5){
						attachedPos.setX(attachedPos.getX()-1);
					}
					
					Block LightningBlock = attachedPos.getBlock();
					Material type = LightningBlock.getType();
					
					// climb to the top of the column of that block type
					Integer block = 0;
					// Counts how many blocks upward share the attached block's type. If y 64 to 66
					// match and 67 differs, block ends at 3 and the bolt is placed at y 67, just
					// above the column.
					while (event.getWorld().getBlockAt((int)attachedPos.getX(), (int)attachedPos.getY()+block, (int)attachedPos.getZ()).getType() == type) {
						block++;
					}
					Location newloc = new Location(
							event.getWorld(), attachedPos.getX(), attachedPos.getY()+block, attachedPos.getZ());
					event.getLightning().teleport(newloc);
					// Reads the sign state again and pulses the lever placed behind the attached
					// block.
					setLever((Sign) loc2.getBlock().getState(), true);
				}
			} catch (IOException e) {
				log.info(name + " Error: " + e.getMessage());
			}
    	}
    }
    
    public class PListener implements Listener{
    	AHLightningConductor plugin;
    	public PListener(AHLightningConductor plugin) {
			this.plugin = plugin;
		}
    	
    }
    
    public class BListener implements Listener{
    	AHLightningConductor plugin;
    	public BListener(AHLightningConductor plugin) {
			this.plugin = plugin;
		}
    	
    	@EventHandler(priority = EventPriority.NORMAL)
    	public void onSignChange(SignChangeEvent event){
    		// Index 1 is the sign's second line; a sign without the marker text is left alone.
    		if(!event.getLine(1).isEmpty()){
	    		if(event.getLine(1).equals("--[AHLC]--") && event.getPlayer().hasPermission("AHLightningConductor.CanCreateConductor")){
	    			event.setLine(0, "LightningConductor");
	    			Block block = event.getBlock();
	    			addLightningConductor(block);
	    			event.getPlayer().sendMessage(ChatColor.GREEN+"Lightning conductor created.");
	    		} else if(event.getLine(1).equals("--[AHLC]--")){
	    			event.getPlayer().sendMessage(ChatColor.RED+"You can´t create a lightning conductor.");
	    			event.setCancelled(true);
	    		}
    		}
    	}
    	
    	@SuppressWarnings("deprecation")
		@EventHandler(priority = EventPriority.NORMAL)
    	public void onBlockBreak(BlockBreakEvent event){
    		// Only blocks with these two type ids are passed on; delLightningConductor still does
    		// nothing for blocks not recorded in the file.
    		if(event.getBlock().getType().getId() == 68 || event.getBlock().getType().getId() == 63){
	    		Block b = event.getBlock();
	    		delLightningConductor(b, event);
    		}
    	}
    	
    	
		
    }
    
    /**
     * Looks up the block's "[world|x|y|z]" key in a fresh load of the file; a failed read is
     * reported as not a conductor.
     */
    public static boolean isALightningConductor(Block block){
    	try {
			Properties props = new Properties();
			FileInputStream in = new FileInputStream("plugins/"+name+"/LightningConductors.properties");
			props.load(in);
			in.close();
			
			String key = "["+block.getWorld().getName()+"|"+block.getX()+"|"+block.getY()+"|"+block.getZ()+"]";
			if(props.getProperty(key) == null){
				return false;
			}else{
				return true;
			}
		} catch (IOException e) {
			log.info(name + " Error: " + e.getMessage());
			return false;
		}
    				    	
    }
    
    /**
     * Skips blocks already recorded. Otherwise it loads every entry, adds this one with the value
     * "LightningConductor" and saves the whole set back, keeping conductor-distance and the other
     * conductors.
     */
    public static void addLightningConductor(Block block){
    	if(!isALightningConductor(block)){
    		try {
    			Properties props = new Properties();
    			FileInputStream in = new FileInputStream("plugins/"+name+"/LightningConductors.properties");
    			props.load(in);
    			in.close();
    			
    			//Default Data
				String key = "["+block.getWorld().getName()+"|"+block.getX()+"|"+block.getY()+"|"+block.getZ()+"]";
				props.put(key, "LightningConductor");
				FileOutputStream out = new FileOutputStream("plugins/"+name+"/LightningConductors.properties");
				props.save(out, "WARNING: Do NOT delete this file.");
				out.close();
			} catch (IOException e) {
				log.info(name + " Error: " + e.getMessage());
			}
    	}
    }
    
    /**
     * The removal message is sent only when the block was recorded and the rewrite succeeded; the
     * break itself is never cancelled.
     */
    public static void delLightningConductor(Block block, BlockBreakEvent event){
    	if(isALightningConductor(block)){
    		try {
    			Properties props = new Properties();
    			FileInputStream in = new FileInputStream("plugins/"+name+"/LightningConductors.properties");
    			props.load(in);
    			in.close();
    			
				String key = "["+block.getWorld().getName()+"|"+block.getX()+"|"+block.getY()+"|"+block.getZ()+"]";
				props.remove(key);
				FileOutputStream out = new FileOutputStream("plugins/"+name+"/LightningConductors.properties");
				props.save(out, "WARNING: Do NOT delete this file.");
				out.close();
				event.getPlayer().sendMessage(ChatColor.GREEN+"Lightning conductor removed.");
			} catch (IOException e) {
				log.info(name + " Error: " + e.getMessage());
			}
    	}
    }
    
    /**
     * Uses the same raw-data directions as the strike handler but two blocks out, so the lever
     * sits on the far side of the block the sign hangs on; with raw data 2, a sign at z 10 gives a
     * lever at z 12.
     */
    public static void setLever(Sign signBlock, boolean state) {
    	final World w = signBlock.getWorld();
    	final Location leverPos = signBlock.getBlock().getLocation();
		if(signBlock.getRawData() == 2){
			leverPos.setZ(leverPos.getZ()+2);
		} else if(signBlock.getRawData() == 3){
			leverPos.setZ(leverPos.getZ()-2);
		} else if(signBlock.getRawData() == 4){
			leverPos.setX(leverPos.getX()+2);
		} else if(signBlock.getRawData() == 5){
			leverPos.setX(leverPos.getX()-2);
		}
    	// Nothing happens when state is false or the block at that spot is not a lever.
    	if (state && w.getBlockAt(leverPos).getType().equals(Material.LEVER)) {
			w.getBlockAt(leverPos).setData((byte)(w.getBlockAt(leverPos).getData() | 0x8)); // Let's face it, we'll only be using the 0x8 bit anyway
			// The delayed task writes a fixed data value chosen from the sign's facing (2 gives 3,
			// 3 gives 4, 4 gives 1, 5 gives 2). This replaces the whole data byte, so it also
			// clears the 0x8 bit set above. It checks for the lever again in case it was removed
			// meanwhile.
			TimerTask run = new TimerTask(){
				@Override
				public void run(){
					if (w.getBlockAt(leverPos).getType().equals(Material.LEVER)) {
						Byte d = 0;
						if(signBlock.getRawData() == 2){
							d = 3;
						} else if(signBlock.getRawData() == 3){
							d = 4;
						} else if(signBlock.getRawData() == 4){
							d = 1;
						} else if(signBlock.getRawData() == 5){
							d = 2;
						}
						w.getBlockAt(leverPos).setData(d);
					}
				}
			};
			// Runs once, 20 ticks (about 1000 ms) later, on the server thread.
			Bukkit.getScheduler().scheduleSyncDelayedTask(Bukkit.getPluginManager().getPlugin(name), run, 20L);
		}
	}
}
