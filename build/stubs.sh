#!/bin/bash
# The replacement servers of stubs/server.
#   stubs.sh run CLASSPATH   makes the https key once, then runs the servers in the foreground
#                            (output to target/stubs/server.log)
#   stubs.sh wait            waits until their ports answer
set -euo pipefail
cd "$(dirname "$0")/.."
PASS=changeit
KS=target/stubs/stubs.p12
NAMES="app.example api.example app-server.example app-backend.example calls.example chatapp.example datingapp.example matchapp.example service.example maps.googleapis.com localhost"
case "$1" in
run)
	mkdir -p target/stubs
	if [ ! -f "$KS" ]; then
		san=$(for n in $NAMES; do printf 'dns:%s,' "$n"; done)ip:127.0.0.1
		keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=app.example \
			-ext "SAN=$san" -storetype PKCS12 -keystore "$KS" -storepass "$PASS" -keypass "$PASS" 2>/dev/null
	fi
	# a server left by an earlier run that ended early holds the ports
	old=$(cat target/stubs/server.pid 2>/dev/null || true)
	if [ -n "$old" ] && grep -qs stubserver "/proc/$old/cmdline"; then
		kill "$old" && sleep 1
	fi
	echo $$ > target/stubs/server.pid
	exec java -cp "$2" -Dstubs.keystore="$KS" -Dstubs.storepass="$PASS" -Dstubs.data=stubs/server/data \
		stubserver.Main > target/stubs/server.log 2>&1
	;;
wait)
	for i in $(seq 1 120); do
		if (echo > /dev/tcp/127.0.0.1/80) 2>/dev/null && (echo > /dev/tcp/127.0.0.1/443) 2>/dev/null \
			&& (echo > /dev/tcp/127.0.0.1/5010) 2>/dev/null; then
			exit 0
		fi
		sleep 0.5
	done
	echo "stub servers did not start; see target/stubs/server.log" >&2
	exit 1
	;;
esac
