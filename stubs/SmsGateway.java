// Stand-in for the SMS gateway web service, which cannot be had. It answers MtStub's sendMT SOAP
// requests on a port of this machine (8089 by default): a login not in the accounts file
// (stubs/smsgateway.accounts by default) answers 1; otherwise the message is delivered by printing
// it (text of content type "1" is base64 UTF-16BE) and the answer is 0.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class SmsGateway {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, args.length > 1 ? args[1] : "stubs/smsgateway.accounts");
        System.out.println("SMS gateway stand-in listening on 127.0.0.1:" + port);
    }

    /**
     * Serves until the returned server is stopped.
     */
    public static HttpServer start(int port, String accountsFile) throws IOException {
        final HashSet<String> accounts = new HashSet<String>();
        for (String line : Files.readAllLines(Paths.get(accountsFile), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                accounts.add(line.trim().replaceAll("\\s+", " "));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            int result;
            try {
                Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
                if (!accounts.contains(text(request, "User") + " " + text(request, "Password"))) {
                    result = 1;
                } else {
                    String content = text(request, "Content");
                    if ("1".equals(text(request, "ContentType"))) {
                        content = new String(Base64.getDecoder().decode(content), StandardCharsets.UTF_16BE);
                    }
                    System.out.println("SMS to " + text(request, "Receiver") + " from " + text(request, "Sender") + ": " + content);
                    result = 0;
                }
            } catch (Exception ex) {
                result = -1;
            }
            byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><sendMTResponse><sendMTResult>" + result + "</sendMTResult></sendMTResponse></soap:Body></soap:Envelope>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return server;
    }

    private static String text(Document document, String element) {
        return document.getElementsByTagName(element).item(0).getTextContent();
    }
}
