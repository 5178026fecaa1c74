-- Stand-in for the app's chat server (the real one is at XmppImClient.HOST): Prosody from Debian, for the
-- tests and the start command, on this machine. Started by stubs/start-prosody.sh (data in /tmp/prosody-chat).
-- Client connections only, on 127.0.0.1:5222, with TLS required (a self-signed certificate for "localhost" that
-- start-prosody.sh makes, and a truststore holding it for the test JVM); PLAIN login inside TLS, as the app's
-- Smack settings need (DIGEST-MD5 registered, SCRAM-SHA-1 blacklisted). Accounts are created by in-band
-- registration (the backend replacement registers each app user and the police desk account "imuser").
data_path = "/tmp/prosody-chat"
pidfile = "/tmp/prosody-chat/prosody.pid"
certificates = "/tmp/prosody-chat"
log = { info = "/tmp/prosody-chat/prosody.log" }

modules_enabled = { "roster", "saslauth", "tls", "disco", "register", "ping" }
modules_disabled = { "s2s" }

c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = true
ssl = { key = "/tmp/prosody-chat/localhost.key", certificate = "/tmp/prosody-chat/localhost.crt" }
authentication = "internal_plain"
allow_registration = true
-- A second login with the same resource gets a fresh resource instead of closing the first session: the app's
-- connectionClosedOnError would log the closed one back in, and the two would keep closing each other
-- (test runs leave earlier screens' chat connections open).
conflict_resolve = "random"

VirtualHost "localhost"
