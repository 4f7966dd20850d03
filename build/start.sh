#!/usr/bin/env bash
# The start command: builds the app, starts the stand-in proxy from stubs/ as its own process on a
# loopback port, runs MainActivity under Robolectric against it (MainActivityTest's first-start
# test: the texts of the screen it reaches are printed, the screen is saved as
# target/start-screen.png), then stops the stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
log=$(mktemp)
(cd stubs && exec java server/standin/ProxyStandIn.java 0 data) >"$log" 2>&1 &
server=$!
trap 'kill "$server" 2>/dev/null; rm -f "$log"' EXIT
# Port 0 lets the system pick a free port; the stand-in prints the address it took.
port=""
while [ -z "$port" ]; do
    kill -0 "$server" 2>/dev/null || { cat "$log"; exit 1; }
    sleep 1
    port=$(sed -n 's#.*http://127\.0\.0\.1:\([0-9]*\)/.*#\1#p' "$log")
done
cat "$log"
mvn -B -Dkotlin.compiler.daemon=false test -Dtest='MainActivityTest#firstStartLandsOnActivation' \
    -Dsurefire.failIfNoSpecifiedTests=false -Dproxy.base.url="http://127.0.0.1:$port/"
