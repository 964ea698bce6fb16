-- Config template for the stand-in's XMPP servers (stub/Prosody.java fills @DIR@ and @PORT@)
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
admin_socket = "@DIR@/prosody.sock"
interfaces = { "127.0.0.1" }
c2s_ports = { @PORT@ }
c2s_direct_tls_ports = { }
s2s_ports = { }
http_ports = { }
https_ports = { }
component_ports = { }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "offline"; "admin_shell"; "posix" }
modules_disabled = { "s2s" }
c2s_require_encryption = true
allow_registration = false
authentication = "internal_plain"
disable_sasl_mechanisms = { "SCRAM-SHA-1", "SCRAM-SHA-1-PLUS", "DIGEST-MD5" }
run_as_root = true
log = { { levels = { min = "info" }, to = "file", filename = "@DIR@/prosody.log" } }
ssl = { key = "@DIR@/../localhost.key"; certificate = "@DIR@/../localhost.crt" }
VirtualHost "localhost"
