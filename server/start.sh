#!/usr/bin/env bash
# Starts the app's backend on this machine only: a private PostgreSQL cluster on 127.0.0.1:5433
# and parse-server (config.json) on http://127.0.0.1:1337/parse, then makes the classes the app
# queries. Installs what is missing first. Stop with stop.sh.
set -euo pipefail
cd "$(dirname "$0")"
PGBIN=/usr/lib/postgresql/15/bin
PGDATA=${ENERGIFY_PGDATA:-/tmp/energify-pgdata}
MASTER_KEY=$(node -p "require('./config.json').masterKey")

[ -x "$PGBIN/initdb" ] || { apt-get update -qq && apt-get install -y -qq postgresql-15; }
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund

# initdb and pg_ctl refuse root: they run as postgres
if [ ! -f "$PGDATA/PG_VERSION" ]; then
    mkdir -p "$PGDATA" && chown postgres "$PGDATA"
    runuser -u postgres -- "$PGBIN/initdb" -D "$PGDATA" -U postgres --auth=trust >/dev/null
fi
if ! runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null; then
    runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" -w -l "$PGDATA/server.log" \
        -o "-p 5433 -c listen_addresses=127.0.0.1 -k /tmp" start >/dev/null
fi
psql -h 127.0.0.1 -p 5433 -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname='energify'" | grep -q 1 \
    || psql -h 127.0.0.1 -p 5433 -U postgres -qc "CREATE DATABASE energify"

if ! curl -sf http://127.0.0.1:1337/parse/health >/dev/null; then
    nohup node_modules/.bin/parse-server config.json > parse-server.log 2>&1 &
    echo $! > parse-server.pid
    for _ in $(seq 1 120); do
        curl -sf http://127.0.0.1:1337/parse/health >/dev/null && break
        sleep 0.5
    done
    curl -sf http://127.0.0.1:1337/parse/health >/dev/null || { tail -20 parse-server.log; exit 1; }
fi

# A client without the master key may not query a class that does not exist yet
for class in AppConfiguration Articles Music; do
    curl -s -o /dev/null -X POST -H "X-Parse-Application-Id: energify" -H "X-Parse-Master-Key: $MASTER_KEY" \
        -H "Content-Type: application/json" -d '{}' "http://127.0.0.1:1337/parse/schemas/$class"
done
echo "parse-server running on http://127.0.0.1:1337/parse"
