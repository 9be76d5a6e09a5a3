// Stand-in for the Minecraft 1.8 client: joins the offline-mode server on this machine as a player, plays
// the lines typed (see README) and prints the chat, named sounds and world effects the player gets.
import java.io.*;
import java.net.Socket;
import java.util.*;

public class Client {
	static DataOutputStream out;
	static Map<UUID, Integer> ids = new HashMap<>();

	public static void main(String[] args) throws Exception {
		Socket s = new Socket("127.0.0.1", Integer.parseInt(args[1]));
		out = new DataOutputStream(s.getOutputStream());
		DataInputStream in = new DataInputStream(s.getInputStream());
		send(0, 47, "127.0.0.1", (short) s.getPort(), 2);
		send(0, args[0]);
		new Thread(Client::play).start();
		for (boolean login = true;;) {
			DataInputStream p = new DataInputStream(new ByteArrayInputStream(in.readNBytes(varInt(in))));
			int id = varInt(p);
			if (login) {
				// Login packets are skipped until Login Success, including Set Compression, unlike
				// the real client, which switches to compressed packet framing.
				login = id != 2;
				continue;
			}
			if (id == 0) send(0, varInt(p));
			// Prints the chat JSON as it arrives, without reading the position byte or rendering
			// the text, unlike the real client.
			if (id == 0x02) System.out.println("chat " + string(p));
			if (id == 0x0C) {
				int entity = varInt(p);
				ids.put(new UUID(p.readLong(), p.readLong()), entity);
			}
			if (id == 0x29) System.out.println("sound " + string(p));
			if (id == 0x28) System.out.println("effect " + p.readInt());
			if (id == 0x40) {
				System.out.println("disconnect " + string(p));
				System.exit(0);
			}
		}
	}

	static void play() {
		Scanner lines = new Scanner(System.in, "UTF-8");
		while (lines.hasNextLine()) {
			String line = lines.nextLine(), arg = line.substring(line.indexOf(' ') + 1);
			try {
				if (line.startsWith("hold ")) send(0x09, Short.valueOf(arg));
				else if (line.startsWith("hit ")) send(0x02, ids.get(UUID.nameUUIDFromBytes(("OfflinePlayer:" + arg).getBytes("UTF-8"))), 1);
				else if (line.equals("drop")) send(0x07, (byte) 4, 0L, (byte) 0);
				else send(0x01, line);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	static synchronized void send(Object... fields) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		for (Object f : fields) {
			if (f instanceof Integer) varInt(d, (Integer) f);
			if (f instanceof String) {
				byte[] t = ((String) f).getBytes("UTF-8");
				varInt(d, t.length);
				d.write(t);
			}
			if (f instanceof Short) d.writeShort((Short) f);
			if (f instanceof Long) d.writeLong((Long) f);
			if (f instanceof Byte) d.writeByte((Byte) f);
		}
		varInt(out, b.size());
		b.writeTo(out);
		out.flush();
	}

	static void varInt(DataOutput d, int v) throws IOException {
		for (; (v & ~0x7F) != 0; v >>>= 7) d.writeByte(v & 0x7F | 0x80);
		d.writeByte(v);
	}

	static int varInt(DataInput d) throws IOException {
		int v = 0;
		for (int i = 0, b = 0x80; (b & 0x80) != 0; i += 7) v |= ((b = d.readByte()) & 0x7F) << i;
		return v;
	}

	static String string(DataInputStream d) throws IOException {
		return new String(d.readNBytes(varInt(d)), "UTF-8");
	}
}
