// Stand-in for the exchange server, which cannot be had. It listens on this machine, takes the
// logins and the cards from a data file (stubs/exchange.data by default) and keeps one card store,
// changed by top-ups, for its life. IN_CARD_TOPUP (ExchMsg) uses an unused card for an MSISDN;
// process code 021134 (ViettelService) answers a card's fields.
import com.jalrolix.common.ExchMsg;
import com.jalrolix.common.ViettelService;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.function.BiConsumer;

public class ExchangeServer {

    private HashSet<String> accounts = new HashSet<String>();
    private HashMap<String, Card> cards = new HashMap<String, Card>();

    private static class Card {

        String serialNo;
        String faceValue;
        String expireDate;
        String msisdn;

        void fields(BiConsumer<String, Object> reply) {
            reply.accept("MSISDN", msisdn);
            reply.accept("SERIALNO", serialNo);
            reply.accept("FACEVALUE", faceValue);
            reply.accept("EXPIREDATE", expireDate);
            reply.accept("CARDSTATUS", msisdn == null ? "UNUSED" : "USED");
        }
    }

    public ExchangeServer(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] word = line.trim().split("\\s+");
            if (word[0].equals("account")) {
                accounts.add(word[1] + " " + word[2]);
            } else if (word[0].equals("card")) {
                Card card = new Card();
                card.serialNo = word[2];
                card.faceValue = word[3];
                card.expireDate = word[4];
                cards.put(word[1], card);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        ExchangeServer server = new ExchangeServer(args.length > 0 ? args[0] : "stubs/exchange.data");
        server.listen(9111);
        server.listen(9015);
        System.out.println("Exchange server stand-in listening on 127.0.0.1:9111 and 127.0.0.1:9015");
    }

    /**
     * Accepts connections on the port in a thread of its own; closing the socket stops it.
     */
    public ServerSocket listen(int port) throws IOException {
        final ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException ex) {
                }
            }
        }).start();
        return serverSocket;
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(s.getInputStream());
            boolean login = accounts.contains(in.readObject() + " " + in.readObject());
            out.writeObject(login);
            out.flush();
            while (login) {
                Object request = in.readObject();
                out.writeObject(request instanceof ExchMsg ? exchange((ExchMsg) request) : service((ViettelService) request));
                out.flush();
            }
        } catch (EOFException ex) {
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private synchronized ExchMsg exchange(ExchMsg request) {
        ExchMsg response = new ExchMsg();
        response.setCommand(request.getCommand());
        Card card = cards.get(request.get("CARDPIN"));
        if (!"IN_CARD_TOPUP".equals(request.getCommand())) {
            response.setError("99");
            response.setDescription("Unknown command " + request.getCommand());
        } else if (card == null) {
            response.setError("1");
            response.setDescription("Card not found");
        } else if (card.msisdn != null) {
            response.setError("2");
            response.setDescription("Card already used by " + card.msisdn);
        } else {
            card.msisdn = (String) request.get("MSISDN");
            response.setError("0");
            response.setDescription("Top-up success");
            card.fields(response::set);
        }
        return response;
    }

    private synchronized ViettelService service(ViettelService request) {
        ViettelService response = new ViettelService();
        response.setProcessCode(request.getProcessCode());
        Card card = cards.get(request.get("CARDPIN"));
        if (!"021134".equals(request.getProcessCode())) {
            response.setResponseCode("99");
            response.setDescription("Unknown process code " + request.getProcessCode());
        } else if (card == null) {
            response.setResponseCode("1");
            response.setDescription("Card not found");
        } else {
            response.setResponseCode("0");
            response.setDescription("Card found");
            card.fields(response::set);
        }
        return response;
    }
}
