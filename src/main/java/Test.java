/*
 * Pushes seven ObjLink items into a PriorityBlockingQueue, each stamped by isAdd just before it is
 * added. After each push it prints the queue's array view. It then polls until the queue is empty
 * to show the real priority order.
 */
import com.jalrolix.common.ExchMsg;

import java.util.concurrent.PriorityBlockingQueue;

public class Test {
    public static void main(String[] args) {
        // ObjLink compares by deltaTime, so this queue hands out the earliest deltaTime first.
        PriorityBlockingQueue<ObjLink> ll = new PriorityBlockingQueue<>();
        ExchMsg e1 = new ExchMsg();
        e1.setCommand("CMD-1");
        ObjLink o1 = new ObjLink(e1, 1000);
        // The stamp is taken at insertion and is never changed afterward, so an item's key stays
        // fixed while it is in the heap, which the queue's ordering relies on.
        ll.add(o1.isAdd());
        System.out.println("");
        System.out.println("Push-1");
        // toArray returns the elements in no particular order (in practice the heap's internal
        // layout), so these listings need not be sorted by deltaTime; only poll returns them in
        // priority order.
        ObjLink[] out = ll.toArray(new ObjLink[ll.size()]);
        for (int i = 0; i < out.length; i++) {
            ObjLink o = out[i];
            System.out.println(o.getExch().getCommand()+"=>"+o.getDeltaTime());
        }
        ExchMsg e2 = new ExchMsg();
        e2.setCommand("CMD-2");
        ObjLink o2 = new ObjLink(e2, 2000);
        ll.add(o2.isAdd());
        System.out.println("");
        System.out.println("Push-2");
        out = ll.toArray(new ObjLink[ll.size()]);
        for (int i = 0; i < out.length; i++) {
            ObjLink o = out[i];
            System.out.println(o.getExch().getCommand()+"=>"+o.getDeltaTime());
        }
        ExchMsg e3 = new ExchMsg();
        e3.setCommand("CMD-9");
        // The largest delta yields the smallest deltaTime: at clock time T this item gets about
        // T-9000, while CMD-1 got about T-1000, so CMD-9 becomes the head.
        ObjLink o3 = new ObjLink(e3, 9000);
        ll.add(o3.isAdd());
        System.out.println("");
        System.out.println("Push-3");
        out = ll.toArray(new ObjLink[ll.size()]);
        for (int i = 0; i < out.length; i++) {
            ObjLink o = out[i];
            System.out.println(o.getExch().getCommand()+"=>"+o.getDeltaTime());
        }
        ExchMsg e4 = new ExchMsg();
        e4.setCommand("CMD-22");
        // This has the same delta as CMD-2 but is stamped in the same millisecond or later, so its
        // deltaTime is equal or larger. The queue gives equal values no fixed order.
        ObjLink o4 = new ObjLink(e4, 2000);
        ll.add(o4.isAdd());
        System.out.println("");
        System.out.println("Push-4");
        out = ll.toArray(new ObjLink[ll.size()]);
        for (int i = 0; i < out.length; i++) {
            ObjLink o = out[i];
            System.out.println(o.getExch().getCommand()+"=>"+o.getDeltaTime());
        }
        ExchMsg e5 = new ExchMsg();
        e5.setCommand("CMD-6");
        ObjLink o5 = new ObjLink(e5, 6000);
        ll.add(o5.isAdd());
        System.out.println("");
        System.out.println("Push-5");
        out = ll.toArray(new ObjLink[ll.size()]);
        for (int i = 0; i < out.length; i++) {
            ObjLink o = out[i];
            System.out.println(o.getExch().getCommand()+"=>"+o.getDeltaTime());
        }
        ExchMsg e6 = new ExchMsg();
        e6.setCommand("CMD-222");
        ObjLink o6 = new ObjLink(e6, 2000);
        ll.add(o6.isAdd());
        System.out.println("");
        System.out.println("Push-6");
        out = ll.toArray(new ObjLink[ll.size()]);
        for (int i = 0; i < out.length; i++) {
            ObjLink o = out[i];
            System.out.println(o.getExch().getCommand()+"=>"+o.getDeltaTime());
        }
        ExchMsg e7 = new ExchMsg();
        e7.setCommand("CMD-66");
        ObjLink o7 = new ObjLink(e7, 6000);
        ll.add(o7.isAdd());
        System.out.println("");
        System.out.println("Push-7");
        out = ll.toArray(new ObjLink[ll.size()]);
        for (int i = 0; i < out.length; i++) {
            ObjLink o = out[i];
            System.out.println(o.getExch().getCommand()+"=>"+o.getDeltaTime());
        }
        System.out.println("Out");
        // Polling until empty drains every link in ascending deltaTime, so the largest delta
        // comes out first.
        while(ll.size()>0){
            // With the deltas pushed, the expected order is CMD-9, then CMD-6 and CMD-66, then the
            // three 2000 items, with CMD-1 last. Items stamped in the same millisecond may swap.
            ObjLink o = ll.poll();
            System.out.println(o.getExch().getCommand()+"=>"+o.getDeltaTime());
        }
    }
}
