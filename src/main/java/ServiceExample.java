/*
 * Sends one service request, carrying a process code and a CARDPIN field, over an
 * ObjectClientChannel and prints the reply's response code and description. The card fields are
 * printed only when a reply comes back and its response code equals SUCCESS. The host comes from
 * the ip system property, with a built-in default, and an IOException from send is printed as a
 * stack trace.
 */
import com.jalrolix.common.ObjectClientChannel;
import com.jalrolix.common.ViettelService;

import java.io.IOException;

public class ServiceExample {

    public static String SUCCESS = "0";

    public static void main(String[] args) {
        //tao client channel
        String ip = System.getProperty("ip", "10.58.34.5");
        int port = 9015;
        String username = "cm_owner";
        String password = "<password>";
        boolean keepAlive = true;
        ObjectClientChannel channel = new ObjectClientChannel(ip, port, username, password, keepAlive);
        ViettelService request = new ViettelService();
        // A process code selects the operation here, not a command name, and no MSISDN is sent,
        // yet the reply is read for the same field names.
        request.setProcessCode("021134");
        request.set("CARDPIN", "1234657987");
        try {
            // The cast expects a reply of the same service type; anything else throws
            // ClassCastException, which is not caught.
            ViettelService response = (ViettelService) channel.send(request);
            if (response != null) {
                System.out.println("Error: " + response.getResponseCode());
                System.out.println("Descrption: " + response.getDescription());
                if (response.getResponseCode().equals(SUCCESS)) //Xu ly ket qua thanh cong
                {
                    System.out.println("MSISDN=" + response.get("MSISDN"));
                    System.out.println("SERIALNO=" + response.get("SERIALNO"));
                    System.out.println("FACEVALUE=" + response.get("FACEVALUE"));
                    System.out.println("EXPIREDATE=" + response.get("EXPIREDATE"));
                    System.out.println("CARDSTATUS=" + response.get("CARDSTATUS"));
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
