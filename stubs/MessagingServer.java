// Stand-in for the messaging server that the client's TaskRunner connects to (socket://host:port).
// It reads its accounts from a plain data file (stubs/accounts.txt), sends the roster at login, keeps messages in a
// mailbox per UIN, answers status-message, user-info and search requests from that data, applies delete, rename and
// privacy changes to the roster and writes the data file back, and acknowledges the rest. Every request is printed
// on one line. Framing (both ends): writeInt(length) + body; body = writeUTF(type) + writeInt(id) + fields.
// Run: java stubs/MessagingServer.java [PORT (default 5190)] [DATA FILE (default stubs/accounts.txt)]
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MessagingServer {
    static class Account {
        String uin, nick, away = "";
        int status;
        TreeMap<Integer, String> info = new TreeMap<>();
        List<Integer> groupIds = new ArrayList<>();
        List<String> groupNames = new ArrayList<>();
        List<Entry> roster = new ArrayList<>();
    }

    static class Entry {
        String uin, name;
        int group, flags, clientId, visible, invisible, ignore;
        TreeMap<Integer, Integer> nums = new TreeMap<>();
        TreeMap<Integer, String> strs = new TreeMap<>();
        TreeMap<Integer, byte[]> raws = new TreeMap<>();
    }

    static class Mail {
        String from, text;
        int kind;
        long time;
    }

    static final Object LOCK = new Object();
    static final List<String> header = new ArrayList<>();
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, List<Mail>> mailbox = new HashMap<>();
    static final Map<String, DataOutputStream> online = new HashMap<>();
    static File dataFile;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5190;
        dataFile = new File(args.length > 1 ? args[1] : "stubs/accounts.txt");
        load();
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
        System.out.println("listening on localhost:" + port + ", " + accounts.size() + " accounts from " + dataFile);
        while (true) {
            Socket s = server.accept();
            new Thread(() -> session(s)).start();
        }
    }

    // ---- data file ----

    static void load() throws IOException {
        Account a = null;
        Entry e = null;
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#")) {
                if (accounts.isEmpty()) {
                    header.add(line);
                }
                continue;
            }
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] w = line.split(" ", 2);
            String rest = w.length > 1 ? w[1] : "";
            switch (w[0]) {
                case "account": {
                    String[] f = rest.split(" ", 3);
                    a = new Account();
                    a.uin = f[0];
                    a.status = Integer.parseInt(f[1]);
                    a.nick = f.length > 2 ? f[2] : "";
                    accounts.put(a.uin, a);
                    e = null;
                    break;
                }
                case "away":
                    a.away = rest;
                    break;
                case "info": {
                    String[] f = rest.split(" ", 2);
                    a.info.put(Integer.parseInt(f[0]), f.length > 1 ? f[1] : "");
                    break;
                }
                case "group": {
                    String[] f = rest.split(" ", 2);
                    a.groupIds.add(Integer.parseInt(f[0]));
                    a.groupNames.add(f.length > 1 ? f[1] : "");
                    break;
                }
                case "contact": {
                    String[] f = rest.split(" ", 8);
                    e = new Entry();
                    e.uin = f[0];
                    e.group = Integer.parseInt(f[1]);
                    e.flags = Integer.parseInt(f[2]);
                    e.clientId = Integer.parseInt(f[3]);
                    e.visible = Integer.parseInt(f[4]);
                    e.invisible = Integer.parseInt(f[5]);
                    e.ignore = Integer.parseInt(f[6]);
                    e.name = f.length > 7 ? f[7] : "";
                    a.roster.add(e);
                    break;
                }
                case "num": {
                    String[] f = rest.split(" ", 2);
                    e.nums.put(Integer.parseInt(f[0]), Integer.parseInt(f[1].trim()));
                    break;
                }
                case "str": {
                    String[] f = rest.split(" ", 2);
                    e.strs.put(Integer.parseInt(f[0]), f.length > 1 ? f[1] : "");
                    break;
                }
                case "raw": {
                    String[] f = rest.split(" ", 2);
                    String hex = f[1].trim();
                    byte[] b = new byte[hex.length() / 2];
                    for (int i = 0; i < b.length; i++) {
                        b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                    }
                    e.raws.put(Integer.parseInt(f[0]), b);
                    break;
                }
                default:
                    throw new IOException(dataFile + ": unknown line: " + line);
            }
        }
    }

    static void save() {
        List<String> out = new ArrayList<>(header);
        for (Account a : accounts.values()) {
            out.add("");
            out.add("account " + a.uin + " " + a.status + " " + a.nick);
            if (!a.away.isEmpty()) {
                out.add("away " + a.away);
            }
            for (Map.Entry<Integer, String> i : a.info.entrySet()) {
                out.add("info " + i.getKey() + " " + i.getValue());
            }
            for (int g = 0; g < a.groupIds.size(); g++) {
                out.add("group " + a.groupIds.get(g) + " " + a.groupNames.get(g));
            }
            for (Entry e : a.roster) {
                out.add("contact " + e.uin + " " + e.group + " " + e.flags + " " + e.clientId + " " + e.visible + " "
                        + e.invisible + " " + e.ignore + " " + e.name);
                for (Map.Entry<Integer, Integer> n : e.nums.entrySet()) {
                    out.add("num " + n.getKey() + " " + n.getValue());
                }
                for (Map.Entry<Integer, String> s : e.strs.entrySet()) {
                    out.add("str " + s.getKey() + " " + s.getValue());
                }
                for (Map.Entry<Integer, byte[]> r : e.raws.entrySet()) {
                    StringBuilder hex = new StringBuilder();
                    for (byte b : r.getValue()) {
                        hex.append(String.format("%02x", b & 0xff));
                    }
                    out.add("raw " + r.getKey() + " " + hex);
                }
            }
        }
        try {
            Files.write(dataFile.toPath(), out, StandardCharsets.UTF_8);
            System.out.println("  saved " + dataFile);
        } catch (IOException ex) {
            System.out.println("  could not save " + dataFile + ": " + ex);
        }
    }

    // ---- connection ----

    static class Packet {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Packet(String type, int id) throws IOException {
            out.writeUTF(type);
            out.writeInt(id);
        }

        void sendTo(DataOutputStream o) throws IOException {
            synchronized (o) {
                o.writeInt(bytes.size());
                o.write(bytes.toByteArray());
                o.flush();
            }
        }
    }

    static void session(Socket socket) {
        String uin = null;
        DataOutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                DataInputStream p = new DataInputStream(new ByteArrayInputStream(body));
                String type = p.readUTF();
                int id = p.readInt();
                synchronized (LOCK) {
                    if (type.equals("LOGIN")) {
                        uin = p.readUTF();
                        System.out.println("LOGIN id=" + id + " uin=" + uin);
                        if (!login(uin, out)) {
                            return;
                        }
                    } else if (uin == null) {
                        System.out.println(type + " id=" + id + " before LOGIN: closing");
                        return;
                    } else {
                        handle(uin, type, id, p, out);
                    }
                }
            }
        } catch (IOException ex) {
            System.out.println("connection of " + uin + " closed: " + ex);
        } finally {
            synchronized (LOCK) {
                if (uin != null && online.get(uin) == out) {
                    online.remove(uin);
                }
            }
            try {
                socket.close();
            } catch (IOException ex) {
            }
        }
    }

    static boolean login(String uin, DataOutputStream out) throws IOException {
        Account a = accounts.get(uin);
        if (a == null) {
            System.out.println("  no account " + uin + ": closing");
            return false;
        }
        online.put(uin, out);
        Packet r = new Packet("ROSTER", 0);
        r.out.writeInt(a.groupIds.size());
        for (int g = 0; g < a.groupIds.size(); g++) {
            r.out.writeInt(a.groupIds.get(g));
            r.out.writeUTF(a.groupNames.get(g));
        }
        r.out.writeInt(a.roster.size());
        for (Entry e : a.roster) {
            r.out.writeUTF(e.uin);
            r.out.writeUTF(e.name);
            r.out.writeInt(e.group);
            r.out.writeInt(e.flags);
            r.out.writeInt(e.clientId);
            r.out.writeInt(e.visible);
            r.out.writeInt(e.invisible);
            r.out.writeInt(e.ignore);
            // the status (slot 192) of a contact with an account is the account's own
            TreeMap<Integer, Integer> nums = new TreeMap<>(e.nums);
            Account c = accounts.get(e.uin);
            if (c != null) {
                nums.put(192, c.status);
            }
            r.out.writeInt(nums.size());
            for (Map.Entry<Integer, Integer> n : nums.entrySet()) {
                r.out.writeInt(n.getKey());
                r.out.writeInt(n.getValue());
            }
            r.out.writeInt(e.strs.size());
            for (Map.Entry<Integer, String> s : e.strs.entrySet()) {
                r.out.writeInt(s.getKey());
                r.out.writeUTF(s.getValue());
            }
            r.out.writeInt(e.raws.size());
            for (Map.Entry<Integer, byte[]> b : e.raws.entrySet()) {
                r.out.writeInt(b.getKey());
                r.out.writeInt(b.getValue().length);
                r.out.write(b.getValue());
            }
        }
        r.sendTo(out);
        System.out.println("  sent roster: " + a.groupIds.size() + " groups, " + a.roster.size() + " contacts");
        List<Mail> box = mailbox.remove(uin);
        if (box != null) {
            for (Mail m : box) {
                deliver(m, out);
                System.out.println("  delivered from mailbox of " + uin + ": from=" + m.from + " kind=" + m.kind
                        + " time=" + m.time + " text=" + quote(m.text));
            }
        }
        return true;
    }

    static void deliver(Mail m, DataOutputStream to) throws IOException {
        Packet r = new Packet("MSG", 0);
        r.out.writeUTF(m.from);
        r.out.writeInt(m.kind);
        r.out.writeLong(m.time);
        r.out.writeUTF(m.text);
        r.sendTo(to);
    }

    static void handle(String uin, String type, int id, DataInputStream p, DataOutputStream out) throws IOException {
        Account own = accounts.get(uin);
        String target = p.readUTF();
        String line = type + " id=" + id + " from=" + uin + " target=" + target;
        Packet reply = new Packet("ACK", id);
        String error = null;
        switch (type) {
            case "MSG": {
                Mail m = new Mail();
                m.from = p.readUTF();
                m.kind = p.readInt();
                m.time = p.readLong();
                m.text = p.readUTF();
                System.out.println(line + " sender=" + m.from + " kind=" + m.kind + " time=" + m.time
                        + " text=" + quote(m.text));
                if (m.kind >= 1000 && m.kind <= 1004) {
                    Account t = accounts.get(target);
                    if (t == null) {
                        error = type + " " + target;
                        break;
                    }
                    reply = new Packet("AWAY", id);
                    reply.out.writeUTF(t.away);
                    System.out.println("  status message of " + target + ": " + quote(t.away));
                    break;
                }
                DataOutputStream to = online.get(target);
                if (to != null) {
                    deliver(m, to);
                    System.out.println("  delivered to " + target);
                } else {
                    List<Mail> box = mailbox.computeIfAbsent(target, k -> new ArrayList<>());
                    box.add(m);
                    System.out.println("  mailbox of " + target + ": " + box.size() + " message(s)");
                }
                break;
            }
            case "INFO": {
                System.out.println(line + " name=" + quote(p.readUTF()));
                Account t = accounts.get(target);
                if (t == null) {
                    error = type + " " + target;
                    break;
                }
                TreeMap<Integer, String> info = new TreeMap<>(t.info);
                info.putIfAbsent(1, t.nick);
                info.putIfAbsent(36, t.uin);
                reply = new Packet("INFO", id);
                reply.out.writeInt(info.size());
                for (Map.Entry<Integer, String> i : info.entrySet()) {
                    reply.out.writeInt(i.getKey());
                    reply.out.writeUTF(i.getValue());
                }
                System.out.println("  user info of " + target + ": " + info.size() + " slots " + info.keySet());
                break;
            }
            case "FIND": {
                boolean option = p.readBoolean();
                int n = p.readInt();
                List<String> query = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    query.add(p.readUTF());
                }
                System.out.println(line + " option=" + option + " query=" + query);
                List<Account> found = new ArrayList<>();
                for (Account a : accounts.values()) {
                    for (String q : query) {
                        if (!q.isEmpty() && (a.uin.equals(q) || a.nick.toLowerCase().contains(q.toLowerCase()))) {
                            found.add(a);
                            break;
                        }
                    }
                }
                reply = new Packet("FOUND", id);
                reply.out.writeInt(found.size());
                StringBuilder list = new StringBuilder();
                for (Account a : found) {
                    reply.out.writeUTF(a.uin);
                    reply.out.writeUTF(a.nick);
                    list.append(' ').append(a.uin);
                }
                System.out.println("  found " + found.size() + ":" + list);
                break;
            }
            case "PRIV": {
                int row = p.readInt();
                int value = p.readInt();
                System.out.println(line + " row=" + row + " value=" + value);
                Entry e = entry(own, target);
                if (e == null || (row != 2 && row != 3 && row != 14)) {
                    error = type + " " + target + " " + row;
                    break;
                }
                if (row == 2) {
                    e.visible = value;
                } else if (row == 3) {
                    e.invisible = value;
                } else {
                    e.ignore = value;
                }
                save();
                break;
            }
            case "DEL": {
                System.out.println(line);
                Entry e = entry(own, target);
                if (e == null) {
                    error = type + " " + target;
                    break;
                }
                own.roster.remove(e);
                System.out.println("  removed " + target + " from the roster of " + uin);
                save();
                break;
            }
            case "REN": {
                String name = p.readUTF();
                System.out.println(line + " name=" + quote(name));
                Entry e = entry(own, target);
                if (e == null) {
                    error = type + " " + target;
                    break;
                }
                e.name = name;
                save();
                break;
            }
            case "MREQ":
                System.out.println(line + " type=" + p.readInt() + " flag=" + p.readBoolean() + " text=" + quote(p.readUTF()));
                break;
            case "READ":
                System.out.println(line + " n=" + p.readInt());
                break;
            case "ACT":
                System.out.println(line + " kind=" + p.readInt());
                break;
            case "SEND":
                System.out.println(line + " n=" + p.readInt());
                break;
            case "STAT":
                System.out.println(line + " flag=" + p.readBoolean());
                break;
            case "CHAT":
                System.out.println(line);
                break;
            default:
                System.out.println(line + " (unknown request)");
                error = type;
        }
        if (error != null) {
            reply = new Packet("ERR", id);
            reply.out.writeUTF(error);
            System.out.println("  -> ERR " + error);
        } else {
            System.out.println("  -> " + new DataInputStream(new ByteArrayInputStream(reply.bytes.toByteArray())).readUTF());
        }
        reply.sendTo(out);
    }

    static Entry entry(Account a, String uin) {
        for (Entry e : a.roster) {
            if (e.uin.equals(uin)) {
                return e;
            }
        }
        return null;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\"", "\\\"") + "\"";
    }
}
