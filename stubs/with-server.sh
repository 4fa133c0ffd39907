#!/bin/bash
# Runs CMD ARGS... while the registrar API stand-in (stubs/server) listens on 127.0.0.1:80 (http) and :443 (https),
# then stops it and exits with CMD's status. Run from the repository root; the server's log is target/stub-server.log.
# Usage: stubs/with-server.sh CMD ARGS...
set -u
# a fresh network namespace (unshare -n) starts with lo down
if command -v ip >/dev/null && ! ip -o link show lo | grep -q '[<,]UP[,>]'; then ip link set lo up; fi
stubs/gen-tls.sh target/tls >/dev/null || exit 1
rm -rf target/stub-server && mkdir -p target/stub-server
javac -encoding UTF-8 -d target/stub-server stubs/server/*.java || exit 1
java -Dfile.encoding=UTF-8 -Dstdout.encoding=UTF-8 -Dsun.stdout.encoding=UTF-8 -cp target/stub-server \
  StubServer stubs/server/data.txt target/tls/server.p12 >target/stub-server.log 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null' EXIT
trap 'exit 130' INT TERM
for i in $(seq 100); do
  kill -0 $pid 2>/dev/null || { echo "stub server failed, see target/stub-server.log:" >&2; tail -5 target/stub-server.log >&2; exit 1; }
  grep -q '^ready' target/stub-server.log && (exec 3<>/dev/tcp/127.0.0.1/80 && exec 4<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  [ $i = 100 ] && { echo "stub server did not start in 20 s, see target/stub-server.log" >&2; exit 1; }
  sleep 0.2
done
"$@"
