// Part of the backend replacement (see Backend): the push socket that server/MainService keeps open, a MINA text-line
// server on the chat host's port. It greets each connection with {"type":"success"}, answers the "xt" heartbeat with
// "xt", knows a connection's user by the token of its {"code":"login","token":...} line, and writes each message kept
// for that user (MessageApi) to the user's connections as one JSON line.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushServer {

    /** The port the app connects to (MainService.PORT); stubs/hosts maps the chat host's name to this machine. */
    public static final int PORT = 3001;
    private static final String HEARTBEAT = "xt";
    private static final String USER = "user";
    /** The logged-in connections of each user, by the user's uuid. */
    private static final Map<String, List<IoSession>> ONLINE = new ConcurrentHashMap<>();
    private static NioSocketAcceptor acceptor;

    private PushServer() {
    }

    /**
     * Listens on the chat port, waiting up to waitMillis while another run holds it; false when it stayed taken.
     * The port is fixed by the app, so runs side by side take turns on it.
     */
    public static synchronized boolean start(long waitMillis) throws InterruptedException {
        if (acceptor != null) {
            return true;
        }
        long end = System.currentTimeMillis() + waitMillis;
        while (true) {
            NioSocketAcceptor a = new NioSocketAcceptor();
            a.setReuseAddress(true);
            a.getFilterChain().addLast("codec",
                    new ProtocolCodecFilter(new TextLineCodecFactory(StandardCharsets.UTF_8)));
            a.setHandler(new Handler());
            try {
                a.bind(new InetSocketAddress("127.0.0.1", PORT));
                acceptor = a;
                Backend.log("push socket listening on port " + PORT);
                return true;
            } catch (IOException e) {
                a.dispose();
                if (System.currentTimeMillis() > end) {
                    Backend.log("push socket: port " + PORT + " is taken by another run, no pushed messages");
                    return false;
                }
                Thread.sleep(500);
            }
        }
    }

    /** Closes every connection and frees the port. */
    public static synchronized void stop() {
        if (acceptor != null) {
            acceptor.unbind();
            acceptor.dispose(true);
            acceptor = null;
            ONLINE.clear();
        }
    }

    /** Whether the user has a logged-in connection. */
    public static boolean online(String uuid) {
        List<IoSession> sessions = ONLINE.get(uuid);
        return sessions != null && !sessions.isEmpty();
    }

    /** Writes the message to each of the user's connections; false when the user has none. */
    static boolean deliver(String uuid, JsonObject message) {
        List<IoSession> sessions = ONLINE.get(uuid);
        if (sessions == null || sessions.isEmpty()) {
            return false;
        }
        for (IoSession session : sessions) {
            session.write(message.toString());
        }
        return true;
    }

    private static final class Handler extends IoHandlerAdapter {

        @Override
        public void sessionOpened(IoSession session) {
            session.write("{\"type\":\"success\"}");
        }

        @Override
        public void messageReceived(IoSession session, Object message) {
            String line = message.toString().trim();
            if (line.equals(HEARTBEAT)) {
                session.write(HEARTBEAT);
                return;
            }
            JsonObject json;
            try {
                json = JsonParser.parseString(line).getAsJsonObject();
            } catch (JsonSyntaxException | IllegalStateException e) {
                Backend.log("push socket: not understood: " + line);
                return;
            }
            if (!json.has("code") || !json.get("code").getAsString().equals("login")) {
                return;
            }
            Users.User user = Users.byToken(json.has("token") ? json.get("token").getAsString() : null);
            if (user == null) {
                Backend.log("push socket: log-in with an unknown token");
                return;
            }
            if (!user.uuid.equals(session.getAttribute(USER))) {
                forget(session);
                session.setAttribute(USER, user.uuid);
                ONLINE.computeIfAbsent(user.uuid, k -> new CopyOnWriteArrayList<>()).add(session);
                Backend.log("push socket: " + user.mobile + " logged in");
            }
            for (String kept : MessageApi.unread(user.uuid)) {
                session.write(kept);
            }
        }

        @Override
        public void sessionClosed(IoSession session) {
            forget(session);
        }

        /** Takes the connection off the list of the user who last logged in on it. */
        private static void forget(IoSession session) {
            Object uuid = session.getAttribute(USER);
            List<IoSession> sessions = uuid == null ? null : ONLINE.get(uuid.toString());
            if (sessions != null) {
                sessions.remove(session);
            }
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) {
            Backend.log("push socket: " + cause);
        }
    }
}
