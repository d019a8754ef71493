/*
 * Checks PoolStore's table helpers, raw SQL calls, sequences, row-to-object mapping, schema
 * override and error cases against the vas session. One store, opened before the class runs,
 * serves every test. Each test therefore creates tables under its own names and leaves the store's
 * schema as it found it. Conditions, selected columns and order are built from the Param helpers,
 * and ids() and column() turn results into lists for assertEquals.
 */
package com.jalrolix.vas.util;

import static com.jalrolix.vas.util.obj.db.Param.DataType.CONST;
import static com.jalrolix.vas.util.obj.db.Param.DataType.INT;
import static com.jalrolix.vas.util.obj.db.Param.DataType.LONG;
import static com.jalrolix.vas.util.obj.db.Param.DataType.NOVALUE;
import static com.jalrolix.vas.util.obj.db.Param.DataType.STRING;
import static com.jalrolix.vas.util.obj.db.Param.OperatorType.BETWEEN;
import static com.jalrolix.vas.util.obj.db.Param.OperatorType.GREATER;
import static com.jalrolix.vas.util.obj.db.Param.OperatorType.GREATER_EQUAL;
import static com.jalrolix.vas.util.obj.db.Param.OperatorType.IN;
import static com.jalrolix.vas.util.obj.db.Param.OperatorType.IS_NOT_NULL;
import static com.jalrolix.vas.util.obj.db.Param.OperatorType.IS_NULL;
import static com.jalrolix.vas.util.obj.db.Param.OperatorType.LESS;
import static com.jalrolix.vas.util.obj.db.Param.OperatorType.LESS_EQUAL;
import static com.jalrolix.vas.util.obj.db.Param.OperatorType.LIKE;
import static com.jalrolix.vas.util.obj.db.Param.OperatorType.NOT_EQUAL;
import static com.jalrolix.vas.util.obj.db.Param.OperatorType.NOT_IN;
import static com.jalrolix.vas.util.obj.db.Param.OperatorType.NOT_LIKE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalrolix.vas.util.obj.ViettelException;
import com.jalrolix.vas.util.obj.db.DataResources;
import com.jalrolix.vas.util.obj.db.Param;
import com.jalrolix.vas.util.obj.db.ParamList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

import utils.Config;

/**
 * Runs PoolStore on the sample session of etc/database.cfg; each test makes its own tables.
 */
public class PoolStoreTest {

    /**
     * Shared by all tests; its pool comes from the session named vas.
     */
    private static PoolStore store;

    @BeforeClass
    public static void openSampleSession() throws Exception {
        // Config.configDir is static and other test classes point it elsewhere, so it is set back
        // before the store opens.
        Config.configDir = "etc";
        store = new PoolStore("vas", Logger.getLogger(PoolStoreTest.class));
    }

    private static ParamList list(Param... params) {
        ParamList list = new ParamList();
        for (Param param : params) {
            list.add(param);
        }
        return list;
    }

    /**
     * Always tagged STRING, even when the tests pass an Integer or null value through it.
     */
    private static Param in(String name, Object value) {
        return new Param(name, value, STRING, null, Param.IN);
    }

    /**
     * A selected column with no value. The name may be an expression with an alias, which is then
     * read back by the alias.
     */
    private static Param out(String name, Param.DataType type) {
        return new Param(name, null, type, null, Param.OUT);
    }

    /**
     * An IN-type condition with an operator; a null operator means equality.
     */
    private static Param where(String name, Object value, Param.OperatorType operator) {
        return new Param(name, value, STRING, operator, Param.IN);
    }

    /**
     * Drains the cursor, so the same DataResources can not be read twice.
     */
    private static List<Object> column(DataResources rows, String column) {
        List<Object> values = new ArrayList<Object>();
        while (rows.next()) {
            values.add(rows.getObject(column));
        }
        return values;
    }

    /**
     * IDs of PS_CARD matching the conditions, in ascending order.
     */
    private static List<Object> ids(Param... conditions) throws Exception {
        // With no conditions, the list holds only the ID column and its order, so every row is
        // returned.
        ParamList list = list(conditions);
        list.add(out("ID", INT));
        list.add(new Param("ID", null, NOVALUE, null, Param.ORDER_ASC));
        return column(store.selectTable(list, "PS_CARD"), "ID");
    }

    @Test
    public void insertedRowsAreSelectedByEveryOperator() throws Exception {
        store.execute("CREATE TABLE VAS.PS_CARD (ID NUMBER(10), NAME VARCHAR2(20), QTY NUMBER(10), NOTE VARCHAR2(20))");
        // After the inserts the rows are 1 alpha QTY 10 NOTE null, 2 beta 20 x, 3 gamma 30 y and 4
        // alfa 20 null. Row 1 gets its QTY as a CONST, and rows 2 to 4 go in through one batch
        // call.
        store.insertTable(list(in("ID", 1), in("NAME", "alpha"), new Param("QTY", "10", CONST, null, Param.IN)), "PS_CARD");
        store.insertTable(new ParamList[]{list(in("ID", 2), in("NAME", "beta"), in("QTY", 20), in("NOTE", "x")),
            list(in("ID", 3), in("NAME", "gamma"), in("QTY", 30), in("NOTE", "y")),
            list(in("ID", 4), in("NAME", "alfa"), in("QTY", 20), in("NOTE", null))}, "PS_CARD");

        assertEquals(Arrays.asList(1, 2, 3, 4), ids());
        assertEquals(Arrays.asList(2), ids(in("NAME", "beta")));
        assertEquals(Arrays.asList(1, 3), ids(where("QTY", 20, NOT_EQUAL)));
        assertEquals(Arrays.asList(3), ids(where("QTY", 20, GREATER)));
        assertEquals(Arrays.asList(2, 3, 4), ids(where("QTY", 20, GREATER_EQUAL)));
        assertEquals(Arrays.asList(1), ids(where("QTY", 20, LESS)));
        assertEquals(Arrays.asList(1, 2, 4), ids(where("QTY", 20, LESS_EQUAL)));
        // al% matches alpha and alfa, which are rows 1 and 4.
        assertEquals(Arrays.asList(1, 4), ids(where("NAME", "al%", LIKE)));
        assertEquals(Arrays.asList(2, 3), ids(where("NAME", "al%", NOT_LIKE)));
        assertEquals(Arrays.asList(1, 3), ids(where("ID", Arrays.asList(1, 3), IN)));
        assertEquals(Arrays.asList(2, 4), ids(where("ID", Arrays.asList(1, 3), NOT_IN)));
        // BETWEEN 15 and 25 keeps only the two rows with QTY 20, which are rows 2 and 4.
        assertEquals(Arrays.asList(2, 4), ids(where("QTY", new Object[]{15, 25}, BETWEEN)));
        // Row 1 never set NOTE and row 4 set it to null, so both count as null.
        assertEquals(Arrays.asList(1, 4), ids(where("NOTE", null, IS_NULL)));
        assertEquals(Arrays.asList(2, 3), ids(where("NOTE", null, IS_NOT_NULL)));
        // A CONST condition of 10 finds the row that was inserted with the CONST 10.
        assertEquals(Arrays.asList(1), ids(new Param("QTY", "10", CONST, null, Param.IN)));
        // BETWEEN binds two values, IN one per element and IS NULL none: later binds stay in place.
        assertEquals(Arrays.asList(4), ids(where("QTY", new Object[]{15, 25}, BETWEEN), where("NOTE", null, IS_NULL),
                where("ID", Arrays.asList(2, 4), IN), in("NAME", "alfa")));

        // COUNT(*) CNT is selected under the alias CNT, which getObject reads back. Grouping by
        // QTY and ordering it downward gives 30 once, 20 twice and 10 once.
        ParamList grouped = list(out("QTY", INT), out("COUNT(*) CNT", INT), new Param("QTY", null, NOVALUE, null, Param.GROUP_BY),
                new Param("QTY", null, NOVALUE, null, Param.ORDER_DESC));
        DataResources rows = store.selectTable(grouped, "PS_CARD");
        List<Object> counts = new ArrayList<Object>();
        while (rows.next()) {
            counts.add(rows.getObject("QTY") + "x" + rows.getObject("CNT"));
        }
        assertEquals(Arrays.asList("30x1", "20x2", "10x1"), counts);
        // alfa sorts before alpha because f comes before p.
        assertEquals(Arrays.asList("alfa", "alpha", "beta", "gamma"), column(store.selectTable(list(out("NAME", STRING),
                new Param("NAME", null, NOVALUE, null, Param.ORDER_ASC)), "PS_CARD"), "NAME"));
    }

    @Test
    public void updateAndDeleteChangeOnlyTheRowsTheirConditionsName() throws Exception {
        store.execute("CREATE TABLE VAS.PS_CHANGE (ID NUMBER(10), QTY NUMBER(10))");
        // Five rows, IDs 1 to 5, each with QTY 0, inserted by one batch of raw SQL.
        store.execute(new ParamList[]{list(in("ID", 1), in("QTY", 0)), list(in("ID", 2), in("QTY", 0)),
            list(in("ID", 3), in("QTY", 0)), list(in("ID", 4), in("QTY", 0)), list(in("ID", 5), in("QTY", 0))},
                "INSERT INTO VAS.PS_CHANGE (ID, QTY) VALUES (?, ?)");
        ParamList allQty = list(out("ID", INT), out("QTY", INT), new Param("ID", null, NOVALUE, null, Param.ORDER_ASC));

        // In an update, the IN param is the SET column and the OUT param is the WHERE condition.
        // Here that means QTY = 7 where ID is 1 or 2.
        store.updateTable(list(in("QTY", 7), new Param("ID", Arrays.asList(1, 2), STRING, IN, Param.OUT)), "PS_CHANGE");
        assertEquals(Arrays.asList(7, 7, 0, 0, 0), column(store.selectTable(allQty, "PS_CHANGE"), "QTY"));

        // One list per row: ID 4 gets 9 and ID 5 gets 8.
        store.updateTable(new ParamList[]{list(in("QTY", 9), new Param("ID", 4, INT, null, Param.OUT)),
            list(in("QTY", 8), new Param("ID", 5, INT, null, Param.OUT))}, "PS_CHANGE");
        assertEquals(Arrays.asList(7, 7, 0, 9, 8), column(store.selectTable(allQty, "PS_CHANGE"), "QTY"));

        store.deleteTable(list(where("QTY", 7, null)), "PS_CHANGE");
        // A batch delete reports the rows each list removed. After both deletes, only ID 4 is
        // left.
        assertArrayEquals(new int[]{1, 1}, store.deleteTable(new ParamList[]{list(in("ID", 3)), list(in("ID", 5))}, "PS_CHANGE"));
        assertEquals(Arrays.asList(4), column(store.selectTable(allQty, "PS_CHANGE"), "ID"));
    }

    @Test
    public void executeAndSelectRunTheGivenSql() throws Exception {
        store.execute("CREATE TABLE VAS.PS_SQL (ID NUMBER(10), QTY NUMBER(10))");
        // QTY is bound as null, which the later NVL reads as 0.
        store.execute(list(in("ID", 1), in("QTY", null)), "INSERT INTO VAS.PS_SQL (ID, QTY) VALUES (?, ?)");
        assertArrayEquals(new int[]{1, 1}, store.execute(new ParamList[]{list(in("ID", 2), in("QTY", 5)),
            list(in("ID", 3), in("QTY", 6))}, "INSERT INTO VAS.PS_SQL (ID, QTY) VALUES (?, ?)"));

        // The IN param binds the ?, so ID <= 2 gives rows 1 and 2. The LONG out type makes the
        // values Long, hence 0L and 5L.
        DataResources rows = store.select(list(in("ID", 2), out("NVL(QTY,0) QTY_TOTAL", LONG)),
                "SELECT NVL(QTY,0) QTY_TOTAL FROM VAS.PS_SQL WHERE ID <= ? ORDER BY ID");
        assertEquals(Arrays.asList(0L, 5L), column(rows, "QTY_TOTAL"));

        // This form returns the open ResultSet, and destroy is what closes it.
        ResultSet held = store.execute(list(in("ID", 3)), null, "SELECT QTY FROM VAS.PS_SQL WHERE ID = ?");
        assertTrue(held.next());
        assertEquals(6, held.getInt("QTY"));
        store.destroy();
        assertTrue(held.isClosed());
    }

    @Test
    public void sequenceGivesSuccessiveValues() throws Exception {
        store.execute("CREATE SEQUENCE VAS.PS_SEQ START WITH 100");
        // Each call takes the next value, starting from the START WITH value of 100.
        assertEquals(100, store.getSequence("PS_SEQ"));
        assertEquals(101, store.getSequence("PS_SEQ"));
    }

    /**
     * Public and static so it can be created without an enclosing PoolStoreTest instance.
     */
    public static class Card {

        private int id;
        private String cardName;

        public void setId(int id) {
            this.id = id;
        }

        public void setCardName(String cardName) {
            this.cardName = cardName;
        }
    }

    @Test
    public void rowsFillObjectsThroughTheirSetters() throws Exception {
        store.execute("CREATE TABLE VAS.PS_OBJECT (ID NUMBER(10), CARD_NAME VARCHAR2(20))");
        store.execute(new ParamList[]{list(in("ID", 1), in("CARD_NAME", "one")), list(in("ID", 2), in("CARD_NAME", "two")),
            list(in("ID", 3), in("CARD_NAME", "three"))}, "INSERT INTO VAS.PS_OBJECT (ID, CARD_NAME) VALUES (?, ?)");
        DataResources rows = store.selectTable(list(out("ID", INT), out("CARD_NAME", STRING),
                new Param("ID", null, NOVALUE, null, Param.ORDER_ASC)), "PS_OBJECT");

        // The CARD_NAME column fills setCardName and ID fills setId. parseObject fills one object
        // from the next row, and parseListObject takes all the rows that remain, two and three.
        // After that, parseObject returns null.
        Card first = (Card) store.parseObject(Card.class, rows);
        assertEquals(1, first.id);
        assertEquals("one", first.cardName);
        List<Object> rest = store.parseListObject(Card.class, rows);
        assertEquals(2, rest.size());
        assertEquals("three", ((Card) rest.get(1)).cardName);
        assertNull(store.parseObject(Card.class, rows));
    }

    @Test
    public void setSchemaOverridesExactlyOneStatement() throws Exception {
        store.execute("CREATE SCHEMA OTHER");
        store.execute("CREATE TABLE OTHER.PS_SCHEMA (ID NUMBER(10))");
        store.execute("CREATE TABLE VAS.PS_SCHEMA (ID NUMBER(10))");
        // setSchema covers only the next statement. The first insert goes to OTHER and the second
        // back to VAS, so the schema is set again before the update and the delete.
        store.setSchema("OTHER");
        store.insertTable(list(in("ID", 1)), "PS_SCHEMA");
        store.insertTable(list(in("ID", 2)), "PS_SCHEMA");
        String sql = "SELECT ID FROM %s.PS_SCHEMA";
        assertEquals(Arrays.asList(1), column(store.select(list(out("ID", INT)), String.format(sql, "OTHER")), "ID"));
        assertEquals(Arrays.asList(2), column(store.select(list(out("ID", INT)), String.format(sql, "VAS")), "ID"));
        store.setSchema("OTHER");
        store.updateTable(list(in("ID", 3), new Param("ID", 1, INT, null, Param.OUT)), "PS_SCHEMA");
        assertEquals(Arrays.asList(3), column(store.select(list(out("ID", INT)), String.format(sql, "OTHER")), "ID"));
        store.setSchema("OTHER");
        store.deleteTable(list(in("ID", 3)), "PS_SCHEMA");
        assertEquals(Arrays.asList(), column(store.select(list(out("ID", INT)), String.format(sql, "OTHER")), "ID"));
        assertEquals(Arrays.asList(2), column(store.select(list(out("ID", INT)), String.format(sql, "VAS")), "ID"));
    }

    @Test
    public void emptyParamListIsRefused() throws Exception {
        ParamList[] noLists = new ParamList[0];
        // Each call is wrapped as a StdOut.Code so one loop can run them all. An empty array of
        // lists is refused just like an empty list.
        for (StdOut.Code call : new StdOut.Code[]{() -> store.selectTable(new ParamList(), "T"),
            () -> store.select(new ParamList(), "SELECT 1 FROM DUAL"), () -> store.insertTable(new ParamList(), "T"),
            () -> store.updateTable(noLists, "T"), () -> store.deleteTable(new ParamList(), "T")}) {
            try {
                call.run();
                fail("an empty ParamList ran");
            } catch (ViettelException ex) {
                assertEquals("No parameter in ParamList", ex.getMessage());
            }
        }
    }

    @Test
    public void unknownSessionIsAnErrorNamingIt() throws Exception {
        try {
            // A session with no entries in database.cfg must fail with a SQLException whose
            // message names it.
            new PoolStore("nosuch", Logger.getLogger(PoolStoreTest.class));
            fail("a session missing from database.cfg opened");
        } catch (SQLException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("nosuch"));
        }
    }

    @Test
    public void tracePrintsTheCallingMethod() throws Exception {
        // The printed text, once trimmed, must be the name of the method that took the stack
        // trace.
        assertEquals("callerOfTrace", StdOut.of(PoolStoreTest::callerOfTrace).trim());
    }

    private static void callerOfTrace() {
        PoolStore.trace(Thread.currentThread().getStackTrace());
    }
}
