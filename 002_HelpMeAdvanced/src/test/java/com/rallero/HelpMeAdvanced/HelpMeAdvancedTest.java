/*
 * Runs version 002 of the plugin in ConsoleServer and checks its help list, which admins read,
 * visit and prune with list, goto and remove, along with the reload of messages.txt. Each test
 * deletes only messages.txt, then feeds a script and compares the printed output. PLAYERS puts
 * alice and bob online with bob as op, and carol in the nether as an ordinary player; ALERT is
 * alice's alert up to where her description starts. Passing a second script to run changes
 * messages.txt between the two parts within one server session.
 */
package com.rallero.HelpMeAdvanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;

import org.junit.Before;
import org.junit.Test;

import standin.ConsoleServer;

public class HelpMeAdvancedTest {
	static final Path MESSAGES = Paths.get("plugins/HelpMeAdvanced/messages.txt");
	static final String START = "HelpMeAdvanced version 002 is enabled!\n";
	static final String PLAYERS = "join alice world 10 64 -5\njoin bob world 0 70 0\nop bob\njoin carol nether 1 2 3\n";
	/**
	 * The description and then one space follow ALERT, so an alert without a description ends in
	 * ALERT plus a single space.
	 */
	static final String ALERT = "§4alice§2 needs some help! (world: 10,64,-5) Desription: ";

	@Before
	public void cleanStart() throws Exception {
		// Only the messages file is removed, so each test starts with none unless it writes one.
		Files.deleteIfExists(MESSAGES);
	}

	static String run(String lines) throws Exception {
		return run(lines, null);
	}

	/** Runs lines; unless laterLines is null, then writes "New" to messages.txt and runs laterLines. */
	static String run(String lines, String laterLines) throws Exception {
		// SequenceInputStream asks for the next part only after the previous one has been read to
		// its end, so the file still holds the test's own text while the first lines are read.
		Enumeration<InputStream> parts = new Enumeration<InputStream>() {
			int part;
			public boolean hasMoreElements() {
				return part < (laterLines == null ? 1 : 2);
			}
			public InputStream nextElement() {
				// part is raised here before the text is chosen below: the first call leaves it at
				// 1 and returns lines, and the second finds 1, writes "New" and returns laterLines
				// with part at 2.
				if (part++ == 1) {
					try {
						write("New\n");
					} catch (Exception ex) {
						throw new RuntimeException(ex);
					}
				}
				return new ByteArrayInputStream((part == 1 ? lines : laterLines).getBytes(StandardCharsets.UTF_8));
			}
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only the HelpMeAdvanced class folder or jar is loaded; no Permissions plugin takes part.
		ConsoleServer.run(new SequenceInputStream(parts), out, new File(HelpMeAdvanced.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		return out.toString("UTF-8");
	}

	static void write(String text) throws Exception {
		Files.createDirectories(MESSAGES.getParent());
		Files.write(MESSAGES, text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void firstStartWritesAndSendsDefaultMessages() throws Exception {
		String out = run(PLAYERS + "alice /helpme\nstop\n");
		// The creation notice comes right after the enable line, then alice's three default lines,
		// then bob's alert with an empty description.
		assertEquals(START + "No messages file detected. Creating...\n[alice] An Admin or SuperAdmin will come and help you soon as possible.\n[alice] If no one come and helps you within 5 minutes, perform the command again.\n[alice] Message sent to Admins\n[bob] " + ALERT + " \nHelpMeAdvanced is disabled!\n", out);
		assertEquals(3, Files.readAllLines(MESSAGES).size());
		assertEquals("Message sent to Admins", Files.readAllLines(MESSAGES).get(2));
	}

	@Test
	public void laterStartLoadsColouredMessagesOrAnnouncesAnEmptyFile() throws Exception {
		write("&aHello &4there\nBye\n");
		assertTrue(run(PLAYERS + "alice /helpme\n").contains("[alice] §aHello §4there\n[alice] Bye\n[bob] " + ALERT));
		write("");
		// The file exists but is empty, so there is no creation notice, the empty-file notice goes
		// to the console and alice gets no lines.
		assertEquals(START + "[HelpMeAdvanced] Messages.txt is empty.\n[bob] " + ALERT + " \nHelpMeAdvanced is disabled!\n", run(PLAYERS + "alice /helpme\n"));
	}

	@Test
	public void helpmeListsThePlayerAndAlertsOnlyAdmins() throws Exception {
		// dave counts as an admin through the node alone and carol through nothing; listing twice
		// shows alice both times, so list does not take entries off.
		String out = run(PLAYERS + "join dave world 0 0 0\nperm dave helpmeadvanced.admin\nalice /helpme\nbob /helpme list\nbob /helpme list\n");
		String list = "[bob] §9Players that need help:\n[bob] §a1. alice: world -  \n";
		assertTrue(out.contains("[bob] " + ALERT + " \n[dave] " + ALERT + " \n" + list + list + "HelpMeAdvanced"));
		assertFalse(out.contains("[carol]"));
		// alice receives neither her own alert nor any red refusal.
		assertFalse(out.contains("[alice] §4"));
	}

	@Test
	public void descriptionIsListedAndAlerted() throws Exception {
		String out = run(PLAYERS + "alice /helpme description lost my pick\nbob /helpme list\n");
		// The description shows both in bob's alert and after the dash in the list entry.
		assertTrue(out.contains("[bob] " + ALERT + "lost my pick \n[bob] §9Players that need help:\n[bob] §a1. alice: world - lost my pick \n"));
	}

	@Test
	public void helpShowsSixUsageLines() throws Exception {
		String out = run(PLAYERS + "alice /helpme help\n");
		// With limit -1 trailing pieces are kept, so the piece count minus one is the number of
		// usage lines, here 6.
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
		write("Old\n");
		// The first part runs while the file holds "Old"; "New" is written between the parts.
		String out = run(PLAYERS + "carol /helpme\n", "carol /helpme reload\ncarol /helpme\n");
		// carol's alert sits directly before "New", so reload itself sends carol nothing, and her
		// next /helpme uses the file as read again.
		assertTrue(out.contains("[carol] Old\n[bob] §4carol§2 needs some help! (nether: 1,2,3) Desription:  \n[carol] New\n"));
	}

	@Test
	public void gotoTeleportsAndTakesTheEntryOffTheList() throws Exception {
		write("");
		String out = run(PLAYERS + "alice /helpme\ncarol /helpme\ncarol /helpme goto 1\ncarol /helpme list\nbob /helpme goto 2\nbob /helpme\nbob /helpme list\n");
		// carol may ask for help but may use neither goto nor list; bob's goto 2 reaches carol,
		// who was second after alice, and his own /helpme after it reports carol's place in the
		// nether.
		assertTrue(out.contains("[carol] §4Only Admins can use /helpme goto.\n[carol] §4Only Admins can use /helpme list.\n[bob] §eNow teleporting you to carol\n[bob] §4bob§2 needs some help! (nether: 1,2,3)"));
		// goto took carol off the list, and bob was added at the end with the world he now stands
		// in.
		assertTrue(out.contains("[bob] §9Players that need help:\n[bob] §a1. alice: world -  \n[bob] §a2. bob: nether -  \nHelpMeAdvanced"));
	}

	@Test
	public void removeRenumbersTheListForListAndGoto() throws Exception {
		String out = run(PLAYERS + "alice /helpme\ncarol /helpme\nbob /helpme description stuck\nbob /helpme remove 1\nbob /helpme list\nbob /helpme goto 2\n");
		// remove 1 drops alice, so carol moves up to 1 and bob, with his description, to 2; goto 2
		// then teleports bob to himself.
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
		// The console's /helpme prints nothing, so the creation notice is the last line before the
		// disable line.
		assertTrue(out.endsWith("Creating...\nHelpMeAdvanced is disabled!\n"));
	}

	@Test
	public void badNumbersAndLeftPlayersAreRefusedAndLeaveTheList() throws Exception {
		String out = run(PLAYERS + "alice /helpme\nbob /helpme goto 9\nbob /helpme remove x\nquit alice\nbob /helpme goto 1\nbob /helpme list\n");
		// A number out of range and text that is no number both get the not-in-list refusal.
		assertTrue(out.contains("[bob] §4No number 9 in the list. Typing in /helpme list will show it.\n[bob] §4No number x in the list."));
		// After alice quits, goto 1 is refused because she is offline, and her entry stays on the
		// list.
		assertTrue(out.contains("[bob] §4alice is not online.\n[bob] §9Players that need help:\n[bob] §a1. alice: world -  \nHelpMeAdvanced"));
	}
}
