// Stand-in for Minecraft's NbtIo (host program, not rebuilt): writes a CompoundTag as gzip-compressed bytes and reads it back.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    /**
     * Writes this stub's own entry layout inside gzip, not Minecraft's NBT format, so neither can
     * read files written by the other.
     */
    public static void writeCompressed(CompoundTag tag, OutputStream output) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(output))) {
            write(tag, out);
        }
    }

    /**
     * The accounter is ignored here, where Minecraft uses it to bound the size read.
     */
    public static CompoundTag readCompressed(InputStream input, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(input))) {
            return read(in);
        }
    }

    // Each entry: a type byte (1 string, 2 int, 3 boolean, 4 compound), its key, its value; 0 ends the compound.
    private static void write(CompoundTag tag, DataOutputStream out) throws IOException {
        for (String key : tag.keySet()) {
            Object value = tag.getRaw(key);
            if (value instanceof String s) {
                out.writeByte(1);
                out.writeUTF(key);
                out.writeUTF(s);
            } else if (value instanceof Integer i) {
                out.writeByte(2);
                out.writeUTF(key);
                out.writeInt(i);
            } else if (value instanceof Boolean b) {
                out.writeByte(3);
                out.writeUTF(key);
                out.writeBoolean(b);
            } else if (value instanceof CompoundTag c) {
                out.writeByte(4);
                out.writeUTF(key);
                write(c, out);
            }
        }
        out.writeByte(0);
    }

    private static CompoundTag read(DataInputStream in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (int type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            switch (type) {
                case 1 -> tag.putString(key, in.readUTF());
                case 2 -> tag.putInt(key, in.readInt());
                case 3 -> tag.putBoolean(key, in.readBoolean());
                case 4 -> tag.put(key, read(in));
                default -> throw new IOException("bad tag type " + type);
            }
        }
        return tag;
    }
}
