/*
 * Runs the ClearChat plug-in end to end. Each test writes config.yml into a fresh temporary
 * folder, starts the stub Server over it and feeds it console lines. It then checks two things:
 * the text the server printed and the messages recorded on ClearChat.log. start must come first,
 * because it makes the server that run feeds. run may follow any number of times, often after
 * config.yml is rewritten and an operator sends /ccreload. Printed text builds up over the whole
 * test, so each returned string also holds earlier output.
 */
package cz.BelriVex.ClearChat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test runs the plug-in on the stand-in server, fed console lines as the start command is. */
class ClearChatTest {
    /**
     * JUnit makes a new directory for each test. It becomes the server's world container, so
     * config() and the plug-in's own config path both point into it.
     */
    @TempDir
    Path folder;
    /**
     * Filled through an auto-flushing PrintStream in the platform charset, which out.toString()
     * also uses, so the § colour prefixes compare intact.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final List<String> log = new ArrayList<>();
    /**
     * Keeps only each record's raw message, without level or formatting, so assertions match the
     * exact text given to the logger.
     */
    private final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        public void flush() {
        }

        public void close() {
        }
    };
    private Server server;

    /**
     * This reaches the plug-in's file only if plugin.yml names it ClearChat, since JavaPlugin
     * builds plugins/NAME/config.yml under the world container.
     */
    private Path config() {
        return folder.resolve("plugins/ClearChat/config.yml");
    }

    /** Starts a server over a config.yml holding the given lines, then runs the console lines. */
    private String start(boolean permissionsEx, String config, String... lines) throws Exception {
        Files.createDirectories(config().getParent());
        // Written before start(), because start() calls onEnable, which reads this file. An empty
        // string loads as nothing, so only the plug-in's defaults apply.
        Files.writeString(config(), config);
        // Attached before start() so that the enabling record is caught.
        ClearChat.log.addHandler(handler);
        // Each new Server also makes a new PermissionsEx, which replaces the static manager, so
        // nodes granted in an earlier test are gone.
        server = new Server(folder.toFile(), new PrintStream(out, true), permissionsEx);
        server.start();
        return run(lines);
    }

    private String run(String... lines) {
        for (String line : lines) {
            server.console(line);
        }
        return out.toString();
    }

    @AfterEach
    void removeHandler() {
        // Each test instance adds its own handler to the one shared logger. Removing it stops
        // earlier tests' lists from still filling.
        ClearChat.log.removeHandler(handler);
    }

    @Test
    void enableWritesDefaultsAndKeepsValues() throws Exception {
        // Only char-count is in the file. The other keys appear only when the plug-in saves with
        // copyDefaults on, and putIfAbsent keeps the file's 3 over the default.
        start(false, "char-count: 3\n");
        String yml = Files.readString(config());
        assertTrue(log.contains("[ClearChat 1.2] enabling..."));
        assertTrue(yml.contains("char-count: 3"));
        for (String key : new String[] {"action: kick", "caps-action: 1", "caps-text:", "ops-protection: true",
                "replace-message:", "kick-message-user:", "debug: false", "perms-use: true", "kick-message-broadcast:"}) {
            assertTrue(yml.contains(key), key);
        }
    }

    @Test
    void stopDisables() throws Exception {
        start(false, "", "stop");
        assertEquals("[ClearChat 1.2] disabling...", log.get(log.size() - 1));
    }

    @Test
    void ccListsCommandsForOperatorsOnly() throws Exception {
        String out = start(false, "", "join ann op", "join bob", "ann: /cc", "bob: /cc");
        assertTrue(out.contains("to ann: \u00a7e/ccreload"));
        assertTrue(out.contains("to bob: \u00a7cYou don't have permission"));
    }

    @Test
    void ccversionForOperatorsOnly() throws Exception {
        String out = start(false, "", "join ann op", "join bob", "ann: /ccversion", "bob: /ccversion");
        assertTrue(out.contains("to ann: \u00a7eVersion 1.2"));
        assertTrue(out.contains("to bob: \u00a7cYou don't have permission"));
    }

    @Test
    void ccreloadAppliesEditedConfig() throws Exception {
        start(false, "", "join ann op", "join bob");
        // Replaces the whole file with one key. After /ccreload, the default char-count of 7 is
        // written back beside it. Bob's line, a letter followed by eight '!', is then replaced
        // instead of getting him kicked.
        Files.writeString(config(), "action: replace\n");
        String out = run("ann: /ccreload", "bob: a!!!!!!!!");
        assertTrue(out.contains("to ann: \u00a7bReloaded OK."));
        assertTrue(out.contains("<bob> I can't write here.. Because I sux.."));
        assertTrue(Files.readString(config()).contains("char-count: 7"));
    }

    @Test
    void consoleCommandOnlyWarns() throws Exception {
        // The console sender always counts as an operator, yet nothing is printed at all; the only
        // output is a log record.
        assertEquals("", start(false, "", "/cc"));
        assertTrue(log.contains("This is not a console command."));
    }

    @Test
    void capsReplacesOrKicks() throws Exception {
        // By default the caps line is swapped for a red warning. After a reload with caps-action
        // 2, the same line kicks bob, who is still online.
        String out = start(false, "", "join bob", "bob: HELLO THERE");
        assertTrue(out.contains("<bob> \u00a7cDont write with CAPS LOCK switched ON!"));
        assertFalse(out.contains("<bob> HELLO THERE"));
        Files.writeString(config(), "caps-action: 2\n");
        out = run("join ann op", "ann: /ccreload", "bob: HELLO THERE");
        assertTrue(out.contains("bob kicked: Dont write with CAPS LOCK switched ON!"));
    }

    @Test
    void symbolsKickOrReplace() throws Exception {
        // The kick removes bob from the server's players, so the replace case needs eve, who
        // joined earlier.
        String out = start(false, "", "join bob", "join eve", "bob: a!!!!!!!!");
        assertTrue(out.contains("bob kicked: Can you write? Heh you sux..."));
        assertTrue(out.contains("<bob> \u00a7cI was kicked because I sux..."));
        Files.writeString(config(), "action: replace\n");
        out = run("join ann op", "ann: /ccreload", "eve: a!!!!!!!!");
        assertTrue(out.contains("<eve> I can't write here.. Because I sux.."));
    }

    @Test
    void lonePunctuationGoesNowhere() throws Exception {
        // The empty result shows that each one-character line was cancelled, with no kick or reply
        // either.
        assertEquals("", start(false, "", "join bob", "bob: .", "bob: *", "bob: !"));
        assertTrue(log.contains("[ClearChat 1.2] Message from player bob wasn't sent (too short message)."));
    }

    @Test
    void permissionsExNodesDecide() throws Exception {
        // PermissionsEx is enabled here, so bob's nodes let a non-operator use both commands and
        // send a caps-and-symbols line untouched.
        String out = start(true, "", "join bob", "perm bob clearchat.basic", "perm bob clearchat.reload",
                "perm bob clearchat.protect", "bob: /cc", "bob: /ccreload", "bob: HELLO THERE!!!!!!!!");
        assertTrue(out.contains("to bob: \u00a7e/ccreload"));
        assertTrue(out.contains("to bob: \u00a7bReloaded OK."));
        assertTrue(out.contains("<bob> HELLO THERE!!!!!!!!"));
    }

    @Test
    void scoreBoundary() throws Exception {
        // With default settings, a letter plus seven '!' passes and so do fifteen letters, while
        // sixteen letters get eve kicked.
        String out = start(false, "", "join bob", "join eve", "bob: a!!!!!!!", "bob: abcdefghijklmno",
                "eve: abcdefghijklmnop");
        assertTrue(out.contains("<bob> a!!!!!!!"));
        assertTrue(out.contains("<bob> abcdefghijklmno"));
        assertTrue(out.contains("eve kicked:"));
    }

    @Test
    void capsNeedsLengthAndMajority() throws Exception {
        // Counting letters: HELLOWORLD, ten of ten capitals, passes. HELLO world, five of ten,
        // passes. HELLO WOrld, seven of ten, is blocked.
        String out = start(false, "", "join bob", "bob: HELLOWORLD", "bob: HELLO world", "bob: HELLO WOrld");
        assertTrue(out.contains("<bob> HELLOWORLD"));
        assertTrue(out.contains("<bob> HELLO world"));
        assertFalse(out.contains("<bob> HELLO WOrld"));
    }

    @Test
    void otherCapsActionTurnsCapsOff() throws Exception {
        // A caps-action other than 1 or 2 leaves caps lines alone.
        assertTrue(start(false, "caps-action: 3\n", "join bob", "bob: HELLO THERE").contains("<bob> HELLO THERE"));
    }

    @Test
    void protectionWithoutPermissionsEx() throws Exception {
        // Without PermissionsEx, the node granted to bob does not spare him. Operator ann is
        // spared until ops-protection is set to false and reloaded.
        String out = start(false, "", "join ann op", "join bob",
                "perm bob clearchat.protect", "ann: HELLO THERE!!!!!!!!", "bob: a!!!!!!!!");
        assertTrue(out.contains("<ann> HELLO THERE!!!!!!!!"));
        assertTrue(out.contains("bob kicked:"));
        Files.writeString(config(), "ops-protection: false\n");
        out = run("ann: /ccreload", "ann: a!!!!!!!!");
        assertTrue(out.contains("ann kicked:"));
    }

    @Test
    void protectionWithPermissionsEx() throws Exception {
        // With PermissionsEx on, operator ann's caps line passes, but her symbol line is still
        // replaced.
        String out = start(true, "action: replace\n", "join ann op", "ann: HELLO THERE", "ann: a!!!!!!!!");
        assertTrue(out.contains("<ann> HELLO THERE"));
        assertTrue(out.contains("<ann> I can't write here.. Because I sux.."));
    }

    @Test
    void permsUseFalseFallsBackToOperators() throws Exception {
        // perms-use: false sets the enabled PermissionsEx aside, so bob's node does not help.
        // debug: true adds the log record checked below.
        String out = start(true, "perms-use: false\ndebug: true\n", "join bob", "perm bob clearchat.basic", "bob: /cc");
        assertTrue(out.contains("to bob: \u00a7cYou don't have permission"));
        assertTrue(log.contains("[ClearChat 1.2] Not using PermissionsEX (Debug)"));
    }
}
