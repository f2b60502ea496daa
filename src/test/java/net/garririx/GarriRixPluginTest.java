/*
 * Runs the GarriRix plug-in end to end: each test types console lines into a StandInServer and
 * searches the captured console text for the plug-in's replies. start joins Steve and Alex and
 * makes only Steve an operator, and type clears the capture first, so each call returns only its
 * own lines' output. Restarts reuse the same folder, so the config.yml and balances.yml written by
 * one server are what the next one reads.
 */
package net.garririx;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Drives the plug-in through the stand-in server, loaded through its plugin.yml as a server loads it. */
class GarriRixPluginTest {
    /**
     * A fresh empty folder per test, so neither config nor balances carry over between tests.
     */
    @TempDir
    File plugins;
    /**
     * Shared by every server the test starts; each start and each type call resets it before
     * capturing.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private StandInServer server;
    private String startLog;

    @BeforeEach
    void start() throws Exception {
        start(true);
    }

    private void start(boolean placeholderApi) throws Exception {
        console.reset();
        server = new StandInServer(new PrintStream(console, true, StandardCharsets.UTF_8), placeholderApi);
        server.load(getClass().getClassLoader(), plugins);
        startLog = console.toString(StandardCharsets.UTF_8);
        type("join Steve", "join Alex", "op Steve");
    }

    /** Replaces config.yml and starts a new server on the same folder. */
    private void restartWith(String config) throws Exception {
        // The earlier server is dropped without stop, so its onDisable never runs before the new
        // one reads this file.
        Files.writeString(new File(plugins, "GarriRix/config.yml").toPath(), config);
        start(true);
    }

    private String type(String... lines) {
        console.reset();
        for (String line : lines) {
            server.run(line);
        }
        return console.toString(StandardCharsets.UTF_8);
    }

    private static void assertHas(String output, String... parts) {
        for (String part : parts) {
            assertTrue(output.contains(part), () -> "no \"" + part + "\" in:\n" + output);
        }
    }

    @Test
    void startWritesDefaultConfigAndRegistersExpansion() throws Exception {
        assertHas(Files.readString(new File(plugins, "GarriRix/config.yml").toPath()), "starting-balance: 0", "baltop-page-size: 10");
        assertHas(startLog, "[GarriRix] PlaceholderAPI expansion registered.", "SoldSMP Economy enabled.");
    }

    @Test
    void startWithoutPlaceholderApiRegistersNoExpansion() throws Exception {
        start(false);
        assertHas(startLog, "SoldSMP Economy enabled.");
        assertFalse(startLog.contains("expansion"), startLog);
    }

    @Test
    void payMovesMoneyAndTellsAnOnlineTarget() {
        type("eco give Steve 2m");
        assertHas(type("as Steve pay Alex 1.5m"), "[to Steve] [SoldSMP] You sent $1.5m to Alex.", "[to Alex] [SoldSMP] You received $1.5m from Steve.");
        type("quit Alex");
        // Alex is offline now, yet the payment lands: Alex 1.5m + 100k = 1.6m and Steve 2m − 1.5m
        // − 100k = 400k, with no line sent to Alex.
        String out = type("as Steve pay Alex 100k", "balance Alex", "balance Steve");
        assertHas(out, "You sent $100k to Alex.", "Alex has $1.6m.", "Steve has $400k.");
        assertFalse(out.contains("[to Alex]"), out);
    }

    @Test
    void payRefusalsMoveNothing() {
        type("eco give Alex 10");
        assertHas(type("pay Alex 5"), "Only players can use /pay.");
        assertHas(type("as Alex pay Steve"), "Usage: /pay <player> <amount>");
        assertHas(type("as Alex pay Nobody 5"), "That player could not be found.");
        // The lower-case name still matches Alex, so self-payment is caught ignoring case.
        assertHas(type("as Alex pay alex 5"), "You cannot send money to yourself.");
        assertHas(type("as Alex pay Steve 0"), "Invalid amount.");
        assertHas(type("as Alex pay Steve 11"), "You do not have enough money. Your balance: $10");
        // None of the refusals above moved money: Alex keeps 10 and Steve 0.
        assertHas(type("balance Alex", "balance Steve"), "Alex has $10.", "Steve has $0.");
    }

    @Test
    void balanceShowsOwnAndOthers() {
        type("eco give Alex 1k");
        assertHas(type("as Alex balance"), "[to Alex] [SoldSMP] Alex has $1k.");
        assertHas(type("as Steve bal Alex"), "[to Steve] [SoldSMP] Alex has $1k.");
    }

    @Test
    void balanceRefusals() {
        assertHas(type("balance"), "Usage: /bal <player>");
        assertHas(type("as Alex bal Steve"), "[to Alex] [SoldSMP] You do not have permission.");
        assertHas(type("balance Nobody"), "Player not found.");
    }

    @Test
    void baltopRanksRichestFirst() {
        // The newline inside the expected text checks the order, not just that both lines appear.
        assertHas(type("eco give Alex 1k", "eco give Steve 2m", "baltop"), "BALTOP (1/1)", "#1 Steve - $2m\n#2 Alex - $1k");
    }

    @Test
    void baltopPaging() throws Exception {
        assertHas(type("baltop"), "BALTOP (1/1)", "No players have been saved yet.");
        restartWith("baltop-page-size: 1");
        type("eco give Alex 1k", "eco give Steve 2m");
        // Page 9 of 2 is shown as the last page, and the non-number abc below as the first.
        assertHas(type("baltop 9"), "BALTOP (2/2)", "#2 Alex - $1k");
        String first = type("baltop abc");
        assertHas(first, "BALTOP (1/2)", "#1 Steve - $2m");
        assertFalse(first.contains("Alex"), first);
    }

    @Test
    void ecoSetsGivesAndTakes() {
        assertHas(type("eco set Steve 1k"), "New balance of Steve: $1k");
        assertHas(type("eco give Steve 500"), "New balance of Steve: $1.5k");
        assertHas(type("eco take Steve 1k"), "New balance of Steve: $500");
    }

    @Test
    void ecoRules() throws Exception {
        assertHas(type("as Alex eco give Alex 5"), "[to Alex] [SoldSMP] You do not have permission.");
        // Taking 1m from 5 leaves 0, not a negative balance.
        assertHas(type("eco give Alex 5", "eco take Alex 1m"), "New balance of Alex: $0");
        assertHas(type("eco give Steve"), "Amount is missing.");
        assertHas(type("eco pay Steve 5"), "Unknown action.");
        assertHas(type("eco give Nobody 5"), "Player not found.");
        assertHas(type("eco"), "/eco set|give|take|reset <player> [amount]");
        restartWith("starting-balance: 100");
        // reset goes back to the configured starting-balance of 100, not to 0.
        assertHas(type("eco give Steve 5", "eco reset Steve", "balance Steve"), "Reset the balance of Steve.", "Steve has $100.");
        assertHas(type("eco resetall", "baltop"), "All balances have been reset.", "No players have been saved yet.");
    }

    @Test
    void amountsAreParsedAndShownWithTheConfiguredSymbol() throws Exception {
        restartWith("symbol: \"€\"");
        // 1,500.5 reads as 1500.5, which is 1.5005k and prints as 1.5k with the configured symbol
        // in place of $.
        assertHas(type("eco set Steve 1,500.5"), "New balance of Steve: €1.5k");
    }

    @Test
    void placeholdersAreFilled() {
        type("eco give Steve 1.5m");
        // Alex has nothing yet: balance shows $0 and short shows 0 without the symbol, while the
        // _Steve and top_1 forms read Steve's 1.5m.
        assertHas(type("papi parse Alex %garririx_balance% %garririx_short% %garririx_balance_Steve% %garririx_top_1_name% %garririx_top_1_formatted%"),
                "$0 0 $1.5m Steve $1.5m");
    }

    @Test
    void placeholderRules() {
        type("eco give Steve 1.5");
        // raw shows two decimals, 1.50; a rank with nobody gives -, and an unknown field or
        // placeholder comes back unchanged.
        assertHas(type("papi parse Steve %garririx_raw% %garririx_raw_Steve% %garririx_top_1_balance% %garririx_top_9_name% %garririx_top_1_x% %garririx_nothing%"),
                "1.50 1.50 1.50 - %garririx_top_1_x% %garririx_nothing%");
    }

    @Test
    void balancesAreReadBackAfterRestart() throws Exception {
        type("eco give Steve 2m", "eco give Alex 1k");
        // stop calls onDisable, after which balances.yml must hold each player's name and balance.
        server.stop();
        assertHas(Files.readString(new File(plugins, "GarriRix/balances.yml").toPath()), "name: Steve", "balance: 2000000.0");
        start(true);
        assertHas(type("baltop"), "#1 Steve - $2m\n#2 Alex - $1k");
    }

    @Test
    void negativeStoredBalanceIsReadAsZero() throws Exception {
        // Written before a new server starts on the folder, this file holds one player with a
        // stored balance of -5.0 under a random UUID.
        Files.writeString(new File(plugins, "GarriRix/balances.yml").toPath(),
                "players:\n  " + UUID.randomUUID() + ":\n    name: Grim\n    balance: -5.0\n");
        start(true);
        // The negative balance is read as 0 and the player still appears in baltop.
        assertHas(type("baltop"), "#1 Grim - $0");
    }
}
