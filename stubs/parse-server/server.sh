#!/usr/bin/env bash
# Stand-in for the app's Parse backend, run on this machine: the real parse-server package on
# Debian's PostgreSQL, with cloud code standing in for the maker's and demo data.
# Usage: server.sh start | stop
set -euo pipefail
cd "$(dirname "$0")"
run=.run
export APP_ID=carebears-local CLIENT_KEY=carebears-local-client MASTER_KEY=carebears-local-master
export DATABASE_URI=postgres://carebears:carebears@127.0.0.1:5432/carebears

psql_admin() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtAc "$1"; }

start() {
  mkdir -p "$run"
  read -r version cluster _ < <(pg_lsclusters -h | head -n1)
  if ! pg_lsclusters -h | head -n1 | grep -q online; then
    pg_ctlcluster "$version" "$cluster" start
    echo "$version $cluster" > "$run/pg_started"
  fi
  [ "$(psql_admin "SELECT 1 FROM pg_roles WHERE rolname = 'carebears'")" = 1 ] ||
    psql_admin "CREATE ROLE carebears LOGIN PASSWORD 'carebears'"
  [ "$(psql_admin "SELECT 1 FROM pg_database WHERE datname = 'carebears'")" = 1 ] ||
    psql_admin "CREATE DATABASE carebears OWNER carebears"
  (cd "$run" && exec node ../index.js > server.log 2>&1) &
  echo $! > "$run/server.pid"
  for _ in $(seq 60); do
    curl -fs http://127.0.0.1:1337/parse/health > /dev/null && break
    sleep 1
  done
  curl -fs http://127.0.0.1:1337/parse/health > /dev/null || { cat "$run/server.log"; exit 1; }
  node seed.js
}

stop() {
  if [ -f "$run/server.pid" ]; then
    kill "$(cat "$run/server.pid")" 2> /dev/null || true
    rm -f "$run/server.pid"
  fi
  if [ -f "$run/pg_started" ]; then
    pg_ctlcluster $(cat "$run/pg_started") stop
    rm -f "$run/pg_started"
  fi
}

"$1"
