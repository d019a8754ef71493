/*
 * Loads SMS gateway endpoints from smsgateway.cfg and send-time warning levels from loglevel.conf
 * into static state, then hands the endpoints out round-robin. getInstance builds the one manager
 * on its first call, and the constructor fills that state, so getWebservice and getTimeLevelSmsws
 * depend on that call having succeeded. SmsWs reads the test message settings, the check period
 * and the level tables directly when it probes a failed endpoint and logs send times.
 */
package com.jalrolix.vas.util;

import com.jalrolix.utility.PropertiesUtils;
import com.jalrolix.vas.util.obj.SmsWs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.log4j.Logger;

import utils.Config;

public class SmsWsManager {

    private static Logger logger = Logger.getLogger(SmsWsManager.class);
    private static String loggerLabel = "SmsWsManager: ";
    private static SmsWsManager instance;
    /**
     * Each endpoint's id equals its index here. SmsWs compares ids to tell when failover has come
     * back to the first failed endpoint.
     */
    private static ArrayList<SmsWs> listSmsWs;
    /**
     * Round-robin cursor, changed only in the synchronized getWebservice. It may rest one past the
     * end and is wrapped on the next call.
     */
    private static int order = 0;
    public static String msisdnTest;
    public static String messageTest;
    public static String channelTest;
    public static long periodCheck;
    /**
     * Ascending thresholds in ms from SMSWS_TIMES. minTimeSmsws holds the first one, and
     * loggerSmswsMap maps each index to its label.
     */
    public static long timesSmswsLevel[];
    public static long minTimeSmsws;
    public static HashMap loggerSmswsMap;

    public SmsWsManager() throws Exception {
        logger.info(loggerLabel + "Init SmsWs");
        listSmsWs = initSmsWsInfo();
        loadLogLevelWarnning();
    }

    /**
     * A constructor failure leaves instance null, so the next call tries again.
     */
    public static SmsWsManager getInstance() throws Exception {
        if (instance == null) {
            instance = new SmsWsManager();
        }
        return instance;
    }

    /**
     * Each section starts at a line equal to [SMSWS] (trimmed, any case) and runs to the next line
     * containing it, and its key lines make one SmsWs. Lines before the first header are skipped.
     * A header on the very last line adds nothing, and an empty array makes the first read throw.
     */
    private ArrayList<SmsWs> initSmsWsInfo() throws Exception {
        PropertiesUtils pro = new PropertiesUtils();
        pro.loadPropertiesEpt(Config.configDir + File.separator + "smsgateway.cfg");
        String[] properties = pro.getProperties();
        int index = 0;
        String line = properties[index++];
        msisdnTest = pro.getProperty("MSISDN_TEST", "84900000000");
        messageTest = pro.getProperty("MESSAGE_TEST", "test message");
        channelTest = pro.getProperty("CHANNEL_TEST", "154");
        periodCheck = Long.parseLong(pro.getProperty("PERIOD_CHECK", "30000"));
        ArrayList<SmsWs> listSmsInfo = new ArrayList<>();
        while (index <= properties.length) {
            String url = "";
            String user = "";
            String pass = "";
            String sysId = "";
            boolean unicode = false;
            //Bo qua ban ghi line la
            while (index < properties.length
                    && !line.trim().toUpperCase().equals("[SMSWS]")) {
                line = properties[index++];
            }
            if (index >= properties.length) {
                return listSmsInfo;
            }
            line = properties[index++];
            while (index <= properties.length
                    && line.trim().toUpperCase().indexOf("[SMSWS]") < 0) {
                if (line.trim().length() > 0) {
                    // URL, USERNAME and PASSWORD stop at a second '=', while SYSID and UNICODE
                    // keep the rest of the line; absent keys and keys with no value stay empty.
                    String[] info = line.split("=", -1);
                    if (info[0].trim().toUpperCase().equals("URL")) {
                        url = info[1].trim();
                    }
                    if (info[0].trim().toUpperCase().equals("USERNAME")) {
                        user = info[1].trim();
                    }
                    if (info[0].trim().toUpperCase().equals("PASSWORD")) {
                        pass = info[1].trim();
                    }
                    if (info[0].trim().toUpperCase().equals("SYSID")) {
                        sysId = line.replaceFirst(info[0] + "=", "").trim();
                    }
                    if (info[0].trim().toUpperCase().equals("UNICODE")) {
                        try {
                            // parseBoolean gives true only for "true" in any case; every other
                            // value gives false.
                            unicode = Boolean.parseBoolean(line.replaceFirst(info[0] + "=", "").trim());
                        } catch (Exception ex) {
                            unicode = false;
                        }
                    }
                }
                //cac ban ghi tiep
                if (index >= properties.length) {
                    break;
                }
                line = properties[index++];
            }
            // Ids are 0, 1, 2 in file order, and every endpoint starts available with its stub
            // built.
            SmsWs smsWs = new SmsWs(listSmsInfo.size(), url, "http://tempuri.org/", user, pass, sysId,
                    unicode, true);
            listSmsInfo.add(smsWs);
        }
        return listSmsInfo;
    }

    /**
     * Counts consecutive failed endpoints from the cursor. Example with three endpoints, all
     * failed, and order 0: indexes 0, 1 and 2 are skipped and the count reaches 3. All are then
     * reset to 0, and index 0 is returned with order left at 1. An empty or unset list makes get
     * throw; the exception is caught and null is returned.
     */
    public static synchronized SmsWs getWebservice() {
        int getAcount = 0;
        try {
            while (true) {
                //Truong truong hop ve du danh sach thi khong con acount nao ACTIVE
                //dat lai trang thai active cho tat ca
                if (getAcount > listSmsWs.size() - 1) {
                    logger.info("All SmsWS is blocked => set active status for all");
                    for (int i = 0; i < listSmsWs.size(); i++) {
                        listSmsWs.get(i).setStatus(0);
                    }
                    getAcount = 0;
                }
                if (order > listSmsWs.size() - 1) {
                    order = 0;
                }
                if (listSmsWs.get(order).getStatus() == 0) {
                    SmsWs smsWs = listSmsWs.get(order);
                    order++;
                    return smsWs;
                }
                getAcount++;
                order++;
            }
        } catch (Exception ex) {
            logger.error("Get SmsWs fails, return Null:.........", ex);
        }
        return null;
    }

    /**
     * SMSWS_TIMES and SMSWS_MESSAGE_KEY are comma lists paired by position. A bad number, or fewer
     * labels than times, clears the map and rethrows, which fails the constructor.
     */
    private void loadLogLevelWarnning() throws Exception {
        PropertiesUtils pros = new PropertiesUtils();
        pros.loadProperties(Config.configDir + File.separator + "loglevel.conf", false);
        try {
            String[] ocsTimes = pros.getProperty("SMSWS_TIMES").split(",");
            String[] ocsKey = pros.getProperty("SMSWS_MESSAGE_KEY").split(",");
            loggerSmswsMap = new HashMap();
            timesSmswsLevel = new long[ocsTimes.length];
            minTimeSmsws = Long.parseLong(ocsTimes[0].trim());
            for (int i = 0; i < ocsTimes.length; i++) {
                timesSmswsLevel[i] = Long.parseLong(ocsTimes[i].trim());
                loggerSmswsMap.put(i, ocsKey[i].trim());
            }
        } catch (Exception ex) {
            logger.error("Loi lay thong tin SMSWS_TIMES, SMSWS_MESSAGE_KEY trong loglevel.conf");
            loggerSmswsMap = null;
            throw ex;
        }
    }

    /**
     * Returns the label of the largest threshold not above time. A miss returns -(insertion
     * point)-1, so -key-2 is the slot before it. With thresholds 1000, 3000 and 5000, time 4000
     * gives -3 and then key 1, the 3000 label. Time 500 gives -1 and then key -1, which has no
     * label, so "-" comes back.
     */
    public static String getTimeLevelSmsws(long time) {
        if (loggerSmswsMap != null) {
            int key = Arrays.binarySearch(timesSmswsLevel, time);
            if (key < 0) {
                key = -key - 2;
            }
            String label = (String) loggerSmswsMap.get(key);
            return label == null ? "-" : label;
        }
        return null;
    }

}
