-- The tests' XMPP server: in-band registration, plain login and a multi-user chat service on
-- loopback. TestHost fills in @DIR@ and @PORT@.
run_as_root = true
daemonize = false
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@"
log = { info = "@DIR@/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { @PORT@ }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "register"; "ping"; "posix" }
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
VirtualHost "localhost"
Component "conference.localhost" "muc"
    muc_room_locking = false
