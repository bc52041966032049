#!/usr/bin/env bash
# ./run.sh test  builds both modules and runs the tests against the local Parse backend.
# ./run.sh start builds and runs the app in Robolectric, saving a PNG of each screen it shows.
set -uo pipefail
cd "$(dirname "$0")"
if ! command -v aapt > /dev/null || ! command -v pg_ctlcluster > /dev/null ||
    [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update && apt-get install -y aapt android-framework-res postgresql || exit 1
fi
[ -d stubs/parse-server/node_modules ] || (cd stubs/parse-server && npm ci --no-audit --no-fund) || exit 1
trap 'bash stubs/parse-server/server.sh stop' EXIT
bash stubs/parse-server/server.sh start || exit 1
case "${1:-}" in
  test) mvn -B test ;;
  start) mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false ;;
  *) echo "usage: $0 test|start"; exit 2 ;;
esac
