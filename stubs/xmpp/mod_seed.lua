-- Part of the XMPP stand-in (prosody.cfg.lua), loaded on the user host: fills prosody from the server
-- replacement's seed files once the server has started, then writes the file seed_done (start.sh waits for it).
-- Accounts: one for each user of users.json (login name, password from its "xmpp" field, set again on every
-- start). Rooms on "conference." .. host: a persistent one for each training of train.json that names one
-- (RoomJid, else Roomid), titled by the training and locked with its Roompwd; rooms that exist stay as they
-- are. Members may create further rooms.
local json = require "util.json";
local jid = require "util.jid";
local usermanager = require "core.usermanager";

local function read(name)
	local f = assert(io.open(module:get_option_string("seed_dir") .. "/" .. name));
	local data = assert(json.decode(f:read("*a")));
	f:close();
	return data;
end

module:hook_global("server-started", function ()
	for _, u in ipairs(read("users.json")) do
		if usermanager.user_exists(u.name, module.host) then
			usermanager.set_password(u.name, u.xmpp, module.host);
		else
			usermanager.create_user(u.name, u.xmpp, module.host);
		end
	end
	local rooms = "conference." .. module.host;
	local muc = prosody.hosts[rooms].modules.muc;
	for _, t in ipairs(read("train.json").trainings) do
		local room_jid = t.RoomJid or (t.Roomid and t.Roomid .. "@" .. rooms);
		if room_jid and jid.host(room_jid) == rooms and not muc.get_room_from_jid(room_jid) then
			local room = muc.create_room(room_jid);
			room:set_name(t.Title);
			room:set_password(t.Roompwd);
			room:set_persistent(true);
			room:save(true);
			module:log("info", "room %s made", room_jid);
		end
	end
	assert(io.open(module:get_option_string("seed_done"), "w")):close();
end);
