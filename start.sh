#!/usr/bin/env bash
# Starts the stub exam server on 127.0.0.1, then runs the app from its launcher activity under
# Robolectric, pointed at that server: it prints the first screen's texts and writes
# target/start-screen.png.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-18080}"
java stubs/server/ExamServer.java "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "-Dexam.base.url=http://127.0.0.1:$PORT/"
