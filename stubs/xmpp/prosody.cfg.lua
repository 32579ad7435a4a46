-- XMPP server for the chat jobs of 002_soldenor (stand-in for the app's chat server): Debian's prosody on
-- loopback only, started by start.sh. Clients must use TLS (STARTTLS, with the self-signed certificate
-- start.sh makes for the domain); no server-to-server links. Accounts and the trainings' rooms come from the server
-- replacement's seed files (mod_seed.lua). Settings from the environment (start.sh sets them):
-- XMPP_DIR (folder for data, pid and log), XMPP_PORT (client port, default 15222), XMPP_DOMAIN
-- (default "learning"; rooms live on "conference." .. domain), XMPP_SEED (the seed data folder).
-- The server replacement tells the app the same host, port and domain (AccountApi, properties xmpp.*).

local dir = ENV_XMPP_DIR or "target/xmpp"
local domain = ENV_XMPP_DOMAIN or "learning"

run_as_root = true -- CI runs as root; the data folder stays the caller's
pidfile = dir .. "/prosody.pid"
data_path = dir .. "/data"
log = { info = dir .. "/prosody.log" }
certificates = dir .. "/certs" -- <domain>.crt and <domain>.key, made by start.sh
plugin_paths = { ENV_XMPP_CONFDIR or "stubs/xmpp" }
seed_dir = ENV_XMPP_SEED or "stubs/server/src/main/resources/data"
seed_done = dir .. "/seeded"

interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_XMPP_PORT) or 15222 }
modules_enabled = { "roster", "saslauth", "tls", "disco", "private", "vcard_legacy", "ping", "time", "version" }
modules_disabled = { "s2s", "s2s_auth_certs" }

authentication = "internal_hashed"
c2s_require_encryption = true
storage = "internal"

VirtualHost(domain)
	modules_enabled = { "seed" }

Component("conference." .. domain)("muc")
	muc_room_locking = false
