// Stand-in for the maker's SMS gateway web service client, which cannot be had: a SOAP 1.1 client
// that POSTs one sendMT envelope and returns the integer in the reply's sendMTResult. A refused
// connection or an unreadable reply returns -1; it never throws.
package sendmt;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MtStub {

    private static final Pattern RESULT = Pattern.compile("<(?:\\w+:)?sendMTResult>\\s*(-?\\d+)\\s*</");
    private String url;
    private String xmlns;
    private String user;
    private String pass;

    public MtStub(String url, String xmlns, String user, String pass) {
        this.url = url;
        this.xmlns = xmlns;
        this.user = user;
        this.pass = pass;
    }

    public int send(String sessionId, String serviceId, String sender, String receiver, String contentType,
            String content, String status) {
        return call(sessionId, serviceId, sender, receiver, contentType, content, status);
    }

    /**
     * The bytes go as base64 text.
     */
    public int send(String sessionId, String serviceId, String sender, String receiver, String contentType,
            byte[] content, String status) {
        return call(sessionId, serviceId, sender, receiver, contentType, Base64.getEncoder().encodeToString(content), status);
    }

    private int call(String sessionId, String serviceId, String sender, String receiver, String contentType,
            String content, String status) {
        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
                .append("<sendMT xmlns=\"").append(escape(xmlns)).append("\">");
        String[][] args = {{"User", user}, {"Password", pass}, {"SessionId", sessionId}, {"ServiceId", serviceId},
            {"Sender", sender}, {"Receiver", receiver}, {"ContentType", contentType}, {"Content", content},
            {"Status", status}};
        for (String[] arg : args) {
            body.append("<").append(arg[0]).append(">").append(escape(arg[1])).append("</").append(arg[0]).append(">");
        }
        body.append("</sendMT></soap:Body></soap:Envelope>");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + xmlns + "sendMT\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;) {
                    reply.write(buffer, 0, n);
                }
            }
            Matcher matcher = RESULT.matcher(new String(reply.toByteArray(), StandardCharsets.UTF_8));
            return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
        } catch (Exception ex) {
            return -1;
        }
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
