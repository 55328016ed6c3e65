package jaltenix

import (
	"bufio"
	"crypto/aes"
	"crypto/cipher"
	"crypto/ed25519"
	"crypto/rand"
	"crypto/sha256"
	"crypto/sha3"
	"encoding/base32"
	"encoding/base64"
	"encoding/hex"
	"encoding/json"
	"os"
	"os/exec"
	"regexp"
	"strings"
	"time"
)

type ChatMessage struct {
	O int    `json:"o"`
	D string `json:"d"`
}

type EnhancedMessage struct {
	entry
	ContactImage string
}

type Profile struct {
	Name, Onion, ImagePath string
}

type entry struct {
	PeerID, Message string
	Timestamp       time.Time
	Flags           int64
	ContentHash     string
}

// conv is a contact, or a group when Server is set.
type conv struct {
	Authorization, Server string
	Attrs                 map[string]string
	Msgs                  []entry
}

type account struct {
	Profile
	Convs map[string]*conv
	pass  string
}

type event struct {
	EventType string
	Data      map[string]string
}

type invite struct{ GroupID, Server, Name string }

var (
	dir, torPath  string
	tor           *exec.Cmd
	profiles      = map[string]*account{}
	app, contacts = make(chan string, 4096), make(chan string, 4096)
	b32           = base32.NewEncoding("abcdefghijklmnopqrstuvwxyz234567")
	b64           = base64.StdEncoding
)

func parse(s string) (ev event) {
	json.Unmarshal([]byte(s), &ev)
	return
}

func str(v any) string {
	b, _ := json.Marshal(v)
	return string(b)
}

func publish(ch chan string, t string, kv ...string) {
	d := map[string]string{}
	for i := 0; i < len(kv); i += 2 {
		d[kv[i]] = kv[i+1]
	}
	ch <- str(event{t, d})
}

func StartJaltenix(data_dir, tor_path string) int {
	if tor != nil {
		return 1
	}
	dir, torPath = data_dir, tor_path
	os.MkdirAll(dir+"/profiles", 0700)
	settings, _ := os.ReadFile(dir + "/settings")
	publish(app, "UpdateGlobalSettings", "Data", string(settings))
	runTor()
	return 0
}

func runTor() {
	tor = exec.Command(torPath)
	out, _ := tor.StdoutPipe()
	if err := tor.Start(); err != nil {
		publish(app, "ACNStatus", "Progress", "-1", "Status", err.Error())
		return
	}
	go func() {
		boot := regexp.MustCompile(`Bootstrapped (\d+)% \(.*?\): (.*)`)
		for s := bufio.NewScanner(out); s.Scan(); {
			if m := boot.FindStringSubmatch(s.Text()); m != nil {
				publish(app, "ACNStatus", "Progress", m[1], "Status", m[2])
			}
		}
	}()
}

func killTor() {
	if tor != nil && tor.Process != nil {
		tor.Process.Kill()
		tor.Wait()
	}
}

func ResetTor() {
	if tor != nil {
		killTor()
		runTor()
	}
}

func ShutdownJaltenix() {
	killTor()
	tor, profiles = nil, map[string]*account{}
}

func GetAppBusEvent() string { return <-app }

func ContactEvents() (e string) {
	select {
	case e = <-contacts:
	default:
	}
	return
}

func SendAppEvent(e string) {
	if ev := parse(e); ev.EventType == "UpdateGlobalSettings" {
		os.WriteFile(dir+"/settings", []byte(ev.Data["Data"]), 0600)
	}
}

func onion(pub []byte) string {
	h := sha3.Sum256(append(append([]byte(".onion checksum"), pub...), 3))
	return b32.EncodeToString(append(append(pub, h[:2]...), 3))
}

func sealer(pass string) cipher.AEAD {
	k := sha256.Sum256([]byte(pass))
	b, _ := aes.NewCipher(k[:])
	g, _ := cipher.NewGCM(b)
	return g
}

func save(p *account) {
	n := make([]byte, 12)
	rand.Read(n)
	os.WriteFile(dir+"/profiles/"+p.Onion, sealer(p.pass).Seal(n, n, []byte(str(p)), nil), 0600)
}

func open(onion, pass string) *account {
	b, _ := os.ReadFile(dir + "/profiles/" + onion)
	g, p := sealer(pass), &account{pass: pass}
	if len(b) < 12 {
		return nil
	}
	b, err := g.Open(nil, b[:12], b[12:], nil)
	if json.Unmarshal(b, p); err != nil {
		return nil
	}
	return p
}

func announce(p *account) {
	profiles[p.Onion] = p
	publish(app, "NewPeer", "Identity", p.Onion, "Name", p.Name, "ImagePath", p.ImagePath)
}

// Jaltenix Controller API
func CreateProfile(nick, pass string) {
	pub, _, _ := ed25519.GenerateKey(nil)
	p := &account{Profile{nick, onion(pub), ""}, map[string]*conv{}, pass}
	save(p)
	announce(p)
}

func LoadProfiles(pass string) {
	files, _ := os.ReadDir(dir + "/profiles")
	for _, f := range files {
		if p := open(f.Name(), pass); p != nil && profiles[p.Onion] == nil {
			announce(p)
		}
	}
}

func DeleteProfile(onion, pass string) {
	if open(onion, pass) != nil {
		os.Remove(dir + "/profiles/" + onion)
		delete(profiles, onion)
		publish(app, "PeerDeleted", "Identity", onion)
	}
}

func SendProfileEvent(onion, eventJson string) {
	if p, ev := profiles[onion], parse(eventJson); p != nil && ev.EventType == "SetAttribute" {
		switch ev.Data["Key"] {
		case "Name":
			p.Name = ev.Data["Data"]
		case "ImagePath":
			p.ImagePath = ev.Data["Data"]
		}
		save(p)
	}
}

func ReconnectJaltenixForeground() {
	for _, p := range profiles {
		announce(p)
	}
}

func find(profile, handle string) (*account, *conv) {
	if p := profiles[profile]; p != nil && p.Convs[handle] != nil {
		return p, p.Convs[handle]
	}
	return nil, &conv{}
}

func edit(profile, handle string, f func(*account, *conv)) {
	if p, c := find(profile, handle); p != nil {
		f(p, c)
		save(p)
	}
}

func setAuth(p *account, handle, auth string) {
	p.Convs[handle].Authorization = auth
	publish(contacts, "PeerStateChange", "ProfileOnion", p.Onion, "RemotePeer", handle, "Authorization", auth)
}

func AcceptContact(profile, contact string) {
	edit(profile, contact, func(p *account, _ *conv) { setAuth(p, contact, "approved") })
}

func BlockContact(profile, contact string) {
	edit(profile, contact, func(p *account, _ *conv) { setAuth(p, contact, "blocked") })
}

func ImportBundle(profile, bundle string) {
	var i invite
	if b, err := b32.DecodeString(bundle); err == nil && len(b) == 35 && onion(b[:32]) == bundle {
		i.GroupID = bundle
	} else if s, ok := strings.CutPrefix(bundle, "group:"); ok {
		b, _ := b64.DecodeString(s)
		json.Unmarshal(b, &i)
	}
	result := "error"
	if p := profiles[profile]; p != nil && i.GroupID != "" {
		_, old := find(profile, i.GroupID)
		p.Convs[i.GroupID] = &conv{"approved", i.Server, map[string]string{"name": i.Name}, old.Msgs}
		result = "success"
		save(p)
	}
	publish(app, "ImportBundle", "ProfileOnion", profile, "Result", result)
}

func CreateGroup(profile, server, groupInvite string) {
	if p := profiles[profile]; p != nil {
		id := make([]byte, 16)
		rand.Read(id)
		gid := hex.EncodeToString(id)
		p.Convs[gid] = &conv{"approved", server, map[string]string{"name": groupInvite}, nil}
		save(p)
		publish(app, "NewGroup", "ProfileOnion", profile, "GroupID", gid)
	}
}

func SetGroupAttribute(profile, groupid, key, val string) {
	edit(profile, groupid, func(_ *account, c *conv) { c.Attrs[key] = val })
}

func SendMessage(profile, contact, message string) {
	p, c := find(profile, contact)
	if p == nil {
		return
	}
	h := sha256.Sum256([]byte(profile + message))
	m := entry{profile, message, time.Now(), 0, b64.EncodeToString(h[:])}
	c.Msgs = append(c.Msgs, m)
	save(p)
	if c.Server != "" {
		for _, q := range profiles {
			if q != p && q.Convs[contact] != nil {
				deliver(q, contact, m)
			}
		}
	} else if q := profiles[contact]; q != nil {
		if q.Convs[profile] == nil {
			q.Convs[profile] = &conv{}
			setAuth(q, profile, "unknown")
		}
		if q.Convs[profile].Authorization != "blocked" {
			deliver(q, profile, m)
		}
	}
}

func deliver(q *account, handle string, m entry) {
	edit(q.Onion, handle, func(_ *account, c *conv) { c.Msgs = append(c.Msgs, m) })
	publish(app, "NewMessageFromPeer", "ProfileOnion", q.Onion, "RemotePeer", handle, "Data", m.Message)
}

func SendInvitation(profile, contact, target string) {
	msg := ChatMessage{100, target}
	if _, g := find(profile, target); g.Server != "" {
		msg = ChatMessage{101, "group:" + b64.EncodeToString([]byte(str(invite{target, g.Server, g.Attrs["name"]})))}
	}
	SendMessage(profile, contact, str(msg))
}

func GetMessage(profile, contact string, index int) string {
	var e EnhancedMessage
	if _, c := find(profile, contact); uint(index) < uint(len(c.Msgs)) {
		e.entry = c.Msgs[index]
		if a := profiles[e.PeerID]; a != nil {
			e.ContactImage = a.ImagePath
		}
	}
	return str(e)
}

func GetMessagesByContentHash(profile, contact, contenthash string) string {
	type found struct {
		LocalIndex int
		entry
	}
	res := []found{}
	_, c := find(profile, contact)
	for i, m := range c.Msgs {
		if m.ContentHash == contenthash {
			res = append(res, found{i, m})
		}
	}
	return str(res)
}

func UpdateMessageFlags(profile, handle string, mIdx int, newFlags int64) {
	edit(profile, handle, func(_ *account, c *conv) {
		if uint(mIdx) < uint(len(c.Msgs)) {
			c.Msgs[mIdx].Flags = newFlags
		}
	})
}

func RejectInvite(profileOnion, handle string) {
	edit(profileOnion, handle, func(p *account, c *conv) {
		if c.Authorization == "unknown" {
			delete(p.Convs, handle)
		}
	})
}

func LeaveConversation(profile, contact string) {
	edit(profile, contact, func(p *account, _ *conv) { delete(p.Convs, contact) })
}

func LeaveGroup(profile, gid string) { LeaveConversation(profile, gid) }
