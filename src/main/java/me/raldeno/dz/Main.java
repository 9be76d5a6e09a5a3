/*
 * Bukkit plugin that hands out a named diamond axe by command, poisons players struck with it, and
 * blocks items whose lore carries the Soulbound line from dropping. The axe is recognised by its
 * display name when dealing damage, but by lore text when dropped or when its owner dies, so both
 * strings in the item builder must stay in step with those checks.
 */
package me.raldeno.dz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Main extends JavaPlugin implements Listener {
	public List<Material> IDrop = Arrays.asList(Material.DIAMOND_AXE);
    public final HashMap<Block, ArrayList<Block>> YUnbreak = new HashMap<Block, ArrayList<Block>>();
	
	@Override
	public void onEnable() {
		// Registering itself as listener is what makes every @EventHandler method here receive
		// events.
		Bukkit.getPluginManager().registerEvents(this, this);
	}
	HashMap<String, Long> cooldown = new HashMap<String, Long>();
	
	//ITEM RALDENO
	public ItemStack RaldeNo() {
    	// Builds a fresh axe on each call; the lore line must equal the death and drop checks
    	// exactly, and the display name must match the damage check ignoring case.
    	ItemStack RaldeNo = new ItemStack(Material.DIAMOND_AXE, 1);
    	ArrayList Lore1 = new ArrayList();
    	ItemMeta Im1 = RaldeNo.getItemMeta();
    	Im1.setDisplayName("§b§lRaldeNo");
    	Lore1.add("§7§lPoison Effect III");
    	Lore1.add("§cSoulbound");
    	Im1.setLore(Lore1);
    	RaldeNo.setItemMeta(Im1);
    	RaldeNo.addEnchantment(Enchantment.DAMAGE_ALL, 3);
    	return RaldeNo;
    }

	 //Soulbound
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
      // Matches are collected first and removed after the loop, since removing from the drops list
      // while iterating it would throw ConcurrentModificationException.
      ArrayList<ItemStack> remove = new ArrayList<>();
      for (ItemStack i : e.getDrops()) {
        ItemMeta itemMeta = i.getItemMeta();
        if (itemMeta.hasLore()) {
          List<String> lore = itemMeta.getLore();
          for (String s : lore) {
			System.out.println(s);
		}
          // Only a lore line equal to the whole colour-coded string counts; partial text does not
          // match.
          if (lore.contains("§cSoulbound")) {
            remove.add(i);
          }
        }
      }
      for (ItemStack is : remove) {
        e.getDrops().remove(is);
      }
    }
    
    private boolean Drop(ItemStack I) {
        if (this.IDrop.contains(I.getType())) {
          return true;
        }
        return false;
      }
    @EventHandler
    public void Soulbound(PlayerDropItemEvent e){
    	// Cancelling keeps the item in the player's inventory.
    	if((e.getItemDrop() != null) &&
				e.getItemDrop().getItemStack().hasItemMeta() &&
				e.getItemDrop().getItemStack().getItemMeta().hasLore() &&
				e.getItemDrop().getItemStack().getItemMeta().getLore().contains("§cSoulbound")) {
    		 e.setCancelled(true);
    		 return;
    	}else if(e.getItemDrop().getItemStack().getType() == Material.DIAMOND_AXE) {
    		e.setCancelled(true);
    		return;
    	}

    }
    //EFFECT
    @EventHandler (priority = EventPriority.HIGH,ignoreCancelled = true)
    public void Effect(EntityDamageByEntityEvent e){
    // Only player-on-player hits count, and hits already cancelled never reach here because of
    // ignoreCancelled.
    if (!(e.getEntity() instanceof Player) || !(e.getDamager() instanceof Player)) {
    	return;
    }
    Player P = (Player) e.getEntity();
    Player D = (Player) e.getDamager();
    ItemStack hand = D.getItemInHand();
    	if (hand != null && hand.hasItemMeta() && hand.getItemMeta().hasDisplayName() && hand.getItemMeta().getDisplayName().equalsIgnoreCase("§b§lRaldeNo")){
    	   // 80 ticks is 4 seconds at 20 ticks per second; amplifier 2 is Poison III because
    	   // amplifiers start at zero.
    	   P.addPotionEffect(new PotionEffect(PotionEffectType.POISON,80, 2));
    	   // Each online player is sent the effect at the victim's location.
    	   for(Player O : Bukkit.getOnlinePlayers()){
       	  	O.playEffect(P.getLocation(), Effect.POTION_BREAK,0);}
       	 }
    	
    	}


    
  //RALDENO CMD
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
	    if (sender instanceof Player) {
	      Player P = (Player)sender;
	      if (command.getName().equalsIgnoreCase("raldeno")) {
	       if(P.hasPermission("raldeno.use")){
	    	   // The whole inventory is wiped first, then the axe goes into slot 1, the second
	    	   // hotbar slot.
	    	   P.getInventory().clear();
	    	   P.getInventory().setItem(1, RaldeNo());
	    	   P.playSound(P.getLocation(), Sound.ORB_PICKUP, 1.0F, 1.0F);
	    	   }else{
	    		   P.sendMessage("§cYou don't the right permission to use this command.");
	    	   }
	         return true;
	      }
	      return true;
	      }
	    // Non-player senders, such as the console, only get this message.
	    Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "This Cmd are only used in the main game.");
	    return true;
	  }
	

}
