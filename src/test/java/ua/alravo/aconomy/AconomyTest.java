/*
 * Drives the plug-in end to end through a StandinServer with a fresh temporary folder for each
 * test, typing console lines and checking what the console and each player received. Expected
 * texts come from the plug-in's own config.yml, with & turned into §, so edits to the messages do
 * not break the tests. After each line, run waits until the plug-in's executor has finished the
 * work queued so far, so balances and messages are settled before any assertion. Exceptions that
 * escape any thread are collected, and the after-each step fails if the list is not empty once the
 * server has stopped.
 */
package ua.alravo.aconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinPlayer;
import standin.StandinServer;
import ua.alravo.aconomy.utils.FormatHelper;

class AconomyTest {
    @TempDir
    File dir;
    StandinServer server;
    Main main;
    // What the plug-in's threads threw
    List<Throwable> errors = new CopyOnWriteArrayList<>();

    @BeforeEach
    void start() throws Exception {
        // The handler is JVM-wide and replaced for each test, so it writes into the current test's
        // list; a task given to execute that throws ends its pool worker and lands here.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
        server = new StandinServer(dir);
        main = (Main) server.plugin;
    }

    @AfterEach
    void stop() {
        // Stopping runs onDisable, which waits up to a minute for the executor, so late failures
        // are recorded before the check below.
        server.console("stop");
        assertEquals(Collections.emptyList(), errors);
    }

    // Runs console lines in turn, each once the plug-in's work for the one before is done
    List<String> run(String... lines) throws Exception {
        for(String line : lines) {
            server.console(line);
            // Every executor thread held at one barrier: all work queued before it has run
            int threads = ((ThreadPoolExecutor) main.exse).getCorePoolSize();
            CyclicBarrier barrier = new CyclicBarrier(threads + 1);
            // The queue is first in, first out, so all barrier tasks start only after every
            // earlier task has been taken, and all threads meet only once those tasks have ended.
            for(int i = 0; i < threads; i++) main.exse.execute(() -> {
                try {
                    barrier.await();
                }catch(Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // If the plug-in's work hangs, this times out after 10 seconds and breaks the barrier,
            // so the test fails and the waiting pool tasks throw, which adds to errors.
            barrier.await(10, TimeUnit.SECONDS);
        }
        // The console list keeps everything since start, not just these lines, so callers cut it
        // with subList or clear it first.
        return server.console;
    }

    List<String> received(String name) {
        // Only online players resolve, so after a kick getPlayer gives null and this throws;
        // capture the list before that.
        return ((StandinPlayer) server.getPlayer(name)).received;
    }

    String msg(String key) {
        return main.getConfig().getString("Messages." + key).replace("&","§");
    }

    static String last(List<String> messages) {
        return messages.get(messages.size() - 1);
    }

    List<String> help(String key) {
        List<String> help = main.getConfig().getStringList("Messages." + key);
        help.replaceAll(line -> line.replace("&","§"));
        return help;
    }

    @Test
    void startsWithConfigAndAnswersHelp() throws Exception {
        assertTrue(new File(dir, "plugins/Aconomy/config.yml").isFile());
        assertEquals(help("HelpAdmin"), run("aconomy help"));
        run("join Alice", "as Alice aconomy help");
        assertEquals(help("HelpPlayer"), received("Alice"));
        run("op Alice", "as Alice aconomy help", "as Alice aconomy foo");
        // HelpPlayer fills indices 0 to 3, then 8 HelpAdmin lines answer help (4 to 11) and 8 more
        // answer the unknown foo (12 to 19).
        assertEquals(help("HelpAdmin"), received("Alice").subList(4, 12));
        assertEquals(help("HelpAdmin"), received("Alice").subList(12, 20));
    }

    @Test
    void joinCreatesAccountOnce() throws Exception {
        // The second join as alice must reuse the stored Alice account, and check ALICE finds it
        // ignoring case, echoing the name as typed with 5.00.
        run("join Alice", "aconomy give Alice 5", "quit Alice", "join alice", "aconomy check ALICE");
        assertEquals(msg("OtherBalance").replace("%other%", "ALICE").replace("%balance%", "5.00"), last(server.console));
    }

    @Test
    void joinKicksWhenAccountCannotBeStored() throws Exception {
        // A directory in data.yml's place makes each later save throw IOException, so the join
        // cannot store an account.
        new File(dir, "plugins/Aconomy/data.yml").mkdirs();
        run("join Alice");
        List<String> received = received("Alice");
        // The kick comes as a scheduled task, which only StandinServer.main would run, so the test
        // takes it from the queue and runs it; after 10 seconds without one, poll gives null and
        // this throws.
        server.tasks.poll(10, TimeUnit.SECONDS).run();
        assertNull(server.getPlayer("Alice"));
        assertEquals(Arrays.asList(msg("CantCreateData")), received);
        assertFalse(main.economy.hasAccount("Alice"));
    }

    @Test
    void balance() throws Exception {
        // 12000000 must show as 12000000.00, not in exponent form 1.2E7.
        run("join Alice", "aconomy give Alice 12000000", "as Alice aconomy", "aconomy");
        assertEquals(msg("YourBalance").replace("%balance%", "12000000.00"), last(received("Alice")));
        assertEquals(msg("OnlyForPlayers"), last(server.console));
    }

    @Test
    void topListsRichestFirstWithinTopSize() throws Exception {
        assertEquals(msg("TopNull"), last(run("aconomy top")));
        run("join Alice", "join Bob", "join Carol", "aconomy give Bob 20", "aconomy give Alice 5", "as Carol aconomy top");
        // Order follows balances 20, 5, 0; Carol is listed with 0.00 because joining gave her an
        // account.
        assertEquals(Arrays.asList(top(1, "Bob", "20.00"), top(2, "Alice", "5.00"), top(3, "Carol", "0.00")), received("Carol"));
        // Economy reads TopSize on each save, so the give below rebuilds the list with one entry.
        main.getConfig().set("TopSize", 1);
        server.console.clear();
        // After the clear, index 0 is the give confirmation and index 1 the single top line.
        assertEquals(Arrays.asList(top(1, "Carol", "50.00")), run("aconomy give Carol 50", "aconomy top").subList(1, 2));
    }

    String top(int place, String name, String balance) {
        return msg("TopStructure").replace("%place%", place + "").replace("%player%", name).replace("%balance%", balance);
    }

    @Test
    void check() throws Exception {
        run("join Alice", "join Bob", "aconomy give Alice 0.1", "aconomy give Alice 0.2", "op Alice");
        // Console indices 0 and 1 hold the two give confirmations; 0.1 plus 0.2 shows as 0.30
        // because balances are rounded to cents.
        assertEquals(Arrays.asList(msg("OtherBalance").replace("%other%", "alice").replace("%balance%", "0.30"),
                msg("NoAccount").replace("%player%", "Zed"), msg("CheckUsage")),
                run("aconomy check alice", "aconomy check Zed", "aconomy check").subList(2, 5));
        run("as Alice aconomy check alice", "as Alice aconomy check Bob", "as Bob aconomy check Alice");
        // Indices 0 and 1 hold the two GivePlayer notices; checking her own name gives Alice
        // YourBalance, while Bob, not an op, is refused.
        assertEquals(Arrays.asList(msg("YourBalance").replace("%balance%", "0.30"), msg("OtherBalance").replace("%other%", "Bob").replace("%balance%", "0.00")),
                received("Alice").subList(2, 4));
        assertEquals(msg("NoPermissions"), last(received("Bob")));
    }

    @Test
    void payMovesMoneyAlsoToOfflinePlayers() throws Exception {
        // The comma in 25,5 reads as 25.50, bob is matched ignoring case, and Carol is paid though
        // offline; Alice ends at 100 - 25.5 - 74.5 = 0.
        run("join Alice", "join Bob", "join Carol", "quit Carol", "aconomy give Alice 100", "as Alice aconomy pay bob 25,5", "as Alice aconomy pay Carol 74.5");
        assertEquals(msg("PaySend").replace("%summ%", "25.50").replace("%receiving%", "bob"), received("Alice").get(1));
        assertEquals(msg("PayReceive").replace("%summ%", "25.50").replace("%sender%", "Alice"), last(received("Bob")));
        assertEquals(Arrays.asList(0.0, 25.5, 74.5), Arrays.asList(main.economy.getBalance("Alice"), main.economy.getBalance("Bob"), main.economy.getBalance("Carol")));
    }

    @Test
    void payRefusals() throws Exception {
        // In order: paying oneself under another case, 10.01 against a balance of 10, a negative
        // and a non-numeric amount, an unknown name, a missing amount, and pay from the console.
        run("join Alice", "join Bob", "aconomy give Alice 10", "as Alice aconomy pay alice 1", "as Alice aconomy pay Bob 10.01",
                "as Alice aconomy pay Bob -5", "as Alice aconomy pay Bob abc", "as Alice aconomy pay Zed 1", "as Alice aconomy pay Bob", "aconomy pay Bob 1");
        assertEquals(Arrays.asList(msg("PayToMyself"), msg("NotEnoughMoney"), msg("WrongMoneyFormat"), msg("WrongMoneyFormat"),
                msg("NoAccount").replace("%player%", "Zed"), msg("PayUsage")), received("Alice").subList(1, 7));
        assertEquals(msg("OnlyForPlayers"), last(server.console));
        assertEquals(10, main.economy.getBalance("Alice"));
    }

    @Test
    void giveTakeSetByConsoleAndAdmin() throws Exception {
        // Bob goes 10, minus 4 to 6, plus 2.5 to 8.5, then is set to 7.
        run("join Alice", "join Bob", "op Alice", "aconomy give Bob 10", "aconomy take bob 4", "as Alice aconomy give Bob 2.5", "as Alice aconomy set Bob 7");
        assertEquals(Arrays.asList(msg("GiveSuccessfully"), msg("TakeSuccessfully")), server.console);
        assertEquals(Arrays.asList(msg("GiveSuccessfully"), msg("SetSuccessfully")), received("Alice"));
        assertEquals(Arrays.asList(msg("GivePlayer").replace("%summ%", "10.00").replace("%admin%", "CONSOLE"),
                msg("TakePlayer").replace("%summ%", "4.00").replace("%admin%", "CONSOLE"),
                msg("GivePlayer").replace("%summ%", "2.50").replace("%admin%", "Alice"),
                msg("SetPlayer").replace("%balance%", "7.00").replace("%admin%", "Alice")), received("Bob"));
        assertEquals(7, main.economy.getBalance("Bob"));
    }

    @Test
    void takeRefusesMoreThanBalanceAndPlayersNeedAdmin() throws Exception {
        // Bob's 10 is less than 10.01 and 11, so both takes are refused; Bob, not an op, gets the
        // 4 HelpPlayer lines after his GivePlayer notice at index 0.
        run("join Alice", "join Bob", "op Alice", "aconomy give Bob 10", "aconomy take Bob 10.01", "as Alice aconomy take Bob 11", "as Bob aconomy give Bob 5");
        assertEquals(msg("TakeNotEnoughMoney"), last(server.console));
        assertEquals(msg("TakeNotEnoughMoney"), last(received("Alice")));
        assertEquals(help("HelpPlayer"), received("Bob").subList(1, 5));
        assertEquals(10, main.economy.getBalance("Bob"));
    }

    @Test
    void restartKeepsBalances() throws Exception {
        run("join Alice", "aconomy give Alice 74.5");
        // The first server must stop before the second loads data.yml from the same folder; the
        // after-each step stops only the second.
        server.console("stop");
        server = new StandinServer(dir);
        main = (Main) server.plugin;
        assertEquals(Arrays.asList(top(1, "Alice", "74.50")), run("aconomy top"));
    }

    @Test
    void formatHelperReadsAndRounds() {
        // German formats use a decimal comma; the default locale stays set for the rest of the
        // JVM.
        Locale.setDefault(Locale.GERMANY);
        // NaN and 1e999, which parses to infinity, are numbers to Double but refused as not
        // finite.
        assertEquals(Arrays.asList(true, false, false, false), Arrays.asList(FormatHelper.isDouble("1.5"), FormatHelper.isDouble("abc"), FormatHelper.isDouble("NaN"), FormatHelper.isDouble("1e999")));
        // BigDecimal.valueOf takes the decimal text 2.345, so HALF_UP gives 2.35 exactly.
        assertEquals(2.35, FormatHelper.getDoubleInFormat("2.345"));
        // 0.1 + 0.2 is 0.30000000000000004 as a double and shows as 0.30.
        assertEquals("0.30", FormatHelper.getStringInFormat(0.1 + 0.2));
        assertEquals("12000000.00", FormatHelper.getStringInFormat("1.2E7"));
    }
}
