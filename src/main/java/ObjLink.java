/*
 * Pairs an ExchMsg with a delta in milliseconds; isAdd sets deltaTime to the current time minus
 * delta, and only deltaTime decides the ordering.
 */
import com.jalrolix.common.ExchMsg;

public class ObjLink implements Comparable<ObjLink>{
    private ExchMsg exch;
    private long delta;
    private long deltaTime = 0;
    ObjLink isAdd(){
        // For example, delta 2000 at clock time T gives T-2000, so a larger delta means an earlier
        // deltaTime. Until isAdd runs, deltaTime stays 0.
        deltaTime = System.currentTimeMillis()-delta;
        return this;
    }
    public ObjLink(ExchMsg exch, long delta) {
        this.exch = exch;
        this.delta = delta;

    }

    public ExchMsg getExch() {
        return exch;
    }

    public void setExch(ExchMsg exch) {
        this.exch = exch;
    }

    public long getDelta() {
        return delta;
    }

    public void setDelta(long delta) {
        this.delta = delta;
    }

    public long getDeltaTime() {
        return deltaTime;
    }

    @Override
    public int compareTo(ObjLink o) {
        // Earliest deltaTime first.
        return Long.compare(deltaTime, o.deltaTime);
    }
}
