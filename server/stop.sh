#!/usr/bin/env bash
# Stops parse-server and the private PostgreSQL cluster that start.sh started, by their PIDs.
cd "$(dirname "$0")"
PGDATA=${ENERGIFY_PGDATA:-/tmp/energify-pgdata}
if [ -f parse-server.pid ]; then
    kill "$(cat parse-server.pid)" 2>/dev/null
    rm -f parse-server.pid
fi
if [ -f "$PGDATA/postmaster.pid" ]; then
    pid=$(head -1 "$PGDATA/postmaster.pid")
    kill "$pid" 2>/dev/null
    while kill -0 "$pid" 2>/dev/null; do sleep 0.2; done
fi
exit 0
