/*
 * Runs ExchangeExample and ServiceExample against an ExchangeServer on this machine and checks
 * what they print. Each test starts a server from a data file on ports 9111 and 9015 and closes
 * both sockets afterwards, so every test begins from the data file as written. The top-up tests
 * share the stubs file, while the unknown-card test writes its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrolix.vas.util.StdOut;

import java.io.File;
import java.net.BindException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExchangeExamplesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Empty until startServer runs, so stopServer closes nothing when a test fails before starting
     * a server.
     */
    private ServerSocket[] sockets = new ServerSocket[0];

    @BeforeClass
    public static void pointExamplesAtThisMachine() {
        System.setProperty("ip", "127.0.0.1");
    }

    private void startServer(String dataFile) throws Exception {
        ExchangeServer server = new ExchangeServer(dataFile);
        // One server object listens on both ports, so a change made by one example is seen by the
        // next one in the same test.
        sockets = new ServerSocket[]{listen(server, 9111), listen(server, 9015)};
    }

    /**
     * A port closed by the previous test is let go only when its accepting thread wakes, so a bind
     * refused at once is tried again.
     */
    private static ServerSocket listen(ExchangeServer server, int port) throws Exception {
        // Up to 50 tries, 20 ms apart, which is about 1 second before the last BindException is
        // thrown.
        for (int tries = 1; ; tries++) {
            try {
                return server.listen(port);
            } catch (BindException ex) {
                if (tries == 50) {
                    throw ex;
                }
                Thread.sleep(20);
            }
        }
    }

    @After
    public void stopServer() throws Exception {
        for (ServerSocket socket : sockets) {
            socket.close();
        }
    }

    @Test
    public void topUpUsesTheCardOnce() throws Exception {
        startServer("stubs/exchange.data");
        String first = StdOut.of(() -> ExchangeExample.main(new String[0]));
        assertTrue(first, first.startsWith("Error: 0"));
        assertTrue(first, first.contains("MSISDN=849xxxxxx") && first.contains("SERIALNO=SR00012345"));
        assertTrue(first, first.contains("FACEVALUE=100000") && first.contains("CARDSTATUS=USED"));

        // The first run used the card, so a second top-up must fail and print no card fields.
        String second = StdOut.of(() -> ExchangeExample.main(new String[0]));
        assertFalse(second, second.startsWith("Error: 0"));
        assertFalse(second, second.contains("SERIALNO="));
    }

    @Test
    public void queryShowsTheMsisdnThatToppedUpTheCard() throws Exception {
        startServer("stubs/exchange.data");
        String before = StdOut.of(() -> ServiceExample.main(new String[0]));
        assertTrue(before, before.contains("MSISDN=null") && before.contains("CARDSTATUS=UNUSED"));

        // Its output is not checked; this run is only there to use up the card.
        StdOut.of(() -> ExchangeExample.main(new String[0]));
        String after = StdOut.of(() -> ServiceExample.main(new String[0]));
        assertTrue(after, after.startsWith("Error: 0"));
        assertTrue(after, after.contains("MSISDN=849xxxxxx") && after.contains("SERIALNO=SR00012345"));
        assertTrue(after, after.contains("CARDSTATUS=USED"));
    }

    @Test
    public void unknownPinPrintsAnErrorAndNoCardFields() throws Exception {
        File data = folder.newFile("exchange.data");
        Files.write(data.toPath(), Arrays.asList("account prm <password>", "account cm_owner <password>",
                "card 5550001111 SR00067890 50000 30/06/2027"));
        startServer(data.getPath());
        for (String printed : new String[]{StdOut.of(() -> ExchangeExample.main(new String[0])),
            StdOut.of(() -> ServiceExample.main(new String[0]))}) {
            // \R splits on any line break, so on every platform the first line must be exactly
            // Error: 1.
            assertEquals(printed, "Error: 1", printed.split("\\R")[0]);
            assertFalse(printed, printed.contains("SERIALNO="));
        }
    }
}
