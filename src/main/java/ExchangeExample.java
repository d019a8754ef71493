/*
 * Sends one ExchMsg request, carrying a command name and two fields, over an ObjectClientChannel
 * and prints the reply's error code and description. The card fields are printed only when a reply
 * comes back and its error code equals SUCCESS. An IOException from send is printed as a stack
 * trace and the program then ends.
 */
import com.jalrolix.common.ExchMsg;
import com.jalrolix.common.ObjectClientChannel;

import java.io.IOException;

public class ExchangeExample {

    /**
     * This is public and not final, so any code can change which error code counts as success.
     */
    public static String SUCCESS = "0";

    public static void main(String[] args) {
        //tao client channel
        String ip = System.getProperty("ip", "10.58.34.5");
        int port = 9111;
        String username = "prm";
        String password = "<password>";
        boolean keepAlive = true;
        ObjectClientChannel channel = new ObjectClientChannel(ip, port, username, password, keepAlive);
        ExchMsg request = new ExchMsg();
        request.setCommand("IN_CARD_TOPUP");
        request.set("CARDPIN", "1234657987");
        request.set("MSISDN", "849xxxxxx");
        try {
            // The cast expects an ExchMsg reply; any other type throws ClassCastException, which
            // the IOException catch does not handle.
            ExchMsg response = (ExchMsg) channel.send(request);
            if (response != null) {
                System.out.println("Error: " + response.getError());
                System.out.println("Descrption: " + response.getDescription());
                if (response.getError().equals(SUCCESS)) //Xu ly ket qua thanh cong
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
