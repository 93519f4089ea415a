/*
 * Runs the chat plug-in end to end on the host classes. Each test writes a config, enables a new
 * ChatEvents and fires chats. It then compares Alice's packets, Bob's plain messages and the
 * captured console lines. The test object also serves as the Vault economy, permission and chat
 * provider, as a Module and as a NORMAL-priority listener, so one instance supplies every outside
 * value. The logger filter outlives a single call, so start installs it and stop removes it.
 */
package me.au2001.ChatEvents;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each test enables the plug-in on a fresh stand-in server, chats as Alice and reads what Alice, Bob and the console got. */
public class ChatEventsTest implements Economy, Permission, Chat, Module, Listener {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Filled by the logger filter with every message the server logger receives during a test.
	 */
	private final List<String> console = new ArrayList<>();
	/**
	 * Alice holds json, which every config written by enable names, and h, which the event entries
	 * below check; Bob holds none of them, so he gets plain text.
	 */
	private final CraftPlayer alice = new CraftPlayer("Alice", "json", "h", "chatevents.json", "chatevents.hover", "chatevents.click", "chatevents.insertion");
	private final CraftPlayer bob = new CraftPlayer("Bob");
	/**
	 * Read by hasGroupSupport; one test clears it to check that {RANK} is left as typed.
	 */
	private boolean groups = true;
	/**
	 * Set by atNormal to whether the chat was already cancelled when the NORMAL handler ran.
	 */
	private boolean cancelledAtNormal;

	@Before
	public void start() {
		// Drops the plug-ins, listeners and service providers left by the previous test.
		Bukkit.reset();
		// ArrayList.add always returns true, so the filter records every message and also stops it
		// from being printed.
		Bukkit.getLogger().setFilter(record -> !console.add(record.getMessage()));
	}

	@After
	public void stop() {
		// The Minecraft logger is global, so the filter must go or later logging would still feed
		// this instance's list.
		Bukkit.getLogger().setFilter(null);
	}

	/** Enables the plug-in with a config.yml of this priority and other keys, or with the shipped one when config is null. */
	private File enable(String priority, String config) throws Exception {
		File data = folder.newFolder();
		// Writes a YAML flow map; permission is fixed to json, which only Alice holds.
		if (config != null) Files.write(new File(data, "config.yml").toPath(), ("{permission: json, priority: " + priority + ", " + config + "}").getBytes("UTF-8"));
		ChatEvents plugin = new ChatEvents();
		plugin.setDataFolder(data);
		Bukkit.getPluginManager().enablePlugin("ChatEvents", plugin);
		return data;
	}

	private AsyncPlayerChatEvent chat(String message) {
		// Recipients are Alice then Bob, in that order, and include the sender.
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(alice, message, new LinkedHashSet<Player>(asList(alice, bob)));
		Bukkit.getPluginManager().callEvent(event);
		return event;
	}

	/** Alice got one packet, this JSON with ' for ". */
	private void assertPacket(String expected) {
		// Parsing the expected text gives the same json-simple objects the connection records, so
		// key order does not matter and exactly one packet must have been sent.
		assertEquals(asList(JSONValue.parse(expected.replace('\'', '"'))), alice.getHandle().playerConnection.sent);
	}

	@Test
	public void enableWritesShippedConfigAndHandlesChat() throws Exception {
		File data = enable(null, null);
		// The saved config.yml must equal the embedded one byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get(getClass().getResource("/config.yml").toURI())), Files.readAllBytes(new File(data, "config.yml").toPath()));
		assertTrue(chat("hi").isCancelled());
	}

	@Test
	public void jsonRecipientGetsOnePacketWithEvents() throws Exception {
		enable(null, null);
		chat("hi");
		assertPacket("['§a<',{'text':'§aAlice','hoverEvent':{'action':'show_text','value':'§eAlice\\n§7Click to message'},"
				+ "'clickEvent':{'action':'suggest_command','value':'/msg Alice '},'insertion':'Alice'},'§a> §f','§fhi']");
		// Alice gets the packet instead of a plain message, not in addition to one.
		assertEquals(asList(), alice.messages);
	}

	@Test
	public void plainRecipientAndConsoleGetFormat() throws Exception {
		enable(null, null);
		chat("hi");
		assertEquals(asList("§a<Alice§a> §fhi"), bob.messages);
		// The console line is the same format with the colour codes stripped.
		assertEquals(asList("<Alice> hi"), console);
	}

	@Test
	public void vaultPlaceholdersFilledOnlyWithVault() throws Exception {
		// Priority monitor and no event entries; the first chat runs before Vault is enabled.
		enable("monitor", "format: '{MONEY} {RANK} {PREFIX} {SUFFIX}', events: {}");
		chat("hi");
		Bukkit.getPluginManager().enablePlugin("Vault", new Vault());
		Bukkit.getServicesManager().register(Economy.class, this);
		Bukkit.getServicesManager().register(Permission.class, this);
		Bukkit.getServicesManager().register(Chat.class, this);
		chat("hi");
		// Without Vault every placeholder is expected to read NaN. With Vault, getBalance gives 5
		// and format turns it into $5.0, while the group, prefix and suffix come straight from the
		// methods below. Vault arrives after the plug-in was enabled and is still used.
		assertEquals(asList("NaN NaN NaN NaN", "$5.0 admin [A] !"), bob.messages);
	}

	@Test
	public void moduleFillsItsTokenUntilRemoved() throws Exception {
		enable("monitor", "format: '{PAIR} {MESSAGE}', events: {}");
		ChatEvents.addModule(this);
		chat("hi");
		ChatEvents.removeModules(this);
		chat("hi");
		// For Bob, {PAIR} becomes getValue(Alice, Bob), which is Alice>Bob. After removeModules
		// the token is left as typed.
		assertEquals(asList("Alice>Bob hi", "{PAIR} hi"), bob.messages);
	}

	@Test
	public void onlyConfiguredPriorityActsAndUnknownFallsBackToMonitor() throws Exception {
		// At LOW the plug-in runs before the NORMAL handler, which then sees the event cancelled.
		chatAt("Low");
		assertTrue(cancelledAtNormal);
		// An unknown priority is expected to mean MONITOR, which runs after NORMAL, so the handler
		// sees the event uncancelled.
		chatAt("bogus");
		assertFalse(cancelledAtNormal);
		// atNormal cancels this chat before the MONITOR plug-in sees it, so it reaches neither Bob
		// nor the console.
		chat("spam");
		// Bob's list and the console list carry over across both chatAt calls, which gives one hi
		// from each run.
		assertEquals(asList("hi", "hi"), bob.messages);
		assertEquals(asList("hi", "hi"), console);
	}

	private void chatAt(String priority) throws Exception {
		// Clears the earlier plug-in and this listener, so each run has exactly one of each.
		Bukkit.reset();
		enable(priority, "format: '{MESSAGE}', events: {}");
		// Registered after the plug-in, but handlers are sorted by priority, so registration order
		// does not decide which runs first.
		Bukkit.getPluginManager().registerEvents(this, null);
		assertTrue(chat("hi").isCancelled());
	}

	@EventHandler
	private void atNormal(AsyncPlayerChatEvent event) {
		cancelledAtNormal = event.isCancelled();
		if (event.getMessage().equals("spam")) event.setCancelled(true);
	}

	@Test
	public void eventEntryLeftOutWithoutPermissionOrDisabledAndKeepsLineBreaks() throws Exception {
		// Entry o covers x, which is not in the format, so its insertion appears nowhere. In entry
		// p the hover passes on h, the click fails on c, which Alice lacks, and the insertion is
		// disabled.
		enable("monitor", "format: '<{PLAYER}>', events: {o: {vars: x, insertion: {permission: h, value: o}}, p: {vars: '{PLAYER}', hover: {permission: h, action: show_text, value: 'a\\nb'},"
				+ " click: {permission: c, action: run_command, value: /c}, insertion: {permission: h, value: i, disabled: true}}}");
		chat("hi");
		// Only the hover survives. The config's backslash and n, written in single quotes, arrive
		// as a real line break.
		assertPacket("['<',{'text':'Alice','hoverEvent':{'action':'show_text','value':'a\\nb'}},'>']");
	}

	@Test
	public void varsListAndStarCoverPlaceholdersAndTextWithEscapedMessage() throws Exception {
		// '*' gives insertion s to the literal text, and the list gives insertion l to both
		// placeholders.
		enable("monitor", "format: '<{PLAYER}> {MESSAGE}!', events: {s: {vars: '*', insertion: {permission: h, value: s}},"
				+ " l: {vars: ['{MESSAGE}', '{PLAYER}'], insertion: {permission: h, value: l}}}");
		// The quotes and the backslash in the message must come out escaped in the JSON text.
		chat("\"hi\" \\");
		assertPacket("[{'insertion':'s','text':'<'},{'insertion':'l','text':'Alice'},{'insertion':'s','text':'> '},"
				+ "{'insertion':'l','text':'\\\"hi\\\" \\\\'},{'insertion':'s','text':'!'}]");
	}

	@Test
	public void customFallsBackToDisplayNameAndRankStaysWithoutGroups() throws Exception {
		enable("monitor", "format: '{CUSTOM} {RANK}', events: {}");
		alice.setDisplayName("Ali");
		// Without group support, {RANK} is expected to stay as typed.
		groups = false;
		Bukkit.getPluginManager().enablePlugin("Vault", new Vault());
		Bukkit.getServicesManager().register(Permission.class, this);
		chat("hi");
		// getCustomName is null for Alice, so {CUSTOM} falls back to her display name, Ali.
		assertEquals(asList("Ali {RANK}"), bob.messages);
	}

	/**
	 * Concatenation with a double, so a balance of 5 becomes $5.0.
	 */
	public String format(double amount) {
		return "$" + amount;
	}

	public double getBalance(Player player) {
		return 5;
	}

	public boolean hasGroupSupport() {
		return groups;
	}

	public boolean hasSuperPermsCompat() {
		return true;
	}

	public String getPrimaryGroup(Player player) {
		return "admin";
	}

	public String getPlayerPrefix(Player player) {
		return "[A]";
	}

	public String getPlayerSuffix(Player player) {
		return "!";
	}

	public String getReplacement() {
		return "{PAIR}";
	}

	/**
	 * Gives Alice>Bob when Alice chats and Bob reads the message.
	 */
	public String getValue(Player sender, Player viewer) {
		return sender.getName() + ">" + viewer.getName();
	}
}
