/*
 * Runs the HelpMeAdvanced plugin inside ConsoleServer by feeding it a script of console lines and
 * comparing everything printed with the expected text. Before each test the whole plugins folder
 * is deleted and the plugin's static permission handler is reset, so no messages.txt, grant or
 * handler carries over from one test to the next. PLAYERS puts alice and bob online with bob as
 * op, and ALERT is what an admin receives when alice asks for help. Tests that also pass the
 * Permissions class load it as a second plugin beside HelpMeAdvanced.
 */
package com.rallero.HelpMeAdvanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nijikokun.bukkit.Permissions.Permissions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;

import org.junit.Before;
import org.junit.Test;

import standin.ConsoleServer;

public class HelpMeAdvancedTest {
	static final Path MESSAGES = Paths.get("plugins/HelpMeAdvanced/messages.txt");
	/**
	 * Tests that compare the whole output expect it to start with these two enable lines, which
	 * are printed when no Permissions plugin is loaded.
	 */
	static final String START = "HelpMeAdvanced version 001 is enabled!\nPermission system not detected, defaulting to OP\n";
	static final String PLAYERS = "join alice world 10 64 -5\njoin bob world 0 70 0\nop bob\n";
	/**
	 * ChatColor prints as the section sign and its code, so §4 and §2 are dark red and dark green;
	 * the world name and alice's join coordinates 10, 64, -5 run together with no separator.
	 */
	static final String ALERT = "§4alice§2 needs some help! (world10,64,-5)";

	@Before
	public void cleanStart() throws Exception {
		// The field is static, so without this a handler set in one test would still be there in
		// the next, even in one that loads no Permissions plugin.
		HelpMeAdvanced.permissionHandler = null;
		if (Files.exists(Paths.get("plugins"))) {
			// Reverse order puts every file before the folder holding it, so each folder is
			// already empty when File.delete reaches it.
			Files.walk(Paths.get("plugins")).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	static String run(String lines, Class<?>... plugins) throws Exception {
		String[] paths = new String[plugins.length];
		for (int i = 0; i < plugins.length; i++) {
			// Each class's code source is its jar or class folder, which ConsoleServer searches
			// for plugin.yml.
			paths[i] = new File(plugins[i].getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ConsoleServer.run(new ByteArrayInputStream(lines.getBytes(StandardCharsets.UTF_8)), out, paths);
		// ConsoleServer points System.out at out for the run, so this holds every printed line,
		// player messages and console lines alike.
		return out.toString("UTF-8");
	}

	static void write(Path file, String text) throws Exception {
		Files.createDirectories(file.getParent());
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void firstStartWritesAndSendsDefaultMessages() throws Exception {
		String out = run(PLAYERS + "alice /helpme\nstop\n", HelpMeAdvanced.class);
		// The three default lines go to alice one by one, then the alert goes only to bob, the
		// sole op; alice gets no copy of her own alert.
		assertEquals(START + "[alice] An Admin or SuperAdmin will come and help you soon as possible.\n[alice] If no one come and helps you within 5 minutes, perform the command again.\n[alice] Message sent to Admins\n[bob] " + ALERT + "\nHelpMeAdvanced is disabled!\n", out);
		assertEquals(3, Files.readAllLines(MESSAGES).size());
		assertEquals("Message sent to Admins", Files.readAllLines(MESSAGES).get(2));
	}

	@Test
	public void laterStartSendsColouredMessagesInOrder() throws Exception {
		// Each "&" before a colour code becomes the section sign, so "&a" is sent as "§a", and
		// lines go out in file order.
		write(MESSAGES, "&aHello &4there\nBye\n");
		String out = run(PLAYERS + "alice /helpme\n", HelpMeAdvanced.class);
		assertTrue(out.contains("[alice] §aHello §4there\n[alice] Bye\n[bob] " + ALERT + "\n"));
	}

	@Test
	public void emptyMessagesFileIsAnnouncedAndSendsNothing() throws Exception {
		write(MESSAGES, "");
		// With an empty file the notice goes to the console, which prints it without a player
		// prefix, alice gets nothing, and bob is still alerted.
		String out = run(PLAYERS + "alice /helpme\n", HelpMeAdvanced.class);
		assertEquals(START + "[HelpMeAdvanced] Messages.txt is empty.\n[bob] " + ALERT + "\nHelpMeAdvanced is disabled!\n", out);
	}

	@Test
	public void adminsAreOpsNodeHoldersAndPermissionsGrantees() throws Exception {
		write(Paths.get("plugins/Permissions/permissions.txt"), "carol helpmeadvanced.admin\n");
		// carol holds the node only through permissions.txt, dave only through the console perm
		// line, and eve through neither; bob is op.
		String out = run(PLAYERS + "join carol world 1 1 1\njoin dave world 2 2 2\nperm dave helpmeadvanced.admin\njoin eve world 3 3 3\nalice /helpme\n", HelpMeAdvanced.class, Permissions.class);
		assertFalse(out.contains("not detected"));
		// Alerts follow join order because ConsoleServer hands out its players from a
		// LinkedHashMap.
		assertTrue(out.contains("[bob] " + ALERT + "\n[carol] " + ALERT + "\n[dave] " + ALERT + "\n"));
		assertFalse(out.contains("[alice] " + ALERT));
		assertFalse(out.contains("[eve]"));
	}

	@Test
	public void helpShowsUsage() throws Exception {
		String out = run(PLAYERS + "alice /helpme help\n", HelpMeAdvanced.class);
		assertTrue(out.contains("[alice] Typing in \"/helpme will alert Admins that you need help!\"\n[alice] Typing in \"/helpme description \"Description here\" (Without quotes) will alert Admins that you need help and add a description\nHelpMeAdvanced"));
	}

	@Test
	public void descriptionAloneIsRefused() throws Exception {
		String out = run(PLAYERS + "alice /helpme description\n", HelpMeAdvanced.class);
		// The exact match shows no alert reached bob, so the bare keyword is refused before
		// anything is sent.
		assertEquals(START + "[alice] §4Missing description. Please add a one word description.\nHelpMeAdvanced is disabled!\n", out);
	}

	@Test
	public void descriptionIsAddedToTheAlertOfItsPlayerOnly() throws Exception {
		write(MESSAGES, "");
		String out = run(PLAYERS + "join carol nether 1 2 3\nalice /helpme description lost my pick\ncarol /helpme lost my pick\n", HelpMeAdvanced.class);
		// Each word after "description" is followed by a space, hence "lost my pick "; carol's
		// words without the keyword are not refused, yet her alert ends with an empty description.
		assertTrue(out.endsWith("[bob] " + ALERT + " Description: lost my pick \n[bob] §4carol§2 needs some help! (nether1,2,3) Description: \nHelpMeAdvanced is disabled!\n"));
	}

	@Test
	public void unknownArgumentIsRefused() throws Exception {
		String out = run(PLAYERS + "alice /helpme please\n", HelpMeAdvanced.class);
		assertEquals(START + "[alice] §4Unrecognized argument. Typing in /helpme will alert Admins that you need help!\nHelpMeAdvanced is disabled!\n", out);
	}

	@Test
	public void consoleHelpmeDoesNothingAndStopDisables() throws Exception {
		String out = run(PLAYERS + "/helpme\nstop\nalice /helpme\n", HelpMeAdvanced.class);
		// A /helpme typed on the console prints nothing, and the alice line after stop is never
		// read, so only the enable and disable lines remain.
		assertEquals(START + "HelpMeAdvanced is disabled!\n", out);
	}
}
