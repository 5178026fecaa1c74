#!/bin/bash
# Starts the stand-in chat server (Prosody, stubs/prosody.cfg.lua) in the background: c2s on 127.0.0.1:5222,
# virtual host "localhost" (the app's -Dim.host), TLS required, fresh data in /tmp/prosody-chat. Does nothing if it
# already runs. Stop it with: kill $(cat /tmp/prosody-chat/prosody.pid)
set -e
data=/tmp/prosody-chat
up() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
ours() { [ -f "$data/prosody.pid" ] && kill -0 "$(cat "$data/prosody.pid")" 2>/dev/null; }
if ours && up; then echo "chat server already running on 127.0.0.1:5222"; exit 0; fi
if up; then
  # Installing Debian's package may start its own service on 5222 (encryption required, no registration)
  service prosody stop > /dev/null 2>&1 || true
  for i in $(seq 50); do up || break; sleep 0.1; done
  if up; then echo "another server holds port 5222" >&2; exit 1; fi
fi
rm -rf "$data"
mkdir -p "$data"
run=()
# Prosody refuses to run as root: run it as the prosody user, which owns the data folder
# (the config is copied there too, since the checkout may not be readable by that user)
cp "$(dirname "$0")/prosody.cfg.lua" "$data/"
# TLS: a self-signed certificate for the virtual host, and a truststore with it that the test JVM is given
# (pom.xml, surefire's argLine: -Djavax.net.ssl.trustStore); the app itself trusts nothing special
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost -addext subjectAltName=DNS:localhost \
  -keyout "$data/localhost.key" -out "$data/localhost.crt" 2> /dev/null
keytool -importcert -noprompt -alias localhost -file "$data/localhost.crt" -keystore "$data/truststore.p12" \
  -storetype pkcs12 -storepass changeit > /dev/null 2>&1
if [ "$(id -u)" = 0 ]; then chown -R prosody:prosody "$data"; run=(runuser -u prosody --); fi
nohup "${run[@]}" prosody --config "$data/prosody.cfg.lua" > /dev/null 2>&1 &
for i in $(seq 100); do
  if up; then echo "chat server started on 127.0.0.1:5222"; exit 0; fi
  sleep 0.1
done
echo "chat server did not start; see $data/prosody.log" >&2
cat "$data/prosody.log" >&2 || true
exit 1
