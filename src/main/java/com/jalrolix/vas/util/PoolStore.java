package com.jalrolix.vas.util;

import com.jalrolix.vas.util.obj.ViettelException;
import com.jalrolix.vas.util.obj.db.DataResource;
import com.jalrolix.vas.util.obj.db.DataResources;
import com.jalrolix.vas.util.obj.db.Param;
import com.jalrolix.vas.util.obj.db.Param.DataType;
import com.jalrolix.vas.util.obj.db.Param.OperatorType;
import com.jalrolix.vas.util.obj.db.ParamList;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class PoolStore {

    /**
     * Methods in this class return SUCCESS or throw; FAIL is never returned here.
     */
    public static enum PoolResult {

        SUCCESS, FAIL
    }
    private Logger logger;
    /**
     * Session name su dung trong viec lay connection tu pool
     */
    private String sessionName;
    /**
     * Thoi gian timeout cau lenh sql; <br/>
     * Khong gioi han: 0<br/>
     * Gioi han: lon hon 0
     */
    private int queryTimeOut = 0;
    /**
     * Connection held by getConnection. The per-call methods open and close their own local
     * connection instead.
     */
    private Connection connection;
    private String schema;
    /**
     * Oracle row generator that splits one bound comma-separated string into rows of a column
     * named TOKEN. The value is wrapped in commas, and each level cuts out the text between the
     * level-th comma and the next one. Example: 'a,b' becomes ',a,b,' with 3 commas, so levels 1
     * and 2 run and give the tokens 'a' and 'b'.
     */
    private final static String paramInOperator = "(select substr(txt, instr(txt, ',', 1, level) + 1,  instr(txt, ',', 1, level + 1) -instr(txt, ',', 1, level) -1) as token from "
            + " (select ',' || ? || ',' txt "
            + " from dual )"
            + " connect by level < length(txt) -length(replace(txt, ',', '')) )";
    /**
     * One-shot schema override, cleared by the next getSqlSchema call.
     */
    private String tmpSchema = null;
    /**
     * Read once per instance from the "process" resource bundle; a missing bundle or key makes the
     * constructor fail. show_sql must be exactly "true" to log statements at info level; any other
     * value logs them at debug.
     */
    private String showSql = ResourceBundle.getBundle("process").getString("show_sql");

    /**
     * 
     * @param sessionName
     * @param dbType
     * @param logger
     * @throws Exception 
     */
    public PoolStore(String sessionName, String dbType, Logger logger) throws Exception {
        // The schema is looked up once here and stored; nothing in this class refreshes it.
        this.logger = logger;
        this.sessionName = sessionName;
        schema = ConnectionPoolManager.getSchema(this.sessionName);
    }

    /**
     * 
     * @param sessionName Session name su dung trong viec lay connection tu pool
     * @param logger
     * @throws Exception 
     */
    public PoolStore(String sessionName, Logger logger) throws Exception {
        this.logger = logger;
        this.sessionName = sessionName;
        schema = ConnectionPoolManager.getSchema(this.sessionName);
    }

    /**
     * Dong connection hien tai (neu co) va lay connection moi tu pool
     *
     * @return Connection lay tu pool
     * @throws SQLException
     */
    public Connection getConnection() throws SQLException {
        // Only one connection is held per instance. Asking for a new one closes the previous one,
        // so statements and result sets opened on it should not be used afterwards.
        if (connection != null) {
            closeConnection();
        }
        connection = ConnectionPoolManager.getConnection(sessionName);
        return connection;
    }

    /**
     * Dong connection hien tai
     *
     * @throws SQLException
     */
    public void destroy() throws SQLException {
        // The finally block nulls the field even when close fails. The exception is still
        // rethrown, but the instance no longer refers to the failed connection.
        try {
            if (connection != null) {
                logger.debug("Close connection");
                connection.close();
                connection = null;
            }
        } catch (SQLException ex) {
            logger.error("ERROR destroy PoolStore: " + ex.getMessage());
            throw ex;
        } finally {
            connection = null;
        }
    }

    /**
     *
     * @return Thoi gian timeout cau lenh sql
     */
    public int getQueryTimeOut() {
        return queryTimeOut;
    }

    /**
     * Thoi gian timeout cau lenh sql; 0 la khong gioi han
     *
     * @param queryTimeOut
     */
    public void setQueryTimeOut(int queryTimeOut) {
        this.queryTimeOut = queryTimeOut;
    }

    /**
     * Lay ten schema theo config; 
     * @return 
     */
    public String getSchema() {
        return schema;
    }

    /**
     * Set schema tam thoi cho cau lenh tao tu tableName tiep theo
     * (chi ap dung mot lan)
     *
     * @param schema Schema
     */
    public void setSchema(String schema) {
        tmpSchema = schema;
    }

    /**
     * Close connection hien tai
     */
    public void closeConnection() {
        // Close errors are swallowed and the field is cleared either way, so this can run in
        // cleanup paths without replacing an earlier exception.
        try {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        } catch (SQLException ex) {
            connection = null;
        } catch (Exception ex) {
            connection = null;
        }

    }

    /**
     * Close connection theo connection truyen vao
     *
     * @param connection Connection truyen vao
     */
    public void closeConnection(Connection connection) {
        // Closes only the given connection; the parameter shadows the field, so the held
        // connection is untouched. Close errors are swallowed, so finally blocks keep the original
        // exception.
        try {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        } catch (SQLException ex) {
            connection = null;
        } catch (Exception ex) {
            connection = null;
        }
    }

    /**
     * Execute sql (lay connection tu pool va dong sau khi thuc hien)<br/>
     *
     * @param sql Cau lenh thuc hien
     * @throws SQLException
     * @throws Exception
     */
    public void execute(String sql) throws SQLException, Exception {
        // Borrows its own pooled connection and returns it in finally. It never uses or affects
        // the connection held by getConnection, because the local variable shadows the field.
        PreparedStatement ps = null;
        Connection connection = null;
        try {
            logger.debug(sql);
            connection = ConnectionPoolManager.getConnection(sessionName);
            ps = connection.prepareStatement(sql);
            // A timeout of 0 or less leaves the driver default in place.
            if (queryTimeOut > 0) {
                ps.setQueryTimeout(queryTimeOut);
            }
            ps.execute();
        } catch (SQLException ex) {
            // SQLException is caught before Exception, so callers still receive an SQLException,
            // with the SQL text in the message and the cause kept.
            throw new SQLException("ERROR execute: " + sql, ex);
        } catch (Exception ex) {
            throw new Exception("ERROR execute: " + sql, ex);
        } finally {
            closePreparedStatement(ps, sql);
            closeConnection(connection);
        }
    }

    /**
     * Thuc hien truy van<br/>
     *
     * @param paramList Danh sach cac tham so bo tri vi tri trong cau lenh tro
     * theo thu tu cua danh sach tham so input
     * @param sql Cau sql thuc hien
     *
     * @throws SQLException
     * @throws Exception
     */
    public void execute(ParamList paramList, String sql) throws SQLException, Exception {
        PreparedStatement ps = null;
        Connection connection = null;
        try {
            logger.debug(sql);
            connection = ConnectionPoolManager.getConnection(sessionName);
            ps = connection.prepareStatement(sql);
            if (queryTimeOut > 0) {
                ps.setQueryTimeout(queryTimeOut);
            }
            // Inputs bind by position in list order, so paramIn[0] goes to the first "?". A null
            // list or null input array runs the statement with no bindings.
            if (paramList != null) {
                Param[] paramIn = paramList.paramIn();
                if (paramIn != null) {
                    for (int i = 0; i < paramIn.length; i++) {
                        ps.setObject(i + 1, paramIn[i].getValue());
                    }// for
                }// if
            }// if
            ps.execute();
        } catch (SQLException ex) {
            throw new SQLException("ERROR execute: " + sql, ex);
        } catch (Exception ex) {
            throw new Exception("ERROR execute: " + sql, ex);
        } finally {
            closePreparedStatement(ps, sql);
            closeConnection(connection);
        }
    }
    
    /**
     * Batch form: the same SQL runs once per ParamList, binding each list's inputs by position.
     * Every list must carry as many inputs as the SQL has placeholders. Returns the per-row counts
     * from executeBatch, in list order.
     */
    public int[] execute(ParamList[] paramList, String sql) throws SQLException, Exception {
        PreparedStatement ps = null;
        Connection connection = null;
        try {
            logger.debug(sql);
            connection = ConnectionPoolManager.getConnection(sessionName);
            ps = connection.prepareStatement(sql);
            if (queryTimeOut > 0) {
                ps.setQueryTimeout(queryTimeOut);
            }
            
            for (ParamList paramListInput : paramList) {
                Param[] paramIn = paramListInput.paramIn();
                for (int i = 0; i < paramIn.length; i++) {
                    ps.setObject(i + 1, paramIn[i].getValue());
                }// for
                ps.addBatch();
            }// for
            return ps.executeBatch();
        } catch (SQLException ex) {
            throw new SQLException("ERROR execute: " + sql, ex);
        } catch (Exception ex) {
            throw new Exception("ERROR execute: " + sql, ex);
        } finally {
            closePreparedStatement(ps, sql);
            closeConnection(connection);
        }
    }

    /**
     * Thuc hien truy van tren connection hien tai<br/>
     *
     * @param paramList Danh sach cac tham so bo tri vi tri trong cau lenh tro
     * theo thu tu cua danh sach tham so input
     * @param ps
     * @param sql Cau sql thuc hien
     *
     * @throws SQLException
     * @throws Exception
     */
    public ResultSet execute(ParamList paramList, PreparedStatement ps, String sql) throws SQLException, Exception {
        // Uses the held connection: getConnection closes any previous one and stores a new one in
        // the field. The ps argument is replaced locally, so the caller's reference never sees the
        // new statement. Neither the statement nor the connection is closed here. The returned
        // ResultSet should only be read before the next getConnection, closeConnection or destroy
        // on this instance.
        try {
            logger.debug(sql);
            ps = getConnection().prepareStatement(sql);
            if (queryTimeOut > 0) {
                ps.setQueryTimeout(queryTimeOut);
            }
            if (paramList != null) {
                Param[] paramIn = paramList.paramIn();
                if (paramIn != null) {
                    for (int i = 0; i < paramIn.length; i++) {
                        ps.setObject(i + 1, paramIn[i].getValue());
                    }// for
                }// if
            }// if
            return ps.executeQuery();
        } catch (SQLException ex) {
            throw new SQLException("ERROR execute: " + sql, ex);
        } catch (Exception ex) {
            throw new Exception("ERROR execute: " + sql, ex);
        }
    }

    /**
     * Select theo cau sql truyen vao<br/>
     * Tham so input bo tri theo thu tu, du lieu tra ve lay theo ten va kieu
     * cua cac tham so output (ten cot la tu cuoi cung sau dau cach)
     *
     * @param paramList Danh sach cac tham so bo tri vi tri trong cau lenh tro
     * theo thu tu cua danh sach tham so input
     * @param sql Cau sql thuc hien
     *
     *
     * @return Danh sach ket qua
     * @throws SQLException
     * @throws Exception
     */
    public DataResources select(ParamList paramList, String sql) throws SQLException, Exception {
        // The list must hold at least one param, even though input params are optional here;
        // output params are checked below.
        if (paramList == null || paramList.size() == 0) {
            throw new ViettelException("No parameter in ParamList");
        }
        DataResources dataResources = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection connection = null;
        try {
            Param[] paramIn = paramList.paramIn();
            Param[] paramOut = paramList.paramOut();

            if (paramOut == null || paramOut.length == 0) {
                throw new ViettelException("No parameter output in ParamList");
            }
            logger.debug(sql);
            connection = ConnectionPoolManager.getConnection(sessionName);
            ps = connection.prepareStatement(sql);
            if (queryTimeOut > 0) {
                ps.setQueryTimeout(queryTimeOut);
            }
            if (paramIn != null) {
                for (int i = 0; i < paramIn.length; i++) {
                    ps.setObject(i + 1, paramIn[i].getValue());
                }// for
            }// if

            rs = ps.executeQuery();
            dataResources = new DataResources();
            while (rs.next()) {
                DataResource data = new DataResource();
                // Each output is read by the alias from getColumnOut with a typed getter.
                // Primitive getters return 0 or false for SQL NULL, so a null column reads as zero
                // here. Output types outside the listed ones are not put into the row.
                for (int i = 0; i < paramOut.length; i++) {
                    if (paramOut[i].getDataType() == DataType.BOOLEAN) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getBoolean(getColumnOut(paramOut[i].getName())), DataType.BOOLEAN);
                    } else if (paramOut[i].getDataType() == DataType.BYTE) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getByte(getColumnOut(paramOut[i].getName())), DataType.BYTE);
                    } else if (paramOut[i].getDataType() == DataType.CLOB) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getClob(getColumnOut(paramOut[i].getName())), DataType.CLOB);
                    } else if (paramOut[i].getDataType() == DataType.BLOB) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getBlob(getColumnOut(paramOut[i].getName())), DataType.BLOB);
                    } else if (paramOut[i].getDataType() == DataType.DATE) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getDate(getColumnOut(paramOut[i].getName())), DataType.DATE);
                    } else if (paramOut[i].getDataType() == DataType.DOUBLE) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getDouble(getColumnOut(paramOut[i].getName())), DataType.DOUBLE);
                    } else if (paramOut[i].getDataType() == DataType.FLOAT) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getFloat(getColumnOut(paramOut[i].getName())), DataType.FLOAT);
                    } else if (paramOut[i].getDataType() == DataType.INT) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getInt(getColumnOut(paramOut[i].getName())), DataType.INT);
                    } else if (paramOut[i].getDataType() == DataType.LONG) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getLong(getColumnOut(paramOut[i].getName())), DataType.LONG);
                    } else if (paramOut[i].getDataType() == DataType.SHORT) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getShort(getColumnOut(paramOut[i].getName())), DataType.SHORT);
                    } else if (paramOut[i].getDataType() == DataType.STRING) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getString(getColumnOut(paramOut[i].getName())), DataType.STRING);
                    } else if (paramOut[i].getDataType() == DataType.TIMESTAMP) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getTimestamp(getColumnOut(paramOut[i].getName())), DataType.TIMESTAMP);
                    }
                }// for
                dataResources.add(data);
            }// while
        } catch (SQLException ex) {
            throw new SQLException("ERROR select: " + sql, ex);
        } catch (Exception ex) {
            throw new Exception("ERROR select: " + sql, ex);
        } finally {
            closeResultSet(rs, sql);
            closePreparedStatement(ps, sql);
            closeConnection(connection);
        }
        return dataResources;
    }

    /**
     * Select tu tableName theo ParamList<br/>
     * Tham so output la cac cot tra ve (ten cot la tu cuoi cung sau dau cach),
     * tham so input la dieu kien WHERE, ket hop GROUP BY va ORDER BY
     *
     * Dieu kien: = <> > < >= <= IN NOT IN LIKE NOT LIKE BETWEEN IS NULL IS NOT NULL
     *
     *
     * @param paramList Danh sach cac tham so bo tri vi tri trong cau lenh tro
     * theo thu tu cua danh sach tham so input
     * @param tableName Ten bang thuc hien select
     * @return Danh sach ket qua
     * @throws SQLException
     * @throws Exception
     */
    public DataResources selectTable(ParamList paramList, String tableName) throws SQLException, Exception {
        // Builds SELECT outputs FROM [schema.]table, then optional WHERE (inputs joined by AND),
        // GROUP BY and ORDER BY clauses. Example: outputs A and B with input C using LIKE gives
        // "SELECT A,B FROM S.T WHERE C LIKE ?".
        if (paramList == null || paramList.size() == 0) {
            throw new ViettelException("No parameter in ParamList");
        }
        DataResources dataResources = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuilder br = new StringBuilder();
        Connection connection = null;
        try {
            Param[] paramIn = paramList.paramIn();
            Param[] paramOut = paramList.paramOut();
            Param[] paramOrder = paramList.paramOrder();
            Param[] paramGroup = paramList.paramGroup();

            //Tao cau lenh sql, tra ve tuong ung
            br.append("SELECT ");
            if (paramOut == null || paramOut.length == 0) {
                throw new ViettelException("No parameter output in ParamList");
            }
            br.append(paramOut[0].getName());
            for (int i = 1; i < paramOut.length; i++) {
                br.append(",").append(paramOut[i].getName());
            }
            // getSqlSchema consumes any one-shot override set by setSchema. An empty schema leaves
            // the table name unqualified.
            br.append(" FROM ").append(getSqlSchemaPrefix()).append(tableName);
            if (paramIn != null && paramIn.length > 0) {
                br.append(" WHERE ").append(paramIn[0].getName()).append(parseOperator(paramIn[0]));
                for (int i = 1; i < paramIn.length; i++) {
                    br.append(" AND ").append(paramIn[i].getName()).append(parseOperator(paramIn[i]));
                }// for
            }// if
            // paramGroup and paramOrder must be non-null arrays; an empty array omits the clause.
            if (paramGroup.length > 0) {
                br.append(" GROUP BY ").append(paramGroup[0].getName());
                for (int i = 1; i < paramGroup.length; i++) {
                    br.append(",").append(paramGroup[i].getName());
                }// for
            }// if
            if (paramOrder.length > 0) {
                // A sort param whose getType() equals Param.ORDER_ASC sorts ascending; any other
                // value sorts descending.
                br.append(" ORDER BY ").append(paramOrder[0].getName()).append(" ").
                        append(paramOrder[0].getType() == Param.ORDER_ASC ? "ASC" : "DESC");
                for (int i = 1; i < paramOrder.length; i++) {
                    br.append(",").append(paramOrder[i].getName()).append(" ").
                            append(paramOrder[i].getType() == Param.ORDER_ASC ? "ASC" : "DESC");
                }// for
            }// if
            if (showSql.equals("true")) {
                logger.info("SQL=" + br.toString());
            } else {
                logger.debug(br.toString());
            }
            connection = ConnectionPoolManager.getConnection(sessionName);
            ps = connection.prepareStatement(br.toString());
            if (queryTimeOut > 0) {
                ps.setQueryTimeout(queryTimeOut);
            }
            //Bo tri tham so tuong ung vi tri
            int index = 1;
            // Binds in the order the WHERE clause was built, advancing index once per "?". BETWEEN
            // takes an Object array and binds two values, IN and NOT IN bind each List element,
            // and params rejected by isInputParam bind nothing. Example: C BETWEEN, D IN with
            // three items, then E IS NULL use indexes 1-2, 3-5 and none.
            for (int i = 0; i < paramIn.length; i++) {
                if (isInputParam(paramIn[i])) {
                    //Kieu between thi lay 2 tham so
                    if (paramIn[i].getOperator() == OperatorType.BETWEEN) {
                        Object[] obj = (Object[])paramIn[i].getValue();
                        ps.setObject(index++, obj[0]);
                        ps.setObject(index++, obj[1]);
                    } //Kieu in 
                    else if (paramIn[i].getOperator() == OperatorType.IN || paramIn[i].getOperator() == OperatorType.NOT_IN) {
                        List listValue = (List) paramIn[i].getValue();
                        for (Object objValue : listValue) {
                            ps.setObject(index++, objValue);
                        }//for
                    } //Kieu khac
                    else {
                        ps.setObject(index++, paramIn[i].getValue());
                    }// if
                }// if
            }// for
            rs = ps.executeQuery();
            dataResources = new DataResources();
            while (rs.next()) {
                DataResource data = new DataResource();
                // Same typed reads as in select, except that unlisted types fall through to
                // getObject and keep the param's own data type.
                for (int i = 0; i < paramOut.length; i++) {
                    if (paramOut[i].getDataType() == DataType.BOOLEAN) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getBoolean(getColumnOut(paramOut[i].getName())), DataType.BOOLEAN);
                    } else if (paramOut[i].getDataType() == DataType.BYTE) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getByte(getColumnOut(paramOut[i].getName())), DataType.BYTE);
                    } else if (paramOut[i].getDataType() == DataType.CLOB) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getClob(getColumnOut(paramOut[i].getName())), DataType.CLOB);
                    } else if (paramOut[i].getDataType() == DataType.BLOB) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getBlob(getColumnOut(paramOut[i].getName())), DataType.BLOB);
                    } else if (paramOut[i].getDataType() == DataType.DATE) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getDate(getColumnOut(paramOut[i].getName())), DataType.DATE);
                    } else if (paramOut[i].getDataType() == DataType.DOUBLE) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getDouble(getColumnOut(paramOut[i].getName())), DataType.DOUBLE);
                    } else if (paramOut[i].getDataType() == DataType.FLOAT) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getFloat(getColumnOut(paramOut[i].getName())), DataType.FLOAT);
                    } else if (paramOut[i].getDataType() == DataType.INT) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getInt(getColumnOut(paramOut[i].getName())), DataType.INT);
                    } else if (paramOut[i].getDataType() == DataType.LONG) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getLong(getColumnOut(paramOut[i].getName())), DataType.LONG);
                    } else if (paramOut[i].getDataType() == DataType.SHORT) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getShort(getColumnOut(paramOut[i].getName())), DataType.SHORT);
                    } else if (paramOut[i].getDataType() == DataType.STRING) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getString(getColumnOut(paramOut[i].getName())), DataType.STRING);
                    } else if (paramOut[i].getDataType() == DataType.TIMESTAMP) {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getTimestamp(getColumnOut(paramOut[i].getName())), DataType.TIMESTAMP);
                    } else {
                        data.put(getColumnOut(paramOut[i].getName()), rs.getObject(getColumnOut(paramOut[i].getName())), paramOut[i].getDataType());
                    }
                }// for
                dataResources.add(data);
            }//while
        } catch (SQLException ex) {
            throw new SQLException("ERROR select: " + br.toString(), ex);
        } catch (Exception ex) {
            throw new Exception("ERROR select: " + br.toString(), ex);
        } finally {
            closeResultSet(rs, br.toString());
            closePreparedStatement(ps, br.toString());
            closeConnection(connection);
        }
        return dataResources;
    }

    /**
     * Thuc hien insert vao tableName theo ParamList<br/>
     * <b>NOTE:</b><br/>
     *
     * VD: DATATYPE là các kiểu của Param (BOOLEAN, BYTE, CLOB, BLOB, DATE,
     * DOUBLE, FLOAT, INT, LONG, SHORT, STRING, TIMESTAMP, CONST) <br/> Nếu
     * DATATYPE là CONST thì value của param phải là giá trị cụ thể cần insert
     *
     * @param paramList Danh sách input mỗi dòng là một Param input
     * @param tableName Tên bảng resource của RDBMS cần insert
     * @return PoolResult.SUCCESS nếu thành công
     * @throws SQLException
     * @throws Exception
     */
    public PoolResult insertTable(ParamList paramList, String tableName) throws SQLException, Exception {
        // Builds INSERT INTO [schema.]table(COL1,...) VALUES (...), with the column names
        // upper-cased. CONST values are pasted in as SQL text and every other input becomes "?".
        // Example: A, B as CONST "0", then C gives "INSERT INTO S.T(A,B,C) VALUES (?,0,?)",
        // binding A to index 1 and C to index 2.
        if (paramList == null || paramList.size() == 0) {
            throw new ViettelException("No parameter in ParamList");
        }
        StringBuilder br = new StringBuilder();
        PreparedStatement ps = null;
        StringBuilder brValue = new StringBuilder();
        Connection connection = null;
        try {
            Param[] paramIn = paramList.paramIn();
            if (paramIn == null || paramIn.length == 0) {
                throw new ViettelException("No parameter in ParamList input");
            }
            br.append("INSERT INTO ").append(getSqlSchemaPrefix()).append(tableName).append("(").append(paramIn[0].getName().
                    toUpperCase());
            // brValue collects values 2..n, each with a leading comma. The first value is
            // prepended when the VALUES list is closed, so no trailing comma has to be removed.
            for (int i = 1; i < paramIn.length; i++) {
                br.append(",").append(paramIn[i].getName().toUpperCase());
                brValue.append(",").append(paramIn[i].getDataType() == DataType.CONST ? (String) paramIn[i].getValue() : "?");
            }
            br.append(") VALUES (").append(paramIn[0].getDataType() == DataType.CONST ? (String) paramIn[0].getValue() : "?").append(brValue).append(")");
            if (showSql.equals("true")) {
                logger.info("SQL=" + br.toString());
            } else {
                logger.debug(br.toString());
            }
            connection = ConnectionPoolManager.getConnection(sessionName);
            ps = connection.prepareStatement(br.toString());
            if (queryTimeOut > 0) {
                ps.setQueryTimeout(queryTimeOut);
            }
            int index = 1;
            // Skips params with no placeholder, so index matches the "?" positions in the VALUES
            // list.
            for (int i = 0; i < paramIn.length; i++) {
                if (!isInputParam(paramIn[i])) {
                    continue;
                }
                if (paramIn[i].getOperator() == OperatorType.BETWEEN) {
                    Object[] obj = (Object[])paramIn[i].getValue();
                    ps.setObject(index++, obj[0]);
                    ps.setObject(index++, obj[1]);
                } else {
                    ps.setObject(index++, paramIn[i].getValue());
                }
            }
            ps.execute();
            return PoolStore.PoolResult.SUCCESS;
        } catch (SQLException ex) {
            throw new SQLException("ERROR insertTable: " + br, ex);
        } catch (Exception ex) {
            throw new Exception("ERROR insertTable: " + br, ex);
        } finally {
            closePreparedStatement(ps, br.toString());
            br = null;
            brValue = null;
            closeConnection(connection);
        }
    }

    /**
     * Thuc hien insert theo tableName va ParamList<br/>
     * <b>NOTE:</b><br/>
     *
     * VD: DATATYPE là các kiểu của Param (BOOLEAN, BYTE, CLOB, BLOB, DATE,
     * DOUBLE, FLOAT, INT, LONG, SHORT, STRING, TIMESTAMP, CONST) <br/> Nếu
     * DATATYPE là CONST thì value của param phải là giá trị cụ thể cần insert
     *
     * Dieu kien khong lien quan
     *
     * @param paramList Danh sách input mỗi dòng là một Param input
     * @param tableName Tên bảng resource của RDBMS cần insert
     * @return Kết quả executeBatch
     * @throws SQLException
     * @throws Exception
     */
    public int[] insertTable(ParamList[] paramList, String tableName) throws SQLException, Exception {
        // The SQL is built from the first ParamList only. Every list must give the same columns in
        // the same order, with CONST params in the same positions, because later lists are only
        // bound and never rebuilt.
        if (paramList == null || paramList.length == 0) {
            throw new ViettelException("No parameter in ParamList");
        }
        PreparedStatement ps = null;
        Connection connection = null;
        StringBuilder br = new StringBuilder();
        StringBuilder brValue = new StringBuilder();
        try {
            Param[] paramInSql = paramList[0].paramIn();
            if (paramInSql == null || paramInSql.length == 0) {
                throw new ViettelException("No parameter input in ParamList");
            }
            br.append("INSERT INTO ").append(getSqlSchemaPrefix()).append(tableName).append("(").append(paramInSql[0].getName().
                    toUpperCase());
            for (int i = 1; i < paramInSql.length; i++) {
                br.append(",").append(paramInSql[i].getName().toUpperCase());
                brValue.append(",").append(paramInSql[i].getDataType() == DataType.CONST ? (String) paramInSql[i].getValue() : "?");
            }
            br.append(") VALUES (").append(paramInSql[0].getDataType() == DataType.CONST ? (String) paramInSql[0].getValue() : "?").append(brValue).append(")");
            if (showSql.equals("true")) {
                logger.info("SQL=" + br.toString());
            } else {
                logger.debug(br.toString());
            }
            connection = ConnectionPoolManager.getConnection(sessionName);
            ps = connection.prepareStatement(br.toString());
            if (queryTimeOut > 0) {
                ps.setQueryTimeout(queryTimeOut);
            }
            // Empty lists are skipped and never added to the batch. The returned array can then be
            // shorter than paramList, and its positions no longer match the input indexes.
            for (ParamList paramListInput : paramList) {
                int index = 1;
                Param[] paramIn = paramListInput.paramIn();
                if (paramListInput.size() == 0) {
                    continue;
                }
                if (paramIn == null || paramIn.length == 0) {
                    continue;
                }
                for (int i = 0; i < paramIn.length; i++) {
                    // Only CONST is skipped here. This matches the VALUES list, which emits "?"
                    // for every non-CONST param.
                    if (paramIn[i].getDataType() != DataType.CONST) {
                        ps.setObject(index++, paramIn[i].getValue());
                    }
                }
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException ex) {
            throw new SQLException("ERROR insertTable: " + br, ex);
        } catch (Exception ex) {
            throw new Exception("ERROR insertTable: " + br, ex);
        } finally {
            closePreparedStatement(ps, br.toString());
            br = null;
            brValue = null;
            closeConnection(connection);
        }
    }

    /**
     * Thuc hien update vao tableName theo ParamList<br/>
     * <b>NOTE:</b><br/>
     *
     * VD: DATATYPE là các kiểu của Param (BOOLEAN, BYTE, CLOB, BLOB, DATE,
     * DOUBLE, FLOAT, INT, LONG, SHORT, STRING, TIMESTAMP, CONST) <br/> Nếu
     * DATATYPE là CONST thì value của param phải là giá trị cụ thể cần update
     *
     * Dieu kien: = <> > < >= <= IN NOT IN LIKE NOT LIKE BETWEEN IS NULL IS NOT NULL
     *
     * @param paramList Danh sách input mỗi dòng là một Param input
     * @param tableName Tên bảng resource của RDBMS cần update
     * @return PoolResult.SUCCESS nếu thành công
     * @throws SQLException
     * @throws Exception
     */
    public PoolResult updateTable(ParamList paramList, String tableName) throws SQLException, Exception {
        // Input params form the SET list and output params form the WHERE conditions. With no
        // output params no WHERE clause is added, and every row of the table is updated.
        if (paramList == null || paramList.size() == 0) {
            throw new ViettelException("No parameter in ParamList");
        }
        PreparedStatement ps = null;
        Connection connection = null;
        StringBuilder br = new StringBuilder();
        try {
            //Tao cau lenh sql
            Param[] paramIn = paramList.paramIn();
            if (paramIn == null || paramIn.length == 0) {
                throw new ViettelException("No parameter in ParamList input");
            }
            br.append("UPDATE ").append(getSqlSchemaPrefix())//
                    .append(tableName).append(" SET ").append(paramIn[0].getName().toUpperCase()).append("=").//
                    append(paramIn[0].getDataType() == DataType.CONST ? (String) paramIn[0].getValue() : "?");
            for (int i = 1; i < paramIn.length; i++) {
                br.append(",").append(paramIn[i].getName().toUpperCase()).append("=").//
                        append(paramIn[i].getDataType() == DataType.CONST ? (String) paramIn[i].getValue() : "?");
            }
            Param[] paramOut = paramList.paramOut();
            if (paramOut != null && paramOut.length > 0) {
                br.append(" WHERE ").append(paramOut[0].getName().toUpperCase()).append(parseOperator(paramOut[0]));
                for (int i = 1; i < paramOut.length; i++) {
                    br.append(" AND ").append(paramOut[i].getName().toUpperCase()).append(parseOperator(paramOut[i]));
                }
            }
            if (showSql.equals("true")) {
                logger.info("SQL=" + br.toString());
            } else {
                logger.debug(br.toString());
            }
            connection = ConnectionPoolManager.getConnection(sessionName);
            ps = connection.prepareStatement(br.toString());
            if (queryTimeOut > 0) {
                ps.setQueryTimeout(queryTimeOut);
            }
            // SET values bind first, then WHERE values, in the order they appear in the SQL.
            int index = 1;
            for (int i = 0; i < paramIn.length; i++) {
                if (paramIn[i].getDataType() == DataType.CONST) {
                    continue;
                }
                ps.setObject(index++, paramIn[i].getValue());
            }
            if (paramOut != null && paramOut.length > 0) {
                for (int i = 0; i < paramOut.length; i++) {
                    if (!isInputParam(paramOut[i])) {
                        continue;
                    }
                    if (paramOut[i].getOperator() == OperatorType.BETWEEN) {
                        Object[] obj = (Object[])paramOut[i].getValue();
                        ps.setObject(index++, obj[0]);
                        ps.setObject(index++, obj[1]);
                    } else if (paramOut[i].getOperator() == OperatorType.IN || paramOut[i].getOperator() == OperatorType.NOT_IN) {
                        List listValue = (List) paramOut[i].getValue();
                        for (Object objValue : listValue) {
                            ps.setObject(index++, objValue);
                        }
                    } else {
                        ps.setObject(index++, paramOut[i].getValue());
                    }
                }// for
            }
            ps.execute();
            return PoolStore.PoolResult.SUCCESS;
        } catch (SQLException ex) {
            throw new SQLException("ERROR updateTable: " + br, ex);
        } catch (Exception ex) {
            throw new Exception("ERROR updateTable: " + br, ex);
        } finally {
            closePreparedStatement(ps, br.toString());
            br = null;
            closeConnection(connection);
        }
    }

    /**
     * Thuc hien update theo tableName va ParamList<br/>
     * <b>NOTE:</b><br/>
     *
     * VD: DATATYPE là các kiểu của Param (BOOLEAN, BYTE, CLOB, BLOB, DATE,
     * DOUBLE, FLOAT, INT, LONG, SHORT, STRING, TIMESTAMP, CONST) <br/> Nếu
     * DATATYPE là CONST thì value của param phải là giá trị cụ thể cần update
     *
     * * Dieu kien khong lien quan
     *
     * @param paramList Danh sách input mỗi dòng là một Param input
     * @param tableName Tên bảng resource của RDBMS cần update
     * @return Kết quả executeBatch
     * @throws SQLException
     * @throws Exception
     */
    public int[] updateTable(ParamList[] paramList, String tableName) throws SQLException, Exception {
        // Both the SQL and whether it has a WHERE clause come from the first ParamList. Later
        // lists must match its shape: same SET columns, same CONST positions and same conditions.
        if (paramList == null || paramList.length == 0) {
            throw new ViettelException("No parameter in ParamList");
        }
        PreparedStatement ps = null;
        Connection connection = null;
        StringBuilder br = new StringBuilder();
        try {
            Param[] paramInSql = paramList[0].paramIn();
            //Tao cau lenh sql[0] voi format giong tat ca con lai
            if (paramInSql == null || paramInSql.length == 0) {
                throw new ViettelException("No parameter in ParamList input");
            }
            br.append("UPDATE ").append(getSqlSchemaPrefix())//
                    .append(tableName).append(" SET ").append(paramInSql[0].getName().toUpperCase()).append("=").//
                    append(paramInSql[0].getDataType() == DataType.CONST ? (String) paramInSql[0].getValue() : "?");
            for (int i = 1; i < paramInSql.length; i++) {
                br.append(",").append(paramInSql[i].getName().toUpperCase()).append("=").//
                        append(paramInSql[i].getDataType() == DataType.CONST ? (String) paramInSql[i].getValue() : "?");
            }
            Param[] paramOutSql;
            boolean existWhere = false;
            paramOutSql = paramList[0].paramOut();
            if (paramOutSql != null && paramOutSql.length > 0) {
                existWhere = true;
                br.append(" WHERE ").append(paramOutSql[0].getName().toUpperCase()).append(parseOperator(paramOutSql[0]));
                for (int i = 1; i < paramOutSql.length; i++) {
                    br.append(" AND ").append(paramOutSql[i].getName().toUpperCase()).append(parseOperator(paramOutSql[i]));
                }
            }
            if (showSql.equals("true")) {
                logger.info("SQL=" + br.toString());
            } else {
                logger.debug(br.toString());
            }
            connection = ConnectionPoolManager.getConnection(sessionName);
            ps = connection.prepareStatement(br.toString());
            if (queryTimeOut > 0) {
                ps.setQueryTimeout(queryTimeOut);
            }
            for (ParamList paramListInput : paramList) {
                int index = 1;
                Param[] paramIn = paramListInput.paramIn();
                Param[] paramOut = paramListInput.paramOut();
                if (paramIn == null || paramIn.length == 0) {
                    continue;
                }
                // When the SQL has a WHERE clause, a list without conditions is skipped rather
                // than bound short. Skipped lists leave no entry in the returned counts.
                if (existWhere && (paramOut == null || paramOut.length == 0)) {
                    continue;
                }
                for (int i = 0; i < paramIn.length; i++) {
                    if (paramIn[i].getDataType() == DataType.CONST) {
                        continue;
                    }
                    ps.setObject(index++, paramIn[i].getValue());
                }
                if (existWhere) {
                    for (int i = 0; i < paramOut.length; i++) {
                        if (!isInputParam(paramOut[i])) {
                            continue;
                        }
                        if (paramOut[i].getOperator() == OperatorType.BETWEEN) {
                            Object[] obj = (Object[])paramOut[i].getValue();
                            ps.setObject(index++, obj[0]);
                            ps.setObject(index++, obj[1]);
                        } else if (paramOut[i].getOperator() == OperatorType.IN || paramOut[i].getOperator() == OperatorType.NOT_IN) {
                            List listValue = (List) paramOut[i].getValue();
                            for (Object objValue : listValue) {
                                ps.setObject(index++, objValue);
                            }
                        } else {
                            ps.setObject(index++, paramOut[i].getValue());
                        }// if
                    }// for paramOut
                }// if existWhere
                ps.addBatch();
            }// for paramListInput
            return ps.executeBatch();
        } catch (SQLException ex) {
            throw new SQLException("ERROR updateTable: " + br, ex);
        } catch (Exception ex) {
            throw new Exception("ERROR updateTable: " + br, ex);
        } finally {
            closePreparedStatement(ps, br.toString());
            br = null;
            closeConnection(connection);
        }

    }

    /**
     * Thuc hien xoa resource trong tableName theo ParamList Input
     *
     * Dieu kien: = <> > < >= <= IN NOT IN LIKE NOT LIKE BETWEEN IS NULL IS NOT NULL
     *
     * @param paramList Danh sach input
     * @param tableName Ten bang
     * @return PoolResult.SUCCESS neu thanh cong
     * @throws SQLException
     * @throws Exception 
     */
    public PoolResult deleteTable(ParamList paramList, String tableName) throws SQLException, Exception {
        // Input params are the WHERE conditions. At least one is required, so the DELETE always
        // carries a WHERE clause.
        if (paramList == null || paramList.size() == 0) {
            throw new ViettelException("No parameter in ParamList");
        }
        PreparedStatement ps = null;
        Connection connection = null;
        StringBuilder br = new StringBuilder();
        try {
            Param[] paramIn = paramList.paramIn();
            //Tao cau lenh sql
            if (paramIn == null || paramIn.length == 0) {
                throw new ViettelException("No parameter in ParamList input");
            }
            br.append("DELETE FROM ").append(getSqlSchemaPrefix())//
                    .append(tableName).append(" WHERE ").append(paramIn[0].getName().toUpperCase()).append(parseOperator(paramIn[0]));
            for (int i = 1; i < paramIn.length; i++) {
                br.append(" AND ").append(paramIn[i].getName().toUpperCase()).append(parseOperator(paramIn[i]));
            }
            if (showSql.equals("true")) {
                logger.info("SQL=" + br.toString());
            } else {
                logger.debug(br.toString());
            }
            connection = ConnectionPoolManager.getConnection(sessionName);
            ps = connection.prepareStatement(br.toString());
            if (queryTimeOut > 0) {
                ps.setQueryTimeout(queryTimeOut);
            }
            int index = 1;
            for (int i = 0; i < paramIn.length; i++) {
                if (!isInputParam(paramIn[i])) {
                    continue;
                }
                if (paramIn[i].getOperator() == OperatorType.BETWEEN) {
                    Object[] obj = (Object[])paramIn[i].getValue();
                    ps.setObject(index++, obj[0]);
                    ps.setObject(index++, obj[1]);
                } else if (paramIn[i].getOperator() == OperatorType.IN || paramIn[i].getOperator() == OperatorType.NOT_IN) {
                    List listValue = (List) paramIn[i].getValue();
                    for (Object objValue : listValue) {
                        ps.setObject(index++, objValue);
                    }
                } else {
                    ps.setObject(index++, paramIn[i].getValue());
                }
            }
            ps.execute();
            return PoolStore.PoolResult.SUCCESS;
        } catch (SQLException ex) {
            throw new SQLException("ERROR deleteTable: " + br, ex);
        } catch (Exception ex) {
            throw new Exception("ERROR deleteTable: " + br, ex);
        } finally {
            closePreparedStatement(ps, br.toString());
            br = null;
            closeConnection(connection);
        }
    }

    /**
     * Thuc hien xoa resources trong tableName theo ParamList Input
     *
     * Dieu kien khong lien quan
     *
     * @param paramList Danh sach input
     * @param tableName Ten bang
     * @return Ket qua executeBatch
     * @throws SQLException
     * @throws Exception
     */
    public int[] deleteTable(ParamList[] paramList, String tableName) throws SQLException, Exception {
        // The SQL comes from the first list, and later lists bind in the same order. Lists with no
        // inputs are skipped and leave no entry in the returned counts.
        if (paramList == null || paramList.length == 0) {
            throw new ViettelException("No parameter in ParamList");
        }
        PreparedStatement ps = null;
        Connection connection = null;
        StringBuilder br = new StringBuilder();
        try {
            Param[] paramInSql = paramList[0].paramIn();
            if (paramInSql == null || paramInSql.length == 0) {
                throw new ViettelException("No parameter in ParamList input");
            }
            br.append("DELETE FROM ").append(getSqlSchemaPrefix())//
                    .append(tableName).append(" WHERE ").append(paramInSql[0].getName().toUpperCase()).append(parseOperator(paramInSql[0]));
            for (int i = 1; i < paramInSql.length; i++) {
                br.append(" AND ").append(paramInSql[i].getName().toUpperCase()).append(parseOperator(paramInSql[i]));
            }
            if (showSql.equals("true")) {
                logger.info("SQL=" + br.toString());
            } else {
                logger.debug(br.toString());
            }
            connection = ConnectionPoolManager.getConnection(sessionName);
            ps = connection.prepareStatement(br.toString());
            if (queryTimeOut > 0) {
                ps.setQueryTimeout(queryTimeOut);
            }
            for (ParamList paramListInput : paramList) {
                int index = 1;
                Param[] paramIn = paramListInput.paramIn();
                if (paramIn == null || paramIn.length == 0) {
                    continue;
                }
                for (int i = 0; i < paramIn.length; i++) {
                    if (!isInputParam(paramIn[i])) {
                        continue;
                    }
                    if (paramIn[i].getOperator() == OperatorType.BETWEEN) {
                        Object[] obj = (Object[])paramIn[i].getValue();
                        ps.setObject(index++, obj[0]);
                        ps.setObject(index++, obj[1]);
                    } else if (paramIn[i].getOperator() == OperatorType.IN || paramIn[i].getOperator() == OperatorType.NOT_IN) {
                        List listValue = (List) paramIn[i].getValue();
                        for (Object objValue : listValue) {
                            ps.setObject(index++, objValue);
                        }
                    } else {
                        ps.setObject(index++, paramIn[i].getValue());
                    }
                }
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException ex) {
            throw new SQLException("ERROR deleteTable: " + br, ex);
        } catch (Exception ex) {
            throw new Exception("ERROR deleteTable: " + br, ex);
        } finally {
            closePreparedStatement(ps, br.toString());
            br = null;
            closeConnection(connection);
        }
    }

    /**
     * Lay gia tri moi cua sequence
     *
     * @param sequenceName Ten sequence
     * @return Gia tri tiep theo cua sequence, -1 neu khong co ket qua
     * @throws SQLException
     * @throws Exception 
     */
    public long getSequence(String sequenceName) throws SQLException, Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection connection = null;
        StringBuilder br = new StringBuilder();
        // Always qualifies the sequence with the configured schema. A pending setSchema override
        // is neither used nor cleared. Returns -1 when the query yields no row.
        br.append("SELECT ").append(schema).append(".").append(sequenceName).append(".NEXTVAL FROM DUAL");
        try {
            if (showSql.equals("true")) {
                logger.info("SQL=" + br.toString());
            } else {
                logger.debug(br.toString());
            }
            connection = ConnectionPoolManager.getConnection(sessionName);
            ps = connection.prepareStatement(br.toString());
            if (queryTimeOut > 0) {
                ps.setQueryTimeout(queryTimeOut);
            }
            rs = ps.executeQuery();
            if (!rs.next()) {
                return -1;
            }
            return rs.getLong(1);
        } catch (SQLException ex) {
            throw new SQLException("ERROR getSequence: " + br, ex);
        } catch (Exception ex) {
            throw new Exception("ERROR getSequence: " + br, ex);
        } finally {
            closeResultSet(rs, br.toString());
            closePreparedStatement(ps, br.toString());
            br = null;
            closeConnection(connection);
        }
    }

    /**
     * Close result set
     *
     * @param rs Result set can dong
     * @param sql Cau sql lay Result set
     */
    public void closeResultSet(ResultSet rs, String sql) {
        // Close errors are swallowed; setting rs to null only clears the local parameter.
        if (rs != null) {
            try {
                rs.close();
                rs = null;
            } catch (Exception ex) {
                rs = null;
            }
        }
    }

    /**
     * Close statement
     *
     * @param st Statement can dong
     * @param sql Cau sql lay statement
     */
    public void closeStatment(Statement st, String sql) {
        if (st != null) {
            try {
                st.close();
                st = null;
            } catch (Exception ex) {
                st = null;
            }
        }
    }

    /**
     * Close PreparedStatement
     *
     * @param ps PreparedStatement can dong
     * @param sql Cau sql lay PreparedStatement
     */
    public void closePreparedStatement(PreparedStatement ps, String sql) {
        if (ps != null) {
            try {
                ps.close();
                ps = null;
            } catch (Exception ex) {
                ps = null;
            }
        }
    }

    /**
     * Maps a Param data type to a java.sql.Types code. LONG maps to NUMERIC and BYTE to BINARY.
     * STRING, CONST, NOVALUE and any other type map to Types.NULL.
     */
    private int getTypeSql(Param param) {
        if (param.getDataType() == Param.DataType.BLOB) {
            return Types.BLOB;
        } else if (param.getDataType() == Param.DataType.BOOLEAN) {
            return Types.BOOLEAN;
        } else if (param.getDataType() == Param.DataType.BYTE) {
            return Types.BINARY;
        } else if (param.getDataType() == Param.DataType.CLOB) {
            return Types.CLOB;
        } else if (param.getDataType() == Param.DataType.DATE) {
            return Types.DATE;
        } else if (param.getDataType() == Param.DataType.DOUBLE) {
            return Types.DOUBLE;
        } else if (param.getDataType() == Param.DataType.FLOAT) {
            return Types.FLOAT;
        } else if (param.getDataType() == Param.DataType.INT) {
            return Types.INTEGER;
        } else if (param.getDataType() == Param.DataType.LONG) {
            return Types.NUMERIC;
        } else if (param.getDataType() == Param.DataType.SHORT) {
            return Types.SMALLINT;
        } else if (param.getDataType() == Param.DataType.STRING) {
            return Types.NULL;
        } else if (param.getDataType() == Param.DataType.TIMESTAMP) {
            return Types.TIMESTAMP;
        }
        return Types.NULL;
    }

    /**
     * Every call clears tmpSchema in the finally block. An override set by setSchema is therefore
     * returned by exactly one call, and any later call falls back to the configured schema.
     */
    private String getSqlSchema() {
        try {
            return tmpSchema != null ? tmpSchema : schema;
        } catch (Exception ex) {
        } finally {
            tmpSchema = null;
        }
        return schema;
    }

    /**
     * Calls getSqlSchema once and returns the schema with its dot, or "" for an empty schema, so a
     * one-shot override reaches the statement it is set for.
     */
    private String getSqlSchemaPrefix() {
        String sqlSchema = getSqlSchema();
        return sqlSchema.length() > 0 ? sqlSchema.concat(".") : "";
    }

    /**
     * True when the param binds at least one "?" value. CONST values are inlined, and NOVALUE, IS
     * NULL and IS NOT NULL conditions have no placeholder. Skipping exactly these keeps the
     * running index in step with the SQL built by parseOperator.
     */
    private boolean isInputParam(Param param) {
        return (param.getDataType() != Param.DataType.CONST && param.getOperator() != OperatorType.IS_NULL && param.getOperator() != OperatorType.IS_NOT_NULL && param.getDataType() != Param.DataType.NOVALUE);
    }

    /**
     * Returns the operator text that follows the column name. A CONST param's value is pasted into
     * the SQL as is and nothing is bound for it; any other param emits "?", and isInputParam must
     * agree so the binding index stays aligned. A null operator with NOVALUE returns an empty
     * string, which leaves the column name itself as the whole condition.
     */
    private String parseOperator(Param param) {
        if (param.getOperator() == null) {
            if (param.getDataType() == DataType.NOVALUE) {
                return "";
            } else {
                return "=" + (param.getDataType() == DataType.CONST ? (String) param.getValue() : "?");
            }
        }
        if (param.getOperator() == OperatorType.GREATER) {
            return ">" + (param.getDataType() == DataType.CONST ? (String) param.getValue() : "?");
        } else if (param.getOperator() == OperatorType.GREATER_EQUAL) {
            return ">=" + (param.getDataType() == DataType.CONST ? (String) param.getValue() : "?");
        } else if (param.getOperator() == OperatorType.LESS) {
            return "<" + (param.getDataType() == DataType.CONST ? (String) param.getValue() : "?");
        } else if (param.getOperator() == OperatorType.LESS_EQUAL) {
            return "<=" + (param.getDataType() == DataType.CONST ? (String) param.getValue() : "?");
        } else if (param.getOperator() == OperatorType.NOT_EQUAL) {
            return "<>" + (param.getDataType() == DataType.CONST ? (String) param.getValue() : "?");
        } else if (param.getOperator() == OperatorType.LIKE) {
            return " LIKE " + (param.getDataType() == DataType.CONST ? (String) param.getValue() : "?");
        } else if (param.getOperator() == OperatorType.NOT_LIKE) {
            return " NOT LIKE " + (param.getDataType() == DataType.CONST ? (String) param.getValue() : "?");
        } else if (param.getOperator() == OperatorType.IN) {
            return " IN " + (param.getDataType() == DataType.CONST ? (String) param.getValue() : paramInOperator(param));
        } else if (param.getOperator() == OperatorType.NOT_IN) {
            return " NOT IN " + (param.getDataType() == DataType.CONST ? (String) param.getValue() : paramInOperator(param));
        } else if (param.getOperator() == OperatorType.BETWEEN) {
            // BETWEEN always emits two placeholders, even for CONST. The callers bind value[0] and
            // value[1], so the value must be an Object array of at least two items.
            return " BETWEEN ? AND ?";
        } else if (param.getOperator() == OperatorType.IS_NULL) {
            return " IS NULL";
        } else if (param.getOperator() == OperatorType.IS_NOT_NULL) {
            return " IS NOT NULL";
        }
        // Any operator not listed above falls back to equality.
        return "=" + (param.getDataType() == DataType.CONST ? (String) param.getValue() : "?");
    }

    /**
     * Builds one placeholder per list element, so the IN list matches the binding loops, which
     * call setObject once per element in the same order. Example: a 3-element list gives
     * "(?,?,?)"; the last character is dropped to remove the trailing comma. Expects a non-empty
     * List as the param value.
     */
    private String paramInOperator(Param param) {
        StringBuilder br = new StringBuilder();
        List list = (List) param.getValue();
        br.append("(");
        for (Object object : list) {
            br.append("?,");
        }
        return br.substring(0, br.length() - 1).concat(")");
    }

    /**
     * Parse function object<br/>
     * Mỗi column map với method set: Method setData sẽ tương ứng DATA column,
     * PoolStore xác định column qua tên các method
     *
     * @param clazz Class object cần parse
     * @param rs data của object trả về từ function, select
     * @return Object parse từ dòng đầu tiên, null nếu không có dữ liệu
     * @throws Exception
     */
    public Object parseObject(Class clazz, DataResources rs) throws Exception {
        // Each declared setter maps to an upper-case column name: the leading "set" is removed and
        // "_" is inserted before every later capital. Example: setUserName gives USER_NAME, and
        // setABC gives A_B_C. Only methods declared on clazz itself count; inherited setters are
        // ignored.
        HashMap<String, String> mapColumnMethod = new HashMap<String, String>();
        HashMap<String, Class> mapParamType = new HashMap<String, Class>();
        StringBuilder br = new StringBuilder();
        try {
            //Lay list cac method
            //Parse name set to column upercase
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {
                String methodName = method.getName();
                if (methodName.indexOf("set") == 0) {
                    String column = methodName.replaceFirst("set", "");
                    br.setLength(0);
                    br.append(column.charAt(0));
                    for (int i = 1; i < column.length(); i++) {
                        if (Character.isUpperCase(column.charAt(i))) {
                            br.append("_").append(column.charAt(i));
                        } else {
                            br.append(column.charAt(i));
                        }
                    }
                    mapColumnMethod.put(methodName, br.toString().toUpperCase());
                    //Lay kieu tham so
                    Class[] paramTypes = method.getParameterTypes();
                    // Any method whose name starts with "set" must take exactly one parameter.
                    // More than one throws here, and none fails at paramTypes[0].
                    if (paramTypes.length > 1) {
                        throw new ViettelException("Method: " + methodName + " have more than 1 parameter");
                    }
                    mapParamType.put(methodName, paramTypes[0]);
                }// if
            }// for
        } catch (Exception ex) {
            logger.error("ERROR parseObject when parse column", ex);
            throw ex;
        }
        Object obj = null;
        try {
            //Lay column va invoke method
            if (rs.next()) {
                // Reads only the next row of rs and advances it past that row. clazz needs an
                // accessible no-argument constructor. When rs has no more rows, null is returned.
                obj = clazz.newInstance();
                for (String key : mapColumnMethod.keySet()) {
                    logger.debug("Invoke method: " + key + " ==> " + mapColumnMethod.get(key));
                    Method method = clazz.getDeclaredMethod(key, mapParamType.get(key));
                    // invoke does no conversion beyond unboxing, so the column value's class must
                    // fit the setter's parameter type.
                    method.invoke(obj, rs.getObject(mapColumnMethod.get(key)));
                }// for key
            }// if
            return obj;
        } catch (Exception ex) {
            logger.error("ERROR parseObject", ex);
            throw ex;
        }
    }

    /**
     * Parse function list object<br/>
     * Mỗi column map với method set: Method setData sẽ tương ứng DATA column,
     * PoolStore xác định column qua tên các method
     *
     * @param clazz Class object cần parse
     * @param rs data của object trả về từ function, select
     * @return Danh sach Object parse tu Class
     * @throws Exception 
     */
    public List<Object> parseListObject(Class clazz, DataResources rs) throws Exception {
        StringBuilder br = new StringBuilder();
        HashMap<String, String> mapColumnMethod = new HashMap<String, String>();
        HashMap<String, Class> mapParamType = new HashMap<String, Class>();
        try {
            //Lay list cac method
            //Parse name set to column upercase
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {
                String methodName = method.getName();
                if (methodName.indexOf("set") == 0) {
                    String column = methodName.replaceFirst("set", "");
                    br.setLength(0);
                    br.append(column.charAt(0));
                    for (int i = 1; i < column.length(); i++) {
                        if (Character.isUpperCase(column.charAt(i))) {
                            br.append("_").append(column.charAt(i));
                        } else {
                            br.append(column.charAt(i));
                        }
                    }
                    mapColumnMethod.put(methodName, br.toString().toUpperCase());
                    //Lay kieu tham so
                    Class[] paramTypes = method.getParameterTypes();
                    if (paramTypes.length > 1) {
                        throw new ViettelException("Method: " + methodName + " have more than 1 parameter");
                    }
                    mapParamType.put(methodName, paramTypes[0]);
                }// if
            }// for
        } catch (Exception ex) {
            logger.error("ERROR parseListObject when parse column", ex);
            throw ex;
        }
        List<Object> listObj = new ArrayList<Object>();
        try {
            // Consumes every remaining row of rs and creates one new instance per row. A later
            // parse on the same rs finds no rows.
            while (rs.next()) {
                Object aObj = clazz.newInstance();
                //Lay column va invoke method
                for (String key : mapColumnMethod.keySet()) {
                    logger.debug("Invoke method: " + key + " ==> " + mapColumnMethod.get(key));
                    Method method = clazz.getDeclaredMethod(key, mapParamType.get(key));
                    method.invoke(aObj, rs.getObject(mapColumnMethod.get(key)));
                }// for key
                listObj.add(aObj);
            }// while
            return listObj;
        } catch (Exception ex) {
            logger.error("ERROR parseListObject", ex);
            throw ex;
        }
    }

    /**
     * An output name may be a select expression with an alias, so the row value is read by the
     * last space-separated word. Example: "NVL(A.QTY,0) QTY_TOTAL" reads column QTY_TOTAL, while a
     * plain "NAME" is used whole.
     */
    private String getColumnOut(String columnName) {
        String[] co = columnName.split(" ");
        return (co.length > 1) ? co[co.length - 1] : columnName;
    }

    /**
     * Prints the method name of the element right after the first frame named getStackTrace. Given
     * Thread.currentThread().getStackTrace(), that is the method that called it. Prints nothing if
     * no frame follows a getStackTrace frame.
     */
    public static void trace(StackTraceElement[] e) {
        boolean doNext = false;
        for (StackTraceElement s : e) {
            if (doNext) {
                System.out.println(s.getMethodName());
                return;
            }//if
            doNext = s.getMethodName().equals("getStackTrace");
        }//for
    }
}
