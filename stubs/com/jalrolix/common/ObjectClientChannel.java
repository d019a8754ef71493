// Stand-in for the maker's exchange client channel, which cannot be had: Java object streams over
// a TCP socket. A new connection first sends the username and password and reads whether the
// server accepted them; each send writes the request and reads one reply object.
package com.jalrolix.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class ObjectClientChannel {

    private String ip;
    private int port;
    private String username;
    private String password;
    private boolean keepAlive;
    private Socket socket;
    private ObjectOutputStream out;
    private ObjectInputStream in;

    public ObjectClientChannel(String ip, int port, String username, String password, boolean keepAlive) {
        this.ip = ip;
        this.port = port;
        this.username = username;
        this.password = password;
        this.keepAlive = keepAlive;
    }

    /**
     * Without keepAlive the socket is closed after the reply; with it the socket is kept for the
     * next send. A failed send closes the socket, so the next one connects again.
     */
    public synchronized Object send(Object request) throws IOException {
        try {
            if (socket == null) {
                connect();
            }
            out.writeObject(request);
            out.flush();
            Object response = in.readObject();
            if (!keepAlive) {
                close();
            }
            return response;
        } catch (ClassNotFoundException ex) {
            close();
            throw new IOException("Unknown reply from " + ip + ":" + port, ex);
        } catch (IOException ex) {
            close();
            throw ex;
        }
    }

    private void connect() throws IOException, ClassNotFoundException {
        socket = new Socket(ip, port);
        out = new ObjectOutputStream(socket.getOutputStream());
        out.flush();
        in = new ObjectInputStream(socket.getInputStream());
        out.writeObject(username);
        out.writeObject(password);
        out.flush();
        if (!Boolean.TRUE.equals(in.readObject())) {
            throw new IOException("Login refused for " + username + " at " + ip + ":" + port);
        }
    }

    private void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ex) {
        }
        socket = null;
    }
}
