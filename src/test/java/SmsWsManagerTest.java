/*
 * Tests SmsWsManager against two stub HTTP gateways in this JVM, set up through settings files
 * written to a class-wide temporary folder. Sends go through the getWebservice rotation, and a
 * gateway prints what it delivers, so tests capture output with StdOut.of and check both the
 * returned error and the text. The manager and gateways are shared by every test and JUnit
 * promises no order. For that reason, any test that stops a gateway, blocks an endpoint or changes
 * Config.configDir puts things back in a finally block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrolix.vas.util.SmsWsManager;
import com.jalrolix.vas.util.StdOut;
import com.jalrolix.vas.util.obj.SmsWs;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utils.Config;

/**
 * Endpoint 0 is plain text on gateway 0, endpoint 1 is unicode on gateway 1.
 */
public class SmsWsManagerTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static Logger logger = Logger.getLogger(SmsWsManagerTest.class);
    private static int[] ports = new int[2];
    private static HttpServer[] gateways = new HttpServer[2];

    @BeforeClass
    public static void startGatewaysAndLoadSettings() throws Exception {
        for (int i = 0; i < ports.length; i++) {
            // Port 0 lets the system pick a free port. The socket is then closed so the gateway
            // can bind to that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                ports[i] = socket.getLocalPort();
            }
            startGateway(i);
        }
        // The two [SMSWS] sections give endpoints 0 and 1, and only the second sets UNICODE=true.
        Files.write(new File(folder.getRoot(), "smsgateway.cfg").toPath(), Arrays.asList("PERIOD_CHECK=200",
                "[SMSWS]", "URL=http://127.0.0.1:" + ports[0] + "/smsws", "USERNAME=smsuser", "PASSWORD=smspass", "SYSID=VAS",
                "[SMSWS]", "URL=http://127.0.0.1:" + ports[1] + "/smsws", "USERNAME=smsuser", "PASSWORD=smspass", "SYSID=VAS",
                "UNICODE=true"));
        // The thresholds pair with the keys in order: 1000 with L1, 3000 with L2 and 5000 with L3.
        Files.write(new File(folder.getRoot(), "loglevel.conf").toPath(), Arrays.asList("SMSWS_TIMES=1000,3000,5000",
                "SMSWS_MESSAGE_KEY=L1,L2,L3"));
        // Set before getInstance so the settings are read from the temporary folder.
        Config.configDir = folder.getRoot().getPath();
        SmsWsManager.getInstance();
    }

    @AfterClass
    public static void stopGateways() {
        for (HttpServer gateway : gateways) {
            gateway.stop(0);
        }
    }

    private static void startGateway(int i) throws Exception {
        // A stopped HttpServer can not be started again, so a new one replaces it on the same
        // port.
        gateways[i] = SmsGateway.start(ports[i], "stubs/smsgateway.accounts");
    }

    private static SmsWs endpoint(int id) {
        SmsWs smsWs = SmsWsManager.getWebservice();
        // With two usable endpoints, the next call in the rotation gives the other one. For
        // example, if the first call returns 1, endpoint(0) returns the second call's result.
        return smsWs.getId() == id ? smsWs : SmsWsManager.getWebservice();
    }

    @Test
    public void sendThroughTheRotationIsDelivered() throws Exception {
        // A one-element array lets the lambda store the result, because a lambda can not assign a
        // local variable.
        int[] error = new int[1];
        String delivered = StdOut.of(() -> error[0] = SmsWsManager.getWebservice().sendSmsAll(null, "hello", "84911111111", "154", logger));
        assertEquals(0, error[0]);
        assertTrue(delivered, delivered.contains("SMS to 84911111111 from 154: hello"));
    }

    @Test
    public void unicodeEndpointDeliversVietnameseText() throws Exception {
        int[] error = new int[1];
        String delivered = StdOut.of(() -> error[0] = endpoint(1).sendSmsAll("7", "Xin chào Việt Nam", "84922222222", "154", logger));
        assertEquals(0, error[0]);
        assertTrue(delivered, delivered.contains("SMS to 84922222222 from 154: Xin chào Việt Nam"));
    }

    @Test
    public void failedEndpointFailsOverAndTheCheckerRestoresIt() throws Exception {
        SmsWs first = endpoint(0);
        // With gateway 0 down, the send must still return 0 and be delivered through endpoint 1,
        // and endpoint 0 must end up with status 1.
        gateways[0].stop(0);
        try {
            int[] error = new int[1];
            String delivered = StdOut.of(() -> error[0] = first.sendSmsAll(null, "failover", "84933333333", "154", logger));
            assertEquals(0, error[0]);
            assertTrue(delivered, delivered.contains("SMS to 84933333333 from 154: failover"));
            assertEquals(1, first.getStatus());
        } finally {
            startGateway(0);
        }
        // Polls up to 50 times at 100 ms, about 5 seconds, for the checker to set status 0 again.
        for (int wait = 0; wait < 50 && first.getStatus() != 0; wait++) {
            Thread.sleep(100);
        }
        assertEquals(0, first.getStatus());
    }

    @Test
    public void everyEndpointDownReturnsTheError() throws Exception {
        gateways[0].stop(0);
        gateways[1].stop(0);
        try {
            assertEquals(-1, endpoint(0).sendSmsAll(null, "lost", "84944444444", "154", logger));
        } finally {
            startGateway(0);
            startGateway(1);
        }
    }

    @Test
    public void rotationSkipsABlockedEndpoint() {
        SmsWs blocked = endpoint(0);
        // Status 1 takes endpoint 0 out of the rotation, so two calls in a row both give endpoint
        // 1.
        blocked.setStatus(1);
        try {
            assertEquals(1, SmsWsManager.getWebservice().getId());
            assertEquals(1, SmsWsManager.getWebservice().getId());
        } finally {
            blocked.setStatus(0);
        }
    }

    @Test
    public void blankValueInASectionLoadsAsEmpty() throws Exception {
        File blank = folder.newFolder();
        Files.write(new File(blank, "smsgateway.cfg").toPath(), Arrays.asList("[SMSWS]",
                "URL=http://127.0.0.1:" + ports[0] + "/smsws", "USERNAME=smsuser", "PASSWORD=", "SYSID=VAS"));
        Files.copy(new File(Config.configDir, "loglevel.conf").toPath(), new File(blank, "loglevel.conf").toPath());
        String settings = Config.configDir;
        Config.configDir = blank.getPath();
        try {
            // Constructing the manager reloads the settings that getWebservice uses. A PASSWORD=
            // line with nothing after it must load as an empty string, not null.
            new SmsWsManager();
            SmsWs smsWs = SmsWsManager.getWebservice();
            assertEquals("", smsWs.getPass());
            assertEquals("VAS", smsWs.getSysId());
        } finally {
            Config.configDir = settings;
            // Reloads the two-endpoint settings so later tests are not left with the one-section
            // file.
            new SmsWsManager();
        }
    }

    @Test
    public void timeLevelIsTheLargestThresholdReached() {
        // The level is the key of the largest threshold reached. 999 reaches none, and 4000
        // reaches 3000 but not 5000, which gives L2.
        assertEquals("-", SmsWsManager.getTimeLevelSmsws(999));
        assertEquals("L1", SmsWsManager.getTimeLevelSmsws(1000));
        assertEquals("L2", SmsWsManager.getTimeLevelSmsws(4000));
        assertEquals("L3", SmsWsManager.getTimeLevelSmsws(60000));
    }
}
