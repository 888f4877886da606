package com.syvolor.paysdk.support.patch;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Builds the new core package from the old one and a binary diff in the bsdiff 4 layout: header
 * "BSDIFF40", the control, diff and extra block lengths and the new size (8-byte sign-magnitude
 * little-endian each), then the three blocks, each gzip-compressed. Writes the new file to out and
 * closes it.
 */
public final class PatchUtil {
    private PatchUtil() {
    }

    public static void applyPatch(File oldFile, OutputStream out, File patchFile) throws IOException {
        DataInputStream ctrl = null;
        DataInputStream diff = null;
        DataInputStream extra = null;
        try {
            byte[] old = readAll(new FileInputStream(oldFile));
            byte[] patch = readAll(new FileInputStream(patchFile));
            if (patch.length < 32 || !new String(patch, 0, 8, "US-ASCII").equals("BSDIFF40")) {
                throw new IOException("not a BSDIFF40 patch");
            }
            long ctrlLen = offtin(patch, 8);
            long diffLen = offtin(patch, 16);
            int newSize = (int) offtin(patch, 24);
            if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || 32 + ctrlLen + diffLen > patch.length) {
                throw new IOException("corrupt patch");
            }
            ctrl = block(patch, 32, (int) ctrlLen);
            diff = block(patch, 32 + (int) ctrlLen, (int) diffLen);
            extra = block(patch, 32 + (int) (ctrlLen + diffLen), patch.length - 32 - (int) (ctrlLen + diffLen));
            byte[] result = new byte[newSize];
            byte[] triple = new byte[24];
            int newPos = 0;
            int oldPos = 0;
            while (newPos < newSize) {
                ctrl.readFully(triple);
                int add = (int) offtin(triple, 0);
                int copy = (int) offtin(triple, 8);
                int seek = (int) offtin(triple, 16);
                if (add < 0 || copy < 0 || newPos + add + copy > newSize) {
                    throw new IOException("corrupt patch");
                }
                diff.readFully(result, newPos, add);
                for (int i = 0; i < add; i++) {
                    if (oldPos + i >= 0 && oldPos + i < old.length) {
                        result[newPos + i] += old[oldPos + i];
                    }
                }
                newPos += add;
                oldPos += add;
                extra.readFully(result, newPos, copy);
                newPos += copy;
                oldPos += seek;
            }
            out.write(result);
        } finally {
            closeQuietly(ctrl);
            closeQuietly(diff);
            closeQuietly(extra);
            out.close();
        }
    }

    private static long offtin(byte[] buf, int off) {
        long y = buf[off + 7] & 0x7F;
        for (int i = 6; i >= 0; i--) {
            y = (y << 8) | (buf[off + i] & 0xFF);
        }
        return (buf[off + 7] & 0x80) != 0 ? -y : y;
    }

    private static DataInputStream block(byte[] patch, int off, int len) throws IOException {
        return new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(patch, off, len)));
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
