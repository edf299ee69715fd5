#!/bin/bash
# Starts the backend stand-in (stubs/backend) on a free port of 127.0.0.1, launches the app's
# launcher activity under Robolectric with the base URL pointed at it (AppLauncher, through Maven),
# prints which screen opened and what it shows, and stops the backend on exit, also on failure.
set -euo pipefail
cd "$(dirname "$0")/.."
log=$(mktemp)
java stubs/backend/Backend.java 0 > "$log" 2>&1 &
backend=$!
trap 'kill $backend 2>/dev/null; wait $backend 2>/dev/null || true; rm -f "$log"' EXIT
url=
for _ in $(seq 150); do
  url=$(grep -o 'http://127\.0\.0\.1:[0-9]*/' "$log" || true)
  [[ -n $url ]] || ! kill -0 $backend 2>/dev/null && break
  sleep 0.2
done
[[ -n $url ]] || { cat "$log" >&2; echo "backend did not start" >&2; exit 1; }
echo "Backend: $url"
mvn -q -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dbackend.url="$url"
