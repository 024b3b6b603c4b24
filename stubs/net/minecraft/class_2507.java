// Stand-in for Minecraft's NbtIo (class_2507): reads and writes compounds in the standard binary NBT layout, gzip-compressed or plain.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class class_2507 {
    private class_2507() {
    }

    // Reads a gzip-compressed compound; plain data is accepted too.
    public static class_2487 method_10629(InputStream stream, class_2505 tracker) throws IOException {
        // The tracker is ignored, and the stream is sniffed for the gzip header. Minecraft always
        // unwraps gzip, so plain data fails there, and it counts bytes and depth through the
        // tracker.
        BufferedInputStream in = new BufferedInputStream(stream);
        in.mark(2);
        int b0 = in.read(), b1 = in.read();
        in.reset();
        InputStream source = b0 == 0x1f && b1 == 0x8b ? new GZIPInputStream(in) : in;
        return method_10627(new DataInputStream(source));
    }

    public static class_2487 method_30613(Path path, class_2505 tracker) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return method_10629(in, tracker);
        }
    }

    public static void method_10634(class_2487 nbt, OutputStream stream) throws IOException {
        // The caller's stream is finished but left open; Minecraft's version closes it when done.
        GZIPOutputStream gzip = new GZIPOutputStream(new BufferedOutputStream(stream));
        DataOutputStream out = new DataOutputStream(gzip);
        method_10628(nbt, out);
        out.flush();
        gzip.finish();
        gzip.flush();
    }

    public static void method_30614(class_2487 nbt, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            method_10634(nbt, out);
        }
    }

    public static void method_10630(class_2487 nbt, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            method_10628(nbt, out);
        }
    }

    public static class_2487 method_10633(Path path) throws IOException {
        if (!Files.exists(path)) return null;
        // Gzip data is accepted here as well; Minecraft reads this path as plain, uncompressed NBT
        // only.
        try (InputStream in = Files.newInputStream(path)) {
            return method_10629(in, class_2505.method_53898());
        }
    }

    public static void method_10628(class_2487 nbt, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        nbt.method_10713(out);
    }

    public static class_2487 method_10627(DataInput in) throws IOException {
        byte type = in.readByte();
        // A lone end byte gives an empty compound here; Minecraft throws the root-tag IOException
        // for it.
        if (type == 0) return new class_2487();
        in.readUTF();
        if (readElement(type, in, 0) instanceof class_2487 c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }

    private static class_2520 readElement(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case 1: return class_2481.method_23233(in.readByte());
            case 2: return class_2516.method_23254(in.readShort());
            case 3: return class_2497.method_23247(in.readInt());
            case 4: return class_2503.method_23251(in.readLong());
            case 5: return class_2494.method_23244(in.readFloat());
            case 6: return class_2489.method_23241(in.readDouble());
            case 7: {
                byte[] a = new byte[in.readInt()];
                in.readFully(a);
                return new class_2479(a);
            }
            case 8: return class_2519.method_23256(in.readUTF());
            case 9: {
                byte held = in.readByte();
                int n = in.readInt();
                class_2499 list = new class_2499();
                for (int i = 0; i < n; i++) list.add(readElement(held, in, depth + 1));
                list.setHeldType(n == 0 ? 0 : held);
                return list;
            }
            case 10: {
                class_2487 c = new class_2487();
                byte t;
                while ((t = in.readByte()) != 0) {
                    String key = in.readUTF();
                    c.method_10566(key, readElement(t, in, depth + 1));
                }
                return c;
            }
            case 11: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new class_2495(a);
            }
            case 12: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new class_2501(a);
            }
            default: throw new IOException("Invalid tag id: " + type);
        }
    }
}
