/*
 * Keeps one DBCP pool per named session, built lazily and cached for the life of the JVM.
 * getDataSource is the single entry point. Under the class lock it either returns the cached pool
 * or reads the file, builds the pool and records the session's schema, so pools and schemas always
 * hold the same keys. getSchema and getConnection both go through it, so either can be the first
 * call for a session.
 */
package com.jalrolix.vas.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.log4j.Logger;

import utils.Config;

/**
 * One connection pool per session of database.cfg in Config.configDir. A session is given by the
 * keys session.url, session.user, session.password and session.schema; its pool is made on first
 * use.
 */
public class ConnectionPoolManager {

    private static Logger logger = Logger.getLogger(ConnectionPoolManager.class);
    private static HashMap<String, BasicDataSource> pools = new HashMap<String, BasicDataSource>();
    private static HashMap<String, String> schemas = new HashMap<String, String>();

    public static synchronized String getSchema(String session) throws Exception {
        getDataSource(session);
        return schemas.get(session);
    }

    public static Connection getConnection(String session) throws SQLException {
        return getDataSource(session).getConnection();
    }

    /**
     * This method and getSchema are both static synchronized, so they share one class lock.
     * getConnection borrows from the pool outside that lock.
     */
    private static synchronized BasicDataSource getDataSource(String session) throws SQLException {
        BasicDataSource dataSource = pools.get(session);
        if (dataSource != null) {
            return dataSource;
        }
        Properties config = new Properties();
        String file = Config.configDir + File.separator + "database.cfg";
        try (InputStream in = new FileInputStream(file)) {
            config.load(in);
        } catch (IOException ex) {
            // A failed read or an unknown session caches nothing, so the next call for that
            // session reads the file again.
            throw new SQLException("Can not read " + file, ex);
        }
        String url = config.getProperty(session + ".url");
        if (url == null) {
            throw new SQLException("Unknown session: " + session + " in " + file);
        }
        dataSource = new BasicDataSource();
        dataSource.setUrl(url);
        // A missing user or password key is passed on as null, and a missing schema becomes the
        // empty string.
        dataSource.setUsername(config.getProperty(session + ".user"));
        dataSource.setPassword(config.getProperty(session + ".password"));
        logger.info("Create connection pool for session " + session);
        pools.put(session, dataSource);
        schemas.put(session, config.getProperty(session + ".schema", ""));
        return dataSource;
    }
}
