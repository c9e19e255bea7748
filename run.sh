#!/usr/bin/env bash
# Starts the app: the config stand-in server on this machine, then MainActivity in Robolectric,
# which writes target/screenshot.png and prints the screen it is on.
set -euo pipefail
cd "$(dirname "$0")"
python3 -m http.server 8765 --bind 127.0.0.1 --directory stubs/server >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -B -q -Dstyle.color=never test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false | grep -v '^\s*$' || true
