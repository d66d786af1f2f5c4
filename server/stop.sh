#!/usr/bin/env bash
# Stops parse-server and the private PostgreSQL cluster that start.sh started.
cd "$(dirname "$0")"
PGDATA=${ENERGIFY_PGDATA:-/tmp/energify-pgdata}
if [ -f parse-server.pid ]; then
    kill "$(cat parse-server.pid)" 2>/dev/null
    rm -f parse-server.pid
fi
runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$PGDATA" -w stop >/dev/null 2>&1
exit 0
