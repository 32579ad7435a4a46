#!/usr/bin/env bash
# Starts the XMPP stand-in (Debian's prosody with prosody.cfg.lua) on 127.0.0.1 unless it is already up, and
# waits until mod_seed.lua has made the accounts and rooms from stubs/server's seed files. Idempotent.
# Usage: start.sh DIR [PORT]
#   DIR   folder for prosody's data, pid and log (e.g. 002_soldenor/target/xmpp); certs/ gets the domain's
#         self-signed certificate and trust.p12 (password changeit), a trust store holding it for the tests
#   PORT  client port (default: XMPP_PORT, else 15222; the server replacement's xmpp.port must match)
set -eu
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$1/certs"
export XMPP_DIR=$(cd "$1" && pwd)
domain=${XMPP_DOMAIN:-learning}
# the server's own certificate for its domain (prosody finds it by name) and a trust store holding it for the tests
if [ ! -e "$XMPP_DIR/certs/trust.p12" ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$domain" \
		-addext "subjectAltName=DNS:$domain,DNS:conference.$domain" \
		-keyout "$XMPP_DIR/certs/$domain.key" -out "$XMPP_DIR/certs/$domain.crt" 2>/dev/null
	keytool -importcert -noprompt -alias "$domain" -file "$XMPP_DIR/certs/$domain.crt" \
		-keystore "$XMPP_DIR/certs/trust.p12" -storetype PKCS12 -storepass changeit >/dev/null
fi
export XMPP_PORT=${2:-${XMPP_PORT:-15222}}
export XMPP_CONFDIR=$here XMPP_SEED=$here/../server/src/main/resources/data
pid=$(cat "$XMPP_DIR/prosody.pid" 2>/dev/null || true)
if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null && [ -e "$XMPP_DIR/seeded" ]; then
	exit 0
fi
if (exec 3<>"/dev/tcp/127.0.0.1/$XMPP_PORT") 2>/dev/null; then
	echo "start.sh: port $XMPP_PORT is in use already; taking it as a prosody started by start.sh"
	exit 0
fi
rm -f "$XMPP_DIR/seeded"
prosody --config "$here/prosody.cfg.lua" -D
for _ in $(seq 100); do
	[ -e "$XMPP_DIR/seeded" ] && exit 0
	sleep 0.2
done
echo "start.sh: prosody did not come up on 127.0.0.1:$XMPP_PORT; its log:" >&2
tail -n 20 "$XMPP_DIR/prosody.log" >&2 || true
exit 1
