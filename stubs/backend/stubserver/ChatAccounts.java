// Stand-in for the app's backend server (http://traffic-app.example), used by the tests and the start command.
// Chat accounts: the real backend gives every app user an account on the chat server, with the same name and
// password. This creates it by in-band registration (Smack AccountManager) at the host of -Dim.host (default
// localhost), port 5222, on a background thread; failures (e.g. no chat server running) are only logged.
// It remembers the password it gave each account, so that a reset to the seed data gives the seed users their
// seed passwords back on the chat server too (a password change would otherwise outlive the reset).
package stubserver;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ChatAccounts {
  private static final ExecutorService EXEC = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "chat-accounts");
    t.setDaemon(true);
    return t;
  });

  private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>(); // account -> password given here

  private ChatAccounts() {}

  /** After a reset (Store.LOCK held): the seed users' accounts get back the passwords of the seed data. */
  static void restore() {
    for (JsonObject u : Store.users.values()) {
      String known = PASSWORDS.get(BackendServer.s(u, "userName"));
      if (known != null && !known.equals(BackendServer.s(u, "password"))) {
        changePassword(BackendServer.s(u, "userName"), known, BackendServer.s(u, "password"));
      }
    }
  }

  /** Creates the account unless it exists. */
  static void ensure(final String user, final String password) {
    if (user == null || password == null) return;
    EXEC.submit(() -> {
      XMPPTCPConnection con = null;
      try {
        con = connect();
        AccountManager am = AccountManager.getInstance(con);
        am.createAccount(user, password);
        PASSWORDS.put(user, password);
        System.out.println("chat account created: " + user);
      } catch (XMPPException.XMPPErrorException e) {
        if (e.getXMPPError().getCondition() != XMPPError.Condition.conflict) log(user, e);
      } catch (Exception e) {
        log(user, e);
      } finally {
        if (con != null) con.disconnect();
      }
    });
  }

  /** Gives the account the new password (or creates it with that password). */
  static void changePassword(final String user, final String oldPassword, final String password) {
    EXEC.submit(() -> {
      XMPPTCPConnection con = null;
      try {
        con = connect();
        con.login(user, oldPassword);
        AccountManager am = AccountManager.getInstance(con);
        am.changePassword(password);
        PASSWORDS.put(user, password);
      } catch (Exception e) {
        log(user, e);
        PASSWORDS.remove(user);
        if (con != null) con.disconnect();
        con = null;
        ensure(user, password);
      } finally {
        if (con != null) con.disconnect();
      }
    });
  }

  private static XMPPTCPConnection connect() throws Exception {
    String host = System.getProperty("im.host", "localhost");
    XMPPTCPConnection con = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName(host)
        .setHost(host).setPort(5222).setSecurityMode(ConnectionConfiguration.SecurityMode.required)
        .setConnectTimeout(3000).build());
    con.connect();
    return con;
  }

  private static void log(String user, Exception e) {
    System.err.println("chat account " + user + " not set up: " + e);
  }
}
