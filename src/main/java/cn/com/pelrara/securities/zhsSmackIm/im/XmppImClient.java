/*
 * Wraps one Smack XMPP TCP connection: login builds the configuration, connects and authenticates,
 * and only then registers for chats, while sends go to a given JID or to a cached chat with
 * DEFAULT_TARGET_JID. The class is its own connection, chat-manager and chat-message listener, so
 * connection callbacks keep currentConnectStatus current and incoming chat or normal messages with
 * a body go to the receive listener. Each send result is reported to the optional send listener as
 * a success flag. XmppChatThread calls the public methods from its looper, while status is read
 * from other threads.
 */
package cn.com.pelrara.securities.zhsSmackIm.im;

import android.util.Log;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.sasl.provided.SASLDigestMD5Mechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

public class XmppImClient implements ConnectionListener, ChatManagerListener, ChatMessageListener {
    private static final String TAG = "XmppImClient";
    // The chat server; the setting "im.host" points it elsewhere (the tests and the start command use this machine).
    public static final String HOST = System.getProperty("im.host", "203.0.113.10");

    /**
     * Built once at class load from HOST, so setting im.host after this class has loaded changes
     * neither value.
     */
    public static final String DEFAULT_TARGET_JID = "imuser@" + HOST;

    public enum ConnectionState {
        CONNECTED,
        CONNECTING,
        RECONNECTING,
        DISCONNECTED
    }

    /**
     * Shared instance made when the class loads; XmppChatThread does not use it and creates its
     * own client with new.
     */
    private static XmppImClient ourInstance = new XmppImClient();
    private XMPPTCPConnection con;
    private XMPPTCPConnectionConfiguration mConnectConfig;
    private MessageReceiveListener mMessageReceiveListener;
    private MessageSendListener mMessageSendListener;
    /**
     * Written by connection callbacks and read through getCurrentConnectStatus from other threads;
     * volatile makes each write visible there.
     */
    private volatile ConnectionState currentConnectStatus = ConnectionState.DISCONNECTED;

    public static XmppImClient getInstance() {
        return ourInstance;
    }

    public void login(String userName, String password) {
        // Security mode required makes the connection fail unless the stream can be encrypted; the
        // callback handler only logs the callbacks it is given.
        mConnectConfig = XMPPTCPConnectionConfiguration.builder()
                .setServiceName(HOST)
                .setUsernameAndPassword(userName, password)
                .setDebuggerEnabled(true)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCompressionEnabled(false)
                .setCallbackHandler(new CallbackHandler() {
                    @Override
                    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
                        Log.e(TAG, "mConnectConfig callbacks = " + callbacks.toString());
                    }
                })
                .build();

        // These SASL settings are static in Smack and apply to every connection in the process:
        // DIGEST-MD5 is registered and allowed and SCRAM-SHA-1 is excluded, so SCRAM-SHA-1 is
        // never chosen.
        SASLMechanism mechanism = new SASLDigestMD5Mechanism();
        SASLAuthentication.registerSASLMechanism(mechanism);
        SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
        SASLAuthentication.unBlacklistSASLMechanism("DIGEST-MD5");

        // A connection of an earlier login is closed first
        disconnect();
        con = new XMPPTCPConnection(mConnectConfig);
        con.addConnectionListener(this);
        try {
            // CONNECTING is set before the blocking calls; the connected and authenticated
            // callbacks later change it to CONNECTED.
            currentConnectStatus = ConnectionState.CONNECTING;
            con.connect();
            con.login();
        } catch (SmackException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        // The exceptions above are only printed, so the authentication flag decides success, and a
        // caller learns of failure only through getCurrentConnectStatus.
        if (!con.isAuthenticated()) {
            // The login failed: the connection is closed and the status says so
            con.disconnect();
            currentConnectStatus = ConnectionState.DISCONNECTED;
            return;
        }
        // Registered only after a successful login, so chats the other side opens reach
        // chatCreated and get this class as message listener.
        ChatManager.getInstanceFor(con).addChatListener(this);
    }

    /**
     * Chat with DEFAULT_TARGET_JID, made by the first default send after a login and reset by
     * disconnect.
     */
    private Chat defaultTargetChat;

    public void sendMessage(String body, String toJid) {
        Log.i(TAG, "sendMessage()");
        // A new chat is created on every call with this JID; the send listener gets a Message
        // rebuilt from the JID and body, not the stanza actually sent.
        Chat chat = ChatManager.getInstanceFor(con).createChat(toJid, this);
        try {
            chat.sendMessage(body);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            if (mMessageSendListener != null) {
                mMessageSendListener.onMessageSentFinish(new Message(toJid, body), false);
            }
            return;
        }
        if (mMessageSendListener != null) {
            mMessageSendListener.onMessageSentFinish(new Message(toJid, body), true);
        }
    }

    public void sendMessage(String body) {
        Log.i(TAG, "sendMessage body=" + body);
        // Uses con, so a login must have run first; the cached chat avoids making a chat for each
        // message.
        if (defaultTargetChat == null) {
            defaultTargetChat = ChatManager.getInstanceFor(con).createChat(DEFAULT_TARGET_JID, this);
        }
        try {
            defaultTargetChat.sendMessage(body);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            if (mMessageSendListener != null) {
                mMessageSendListener.onMessageSentFinish(new Message(DEFAULT_TARGET_JID, body), false);
            }
            return;
        }
        if (mMessageSendListener != null) {
            mMessageSendListener.onMessageSentFinish(new Message(DEFAULT_TARGET_JID, body), true);
        }
    }

    public void sendImageMessage(String url) {
        Log.i(TAG, "sendImageMessage url=" + url);
        Message message = new Message(DEFAULT_TARGET_JID, url);
        // The Image subject marks the body as an image reference, the same tag XmppChatThread
        // checks on incoming messages.
        message.setSubject("Image");
        Log.e(TAG, "sendImageMessage message =" + message.toString());
        if (defaultTargetChat == null) {
            defaultTargetChat = ChatManager.getInstanceFor(con).createChat(DEFAULT_TARGET_JID, this);
        }
        try {
            defaultTargetChat.sendMessage(message);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            if (mMessageSendListener != null) {
                mMessageSendListener.onMessageSentFinish(message, false);
            }
            return;
        }
        if (mMessageSendListener != null) {
            mMessageSendListener.onMessageSentFinish(message, true);
        }
    }

    public void disconnect() {
        Log.i(TAG, "disconnect()");
        if (con != null) {
            con.disconnect();
        }
        con = null;
        // The chat belongs to the closed connection; the next login's connection makes its own
        defaultTargetChat = null;
    }

    @Override
    public void connected(XMPPConnection connection) {
        Log.e(TAG, "XmppImClient status = connected");
        currentConnectStatus = ConnectionState.CONNECTED;
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        Log.e(TAG, "XmppImClient status = authenticated");

        currentConnectStatus = ConnectionState.CONNECTED;
    }

    @Override
    public void connectionClosed() {
        Log.e(TAG, "XmppImClient status = connectionClosed");
        currentConnectStatus = ConnectionState.DISCONNECTED;
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.e(TAG, "XmppImClient status = connectionClosedOnError");
        currentConnectStatus = ConnectionState.DISCONNECTED;
        // Tries once to connect and log in again on the same connection with its stored
        // credentials; failures are only printed, and the status stays DISCONNECTED unless a
        // connected or authenticated callback follows.
        try {
            con.connect();
            con.login();
        } catch (XMPPException e1) {
            e1.printStackTrace();
        } catch (SmackException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void reconnectionSuccessful() {
        Log.e(TAG, "XmppImClient status = reconnectionSuccessful");
        currentConnectStatus = ConnectionState.CONNECTED;
    }

    @Override
    public void reconnectingIn(int seconds) {
        Log.e(TAG, "XmppImClient status = reconnectingIn");
        currentConnectStatus = ConnectionState.RECONNECTING;
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Log.e(TAG, "XmppImClient status = reconnectionFailed");
        currentConnectStatus = ConnectionState.DISCONNECTED;
    }

    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        // Runs for chats made here by createChat and for chats the other side starts, so incoming
        // messages of each chat reach processMessage.
        chat.addMessageListener(this);
    }

    @Override
    public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
        // Only chat and normal messages with a body are forwarded; other types and body-less
        // messages are dropped.
        if (message.getType().equals(org.jivesoftware.smack.packet.Message.Type.chat)
                || message.getType().equals(Message.Type.normal)) {
            if (message.getBody() != null) {
                Log.i(TAG, "processMessage()  send");
                if (mMessageReceiveListener != null) {
                    mMessageReceiveListener.onMessageReceive(message);
                }
            }
        }
    }

    public ConnectionState getCurrentConnectStatus() {
        return currentConnectStatus;
    }

    public void setMessageSendListener(MessageSendListener mMessageSendListener) {
        this.mMessageSendListener = mMessageSendListener;
    }

    public void setMessageReceiveListener(MessageReceiveListener mMessageReceiveListener) {
        this.mMessageReceiveListener = mMessageReceiveListener;
    }

    public interface MessageReceiveListener {
        void onMessageReceive(org.jivesoftware.smack.packet.Message message);
    }

    public interface MessageSendListener {
        void onMessageSentFinish(org.jivesoftware.smack.packet.Message message, boolean succ);
    }
}
