/*
 * Runs the utility layer end to end once. It puts a folder's jars on the classpath, sends one test
 * SMS through the gateway rotation and prints the error code, then creates a table, inserts two
 * rows and reads them back in ID order.
 */
import com.jalrolix.vas.util.PoolStore;
import com.jalrolix.vas.util.ReloadClass;
import com.jalrolix.vas.util.SmsWsManager;
import com.jalrolix.vas.util.obj.db.DataResources;
import com.jalrolix.vas.util.obj.db.Param;
import com.jalrolix.vas.util.obj.db.Param.DataType;
import com.jalrolix.vas.util.obj.db.ParamList;

import org.apache.log4j.Logger;

public class UtilExample {

    private static Logger logger = Logger.getLogger(UtilExample.class);

    public static void main(String[] args) throws Exception {
        //dua cac jar trong thu muc vao classpath
        ReloadClass.addFile(args.length > 0 ? args[0] : "target/lib", logger);

        //gui tin nhan qua SMS gateway
        SmsWsManager.getInstance();
        // As SmsWsManagerTest checks, sendSmsAll returns 0 when the message is delivered and -1
        // when every endpoint failed.
        int error = SmsWsManager.getWebservice().sendSmsAll(null, "Hello from UtilExample", SmsWsManager.msisdnTest,
                SmsWsManager.channelTest, logger);
        System.out.println("Send SMS: " + error);

        //tao bang, ghi va doc lai qua PoolStore
        PoolStore store = new PoolStore("vas", logger);
        // Raw SQL must name the schema itself, while insertTable and selectTable take the bare
        // table name.
        store.execute("CREATE TABLE " + store.getSchema() + ".UTIL_EXAMPLE (ID NUMBER(10), NAME VARCHAR2(50))");
        String[] names = {"first row", "second row"};
        for (int i = 0; i < names.length; i++) {
            ParamList row = new ParamList();
            // IDs are i + 1, so the rows are 1 'first row' and 2 'second row'.
            row.add(new Param("ID", i + 1, DataType.INT, null, Param.IN));
            row.add(new Param("NAME", names[i], DataType.STRING, null, Param.IN));
            store.insertTable(row, "UTIL_EXAMPLE");
        }
        ParamList query = new ParamList();
        query.add(new Param("ID", null, DataType.INT, null, Param.OUT));
        query.add(new Param("NAME", null, DataType.STRING, null, Param.OUT));
        // ID appears twice. As OUT it is selected and as ORDER_ASC it orders the rows, and
        // ParamList keeps the two apart by type.
        query.add(new Param("ID", null, DataType.NOVALUE, null, Param.ORDER_ASC));
        DataResources rows = store.selectTable(query, "UTIL_EXAMPLE");
        while (rows.next()) {
            System.out.println("ID=" + rows.getObject("ID") + ", NAME=" + rows.getObject("NAME"));
        }
    }
}
