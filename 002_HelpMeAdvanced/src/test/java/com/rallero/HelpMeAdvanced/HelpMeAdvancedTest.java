package com.rallero.HelpMeAdvanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

import standin.ConsoleServer;

public class HelpMeAdvancedTest {
	static final Path MESSAGES = Paths.get("plugins/HelpMeAdvanced/messages.txt");
	static final String START = "HelpMeAdvanced version 002 is enabled!\n";
	static final String PLAYERS = "join alice world 10 64 -5\njoin bob world 0 70 0\nop bob\njoin carol nether 1 2 3\n";
	static final String ALERT = "§4alice§2 needs some help! (world: 10,64,-5) Desription: ";

	@Before
	public void cleanStart() throws Exception {
		Files.deleteIfExists(MESSAGES);
	}

	static String run(String lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ConsoleServer.run(new ByteArrayInputStream(lines.getBytes(StandardCharsets.UTF_8)), out, new File(HelpMeAdvanced.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		return out.toString("UTF-8");
	}

	static void write(String text) throws Exception {
		Files.createDirectories(MESSAGES.getParent());
		Files.write(MESSAGES, text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void firstStartWritesDefaultMessagesWithoutSendingThem() throws Exception {
		String out = run(PLAYERS + "alice /helpme\nstop\n");
		assertEquals(START + "No messages file detected. Creating...\n[bob] " + ALERT + " \nHelpMeAdvanced is disabled!\n", out);
		assertEquals(3, Files.readAllLines(MESSAGES).size());
		assertEquals("Message sent to Admins", Files.readAllLines(MESSAGES).get(2));
	}

	@Test
	public void laterStartLoadsColouredMessagesOrAnnouncesAnEmptyFile() throws Exception {
		write("&aHello &4there\nBye\n");
		assertTrue(run(PLAYERS + "alice /helpme\n").contains("[alice] §aHello §4there\n[alice] Bye\n[bob] " + ALERT));
		write("");
		assertEquals(START + "[HelpMeAdvanced] Messages.txt is empty.\n[bob] " + ALERT + " \nHelpMeAdvanced is disabled!\n", run(PLAYERS + "alice /helpme\n"));
	}

	@Test
	public void helpmeListsThePlayerAndAlertsOnlyAdmins() throws Exception {
		String out = run(PLAYERS + "join dave world 0 0 0\nperm dave helpmeadvanced.admin\nalice /helpme\nbob /helpme list\nbob /helpme list\n");
		String list = "[bob] §9Players that need help:\n[bob] §a1. alice: world -  \n";
		assertTrue(out.contains("[bob] " + ALERT + " \n[dave] " + ALERT + " \n" + list + list + "HelpMeAdvanced"));
		assertFalse(out.contains("[carol]"));
		assertFalse(out.contains("[alice] §4"));
	}

	@Test
	public void descriptionIsListedAndAlerted() throws Exception {
		String out = run(PLAYERS + "alice /helpme description lost my pick\nbob /helpme list\n");
		assertTrue(out.contains("[bob] " + ALERT + "lost my pick \n[bob] §9Players that need help:\n[bob] §a1. alice: world - lost my pick \n"));
	}

	@Test
	public void helpShowsSixUsageLines() throws Exception {
		String out = run(PLAYERS + "alice /helpme help\n");
		assertEquals(6, out.split("\\[alice\\] Typing in \"/helpme ", -1).length - 1);
		assertTrue(out.contains("[alice] Typing in \"/helpme remove \"Number from list here\" (Without quotes) will remove that player from the list\"\nHelpMeAdvanced"));
	}

	@Test
	public void descriptionAloneIsRefused() throws Exception {
		String out = run(PLAYERS + "alice /helpme description\n");
		assertTrue(out.endsWith("\n[alice] §4Missing description. Please add a one word description.\nHelpMeAdvanced is disabled!\n"));
	}

	@Test
	public void reloadReadsTheFileAgain() throws Exception {
		// the first start writes the defaults without loading them
		String out = run(PLAYERS + "carol /helpme\ncarol /helpme reload\ncarol /helpme\n");
		assertTrue(out.contains("[bob] §4carol§2 needs some help! (nether: 1,2,3) Desription:  \n[carol] An Admin or SuperAdmin will come and help you soon as possible.\n"));
	}

	@Test
	public void gotoTeleportsAndTakesTheEntryOffTheList() throws Exception {
		String out = run(PLAYERS + "alice /helpme\ncarol /helpme\nbob /helpme goto 2\nbob /helpme\nbob /helpme list\n");
		assertTrue(out.contains("[bob] §eNow teleporting you to carol\n[bob] §4bob§2 needs some help! (nether: 1,2,3)"));
		assertTrue(out.contains("[bob] §9Players that need help:\n[bob] §a1. alice: world -  \n[bob] §a2. bob: nether -  \nHelpMeAdvanced"));
	}

	@Test
	public void removeRenumbersTheListForListAndGoto() throws Exception {
		String out = run(PLAYERS + "alice /helpme\ncarol /helpme\nbob /helpme description stuck\nbob /helpme remove 1\nbob /helpme list\nbob /helpme goto 2\n");
		assertTrue(out.contains("[bob] §e#1 removed from list.\n[bob] §9Players that need help:\n[bob] §a1. carol: nether -  \n[bob] §a2. bob: world - stuck \n[bob] §eNow teleporting you to bob\n"));
	}

	@Test
	public void unknownArgumentIsRefused() throws Exception {
		String out = run(PLAYERS + "alice /helpme please\n");
		assertTrue(out.endsWith("\n[alice] §4Unrecognized argument. Typing in /helpme will alert Admins that you need help!\nHelpMeAdvanced is disabled!\n"));
	}

	@Test
	public void consoleHelpmeDoesNothingAndStopDisables() throws Exception {
		String out = run(PLAYERS + "/helpme\nstop\nalice /helpme\n");
		assertTrue(out.endsWith("Creating...\nHelpMeAdvanced is disabled!\n"));
	}

	@Test
	public void badNumbersGiveAnErrorAndLeaveTheList() throws Exception {
		String out = run(PLAYERS + "alice /helpme\nbob /helpme goto 9\nbob /helpme remove x\nbob /helpme list\n");
		assertTrue(out.contains("[bob] An error occurred while performing /helpme: java.lang.IndexOutOfBoundsException"));
		assertTrue(out.contains("[bob] An error occurred while performing /helpme: java.lang.NumberFormatException"));
		assertTrue(out.contains("[bob] §a1. alice: world -  \nHelpMeAdvanced"));
	}
}
