package me.raldeno.dz;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import org.bukkit.Bukkit;
import org.junit.*;

// Runs the built plug-in in a real server in target/server, with players from stubs/Client.java.
public class MainIT {
	static Proc server;
	static int marks;
	List<Proc> clients = new ArrayList<>();

	@BeforeClass
	public static void start() throws Exception {
		Path dir = Files.createDirectories(Paths.get("target/server/plugins")).getParent();
		for (String f : new String[] {"eula.txt", "server.properties", "plugins/RaldeNo.jar"}) {
			Files.copy(Paths.get("server", f), dir.resolve(f), StandardCopyOption.REPLACE_EXISTING);
		}
		String jar = Paths.get(Bukkit.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		server = new Proc("java", "-Dfile.encoding=UTF-8", "-cp", jar, "org.bukkit.craftbukkit.Main", "nogui");
		server.await("Enabling RaldeNo");
		server.await("Done (");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.p.destroy();
		server.p.waitFor();
	}

	@After
	public void quit() {
		for (Proc c : clients) {
			c.p.destroy();
		}
	}

	@Test
	public void console() throws Exception {
		assertTrue(console("raldeno").contains("This Cmd are only used in the main game."));
	}

	@Test
	public void commandWithoutPermission() throws Exception {
		Proc alex = join("Alex");
		console("give Alex apple");
		alex.in.println("/raldeno");
		alex.await("You don\\u0027t the right permission to use this command.");
		assertTrue(found("Alex {Inventory:[{id:\"minecraft:apple\"}]}"));
	}

	@Test
	public void commandGivesAxe() throws Exception {
		raldeno("Steve");
		assertTrue(found("Steve {Inventory:[{Slot:1b,id:\"minecraft:diamond_axe\",tag:{display:{Name:\"§b§lRaldeNo\","
				+ "Lore:[\"§7§lPoison Effect III\",\"§cSoulbound\"]},ench:[{id:16s,lvl:3s}]}}]}"));
		assertFalse(found("Steve {Inventory:[{id:\"minecraft:apple\"}]}"));
	}

	@Test
	public void hitWithAxePoisons() throws Exception {
		Proc bob = raldeno("Bob"), carl = join("Carl");
		console("tp Carl Bob");
		Thread.sleep(4000);
		bob.in.println("hold 3\nhit Carl");
		bob.await("sound game.player.hurt");
		assertFalse(found("Carl {ActiveEffects:[{Id:19b}]}"));
		Thread.sleep(1000);
		bob.in.println("hold 1\nhit Carl");
		bob.await("effect 2002");
		carl.await("effect 2002");
		assertTrue(found("Carl {ActiveEffects:[{Id:19b,Amplifier:2b}]}"));
	}

	@Test
	public void soulboundItemsCannotBeDropped() throws Exception {
		Proc dan = raldeno("Dan");
		dan.in.println("hold 1\ndrop\nhold 0\ndrop\nhold 2\ndrop\n/sync");
		dan.await("Unknown command");
		assertTrue(found(item("dirt")));
		assertFalse(found(item("diamond_axe")) || found(item("stone")));
		assertTrue(found("Dan {Inventory:[{Slot:0b,id:\"minecraft:stone\"},{Slot:1b,id:\"minecraft:diamond_axe\"}]}"));
	}

	@Test
	public void soulboundItemsStayOutOfDeathDrops() throws Exception {
		raldeno("Eve");
		console("kill Eve");
		assertTrue(found(item("dirt")));
		assertFalse(found(item("diamond_axe")) || found(item("stone")));
	}

	// An op with the axe in slot 1, a soulbound stone in slot 0 and dirt in slot 2.
	Proc raldeno(String name) throws Exception {
		Proc c = join(name);
		console("op " + name + "\ngive " + name + " apple");
		c.in.println("/raldeno");
		c.await("sound random.orb");
		console("give " + name + " stone 1 0 {display:{Lore:[\"§cSoulbound\"]}}\ngive " + name + " dirt\nkill @e[type=Item]");
		return c;
	}

	Proc join(String name) throws Exception {
		Proc c = new Proc("java", "../../stubs/Client.java", name, "25565");
		clients.add(c);
		server.await(name + "[/");
		return c;
	}

	static String item(String id) {
		return "@e[type=Item] {Item:{id:\"minecraft:" + id + "\"}}";
	}

	boolean found(String target) throws Exception {
		return console("testfor " + target).contains("Found");
	}

	String console(String lines) throws Exception {
		server.in.println(lines + "\nsay ." + ++marks + ".");
		return server.await("[Server] ." + marks + ".");
	}

	static class Proc {
		Process p;
		PrintStream in;
		Path log;
		int seen;

		Proc(String... command) throws IOException {
			log = Files.createTempFile(Paths.get("target"), "", ".log");
			p = new ProcessBuilder(command).directory(new File("target/server")).redirectErrorStream(true).redirectOutput(log.toFile()).start();
			in = new PrintStream(p.getOutputStream(), true, "UTF-8");
		}

		String await(String text) throws Exception {
			for (int i = 0; i < 600; i++, Thread.sleep(100)) {
				String out = new String(Files.readAllBytes(log), "UTF-8");
				int at = out.indexOf(text, seen);
				if (at >= 0) {
					String before = out.substring(seen, at);
					seen = at + text.length();
					return before;
				}
			}
			throw new AssertionError("No " + text + " in " + log);
		}
	}
}
