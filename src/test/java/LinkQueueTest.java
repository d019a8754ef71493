/*
 * Checks the order in which Test.main prints the links it drains.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrolix.vas.util.StdOut;

public class LinkQueueTest {

    /**
     * Fully qualified because an import of org.junit.Test would clash with the default-package
     * class Test.
     */
    @org.junit.Test
    public void drainsLinksEarliestDeltaTimeFirst() throws Exception {
        String printed = StdOut.of(() -> Test.main(new String[0]));
        // Element 0 is the line holding Out. The seven lines after it read CMD-n=>number and must
        // run from CMD-9 to CMD-1 with non-decreasing numbers.
        String[] drained = printed.substring(printed.indexOf("Out")).trim().split("\\R");
        assertEquals(8, drained.length);
        assertTrue(drained[1], drained[1].startsWith("CMD-9=>"));
        assertTrue(drained[7], drained[7].startsWith("CMD-1=>"));
        for (int i = 2; i < drained.length; i++) {
            long before = Long.parseLong(drained[i - 1].split("=>")[1]);
            assertTrue(drained[i - 1] + " then " + drained[i], before <= Long.parseLong(drained[i].split("=>")[1]));
        }
    }
}
