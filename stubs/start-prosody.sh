#!/bin/bash
# Starts the stand-in chat server (Prosody, stubs/prosody.cfg.lua) in the background: c2s on 127.0.0.1:5222,
# virtual host "localhost" (the app's -Dim.host), fresh data in /tmp/prosody-chat. Does nothing if a server
# already listens on 5222. Stop it with: kill $(cat /tmp/prosody-chat/prosody.pid)
set -e
data=/tmp/prosody-chat
up() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
if up; then echo "chat server already listening on 127.0.0.1:5222"; exit 0; fi
rm -rf "$data"
mkdir -p "$data"
run=()
# Prosody refuses to run as root: run it as the prosody user, which owns the data folder
if [ "$(id -u)" = 0 ]; then chown prosody:prosody "$data"; run=(runuser -u prosody --); fi
nohup "${run[@]}" prosody --config "$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua" > /dev/null 2>&1 &
for i in $(seq 100); do
  if up; then echo "chat server started on 127.0.0.1:5222"; exit 0; fi
  sleep 0.1
done
echo "chat server did not start; see $data/prosody.log" >&2
cat "$data/prosody.log" >&2 || true
exit 1
