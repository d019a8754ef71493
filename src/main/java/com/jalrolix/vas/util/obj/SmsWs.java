/*
 * Wraps one SMS gateway endpoint and its MtStub, with status 0 for available and 1 after a failed
 * send. sendSmsAll sends through this endpoint. On failure it marks the endpoint, starts a
 * background checker and asks SmsWsManager.getWebservice for another endpoint. Sending then
 * continues through sendOther until a send returns 0 or the rotation hands back the endpoint that
 * failed first. The checker resends a test message every periodCheck ms until one succeeds, then
 * restores status 0.
 */
package com.jalrolix.vas.util.obj;

import com.jalrolix.vas.util.SmsWsManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

import sendmt.MtStub;

public class SmsWs {

    private int id;
    private String url;
    private String xmlns;
    private String user;
    private String pass;
    private String sysId;
    private boolean unicode;
    private MtStub stub;
    private int status;
    private String loggerLabel;
    private Logger logger;
    private WebserviceChecker checker;
    /**
     * Each endpoint has its own pool, used only to run this endpoint's checker.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * True while a checker is submitted or running. It is set and cleared only under this object's
     * lock, so at most one checker runs per endpoint.
     */
    private boolean startChecker = false;

    public SmsWs() {
    }

    /**
     * Only with initStub true is a stub built, which send and sendUnicode both call through.
     */
    public SmsWs(int id, String url, String xmlns, String user, String pass, String sysId, boolean unicode, boolean initStub) {
        this.id = id;
        this.url = url;
        this.xmlns = xmlns;
        this.user = user;
        this.pass = pass;
        this.sysId = sysId;
        this.unicode = unicode;
        if (initStub) {
            stub = new MtStub(url, xmlns, user, pass);
        }
        this.status = 0;
        logger = Logger.getLogger(SmsWs.class);
        // The URL serves as this endpoint's log prefix.
        loggerLabel = getInfor();
        checker = new WebserviceChecker();

    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public boolean isUnicode() {
        return unicode;
    }

    public void setUnicode(boolean unicode) {
        this.unicode = unicode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public MtStub getStub() {
        return stub;
    }

    public void setStub(MtStub stub) {
        this.stub = stub;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getXmlns() {
        return xmlns;
    }

    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Plain-text path, called with content type "0". Callers treat a return of 0 as success and
     * any other value as failure.
     */
    public int send(String sessionId, String serviceId, String sender, String receiver, String contentType, String content,
            String status) {
        return stub.send(sessionId, serviceId, sender, receiver, contentType, content, status);
    }

    /**
     * Takes the message already encoded; sendSmsAll passes UTF-16BE bytes with content type "1".
     */
    public int sendUnicode(String sessionId, String serviceId, String sender, String receiver, String contentType, byte[] content,
            String status) {
        return stub.send(sessionId, serviceId, sender, receiver, contentType, content, status);
    }

    /**
     * Lists URL and user only; the password is left out.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("URL = ");
        buffer.append(url);
        buffer.append("\r\n");
        buffer.append("USER = ");
        buffer.append(user);
        buffer.append("\r\n");
        return buffer.toString();
    }

    public String getInfor() {
        return url;
    }

    /**
     * Submits the checker only when none is active for this endpoint; calls made while it runs do
     * nothing.
     */
    public synchronized void startChecker() {
        if (!startChecker) {
            startChecker = true;
            executor.execute(checker);
        }
    }

    /**
     * Example with endpoints 0, 1 and 2, and the cursor at 1 after 0 was handed out. Endpoint 0
     * fails and 1 is chosen, then 1 fails and 2 is chosen. When 2 fails, all three are failed, so
     * the manager resets them and returns 0. That equals mainId, so the error is returned. Log
     * lines go to the logger argument, which shadows the field.
     */
    public int sendSmsAll(String sessionId, String message, String msisdn, String fromChannel, Logger logger) {
        int error = -1;
        int mainId = getId();
        long timeSt = System.currentTimeMillis();

        // A null or blank session id is sent as "0".
        if (sessionId == null || sessionId.trim().length() == 0) {
            sessionId = "0";
        }

        if (unicode) {
            try {
                error = sendUnicode(sessionId, sysId, fromChannel, msisdn, "1", message.getBytes("UTF-16BE"), "1");
            } catch (Exception ex) {
                logger.error("ERROR to sendSmsAll", ex);
                // An encoding failure or a null message becomes error 1, which takes the failover
                // path below.
                error = 1;
            }
        } else {
            error = send(sessionId, sysId, fromChannel, msisdn, "0", message, "1");
        }

        logTime("Time to send sms", timeSt, logger);
        if (error == 0) {
            return (error);
        } else {
            // Marks this endpoint failed, so getWebservice skips it until the checker or a full
            // reset clears it.
            status = 1;
            startChecker();
            //noi gui tin nhan bi loi
            //Chon 1 sMSWS moi
            SmsWs other = SmsWsManager.getWebservice();
            // mainId is the endpoint that failed first. Getting it back ends the chain with this
            // endpoint's error.
            if (mainId != other.getId()) {
                logger.info(loggerLabel + "Change to SmsWS " + other.getInfor());
                return other.sendOther(sessionId, message, msisdn, fromChannel, mainId, other, logger);
            } else {
                logger.error(loggerLabel + "All smsws error, send: " + message + " to MSISDN "
                        + msisdn + " ERROR");
                return error;
            }
        }

    }

    /**
     * Same send and failover as sendSmsAll, but marks smsws failed rather than this, and passes
     * the caller's mainId on so the chain stops at the first failed endpoint. The calls here pass
     * the receiver itself as smsws.
     */
    public int sendOther(String sessionId, String message, String msisdn, String fromChannel, int mainId, SmsWs smsws, Logger logger) {
        int error = -1;
        long timeSt = System.currentTimeMillis();

        if (sessionId == null || sessionId.trim().length() == 0) {
            sessionId = "0";
        }

        if (unicode) {
            try {
                error = sendUnicode(sessionId, sysId, fromChannel, msisdn, "1", message.getBytes("UTF-16BE"), "1");
            } catch (Exception ex) {
                logger.error("ERROR to sendSmsAll", ex);
                error = 1;
            }
        } else {
            error = send(sessionId, sysId, fromChannel, msisdn, "0", message, "1");
        }

        logTime("Time to send sms", timeSt, logger);
        if (error == 0) {
            return (error);
        } else {
            smsws.setStatus(1);
            smsws.startChecker();
            //noi gui tin nhan bi loi
            //Chon 1 sMSWS moi
            SmsWs other = SmsWsManager.getWebservice();
            if (mainId != other.getId()) {
                logger.info(loggerLabel + "Change to SmsWS " + other.getInfor());
                return other.sendOther(sessionId, message, msisdn, fromChannel, mainId, other, logger);
            } else {
                logger.error(loggerLabel + "All smsws error, send: " + message + " to MSISDN "
                        + msisdn + " ERROR");
                return error;
            }
        }

    }

    /**
     * Durations at or above minTimeSmsws are logged at warn with their level label. Shorter ones,
     * and all durations when the levels are not loaded, go to info.
     */
    public void logTime(String strLog, long timeSt, Logger logger) {
        long timeEx = System.currentTimeMillis() - timeSt;
        if (timeEx >= SmsWsManager.minTimeSmsws && SmsWsManager.loggerSmswsMap != null) {
            logger.warn(loggerLabel + SmsWsManager.getTimeLevelSmsws(timeEx) + ": " + strLog + ": " + timeEx + " ms\n");
        } else {
            logger.info(loggerLabel + strLog + ": " + timeEx + " ms");
        }
    }

    /**
     * Background probe for a failed endpoint, submitted to executor by startChecker.
     */
    private class WebserviceChecker implements Runnable {

        @Override
        public void run() {
            int error = -1;
            long timeSt = System.currentTimeMillis();
            String label = getInfor() + ":";
            logger.info(label + "Start thread check webservice ");
            while (true) {
                try {
                    // Sleeps before each probe, so the first test send comes one period after the
                    // failure. An interrupt only cuts the wait short.
                    Thread.sleep(SmsWsManager.periodCheck);
                } catch (Exception ex) {
                }
                // Status may already be 0 after the manager reset all endpoints, so the checker
                // exits without probing. The check and the flag's clearing hold the lock of
                // startChecker, so a send that fails meanwhile starts a new checker.
                synchronized (SmsWs.this) {
                    if (status == 0) {
                        logger.info(label + " no need to check ,status =" + status);
                        startChecker = false;
                        return;
                    }
                }
                error = -1;
                timeSt = System.currentTimeMillis();
                // Sends the configured test message as plain text from the test channel to the
                // test MSISDN through this endpoint's stub, with "warning" as the service id.
                error = send("0", "warning", SmsWsManager.channelTest, SmsWsManager.msisdnTest, "0", SmsWsManager.messageTest, "1");
                logTime("Time to send sms", timeSt, logger);
                if (0 == error) {
                    synchronized (SmsWs.this) {
                        // Success makes the endpoint available to getWebservice again and lets a
                        // later failure start a new checker.
                        status = 0;
                        startChecker = false;
                    }
                    logger.info(label + "Test webservice  success");
                    return;
                } else {
                    logger.info(label + "Test webservice  fail");
                }
            }
        }
    }
}
