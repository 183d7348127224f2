package com.obteza.colix.utilitaire;

/** Encodes bytes (JPEG signatures and photos) as the hexBinary text the server expects. */
public class HexBinary {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public String encode(byte[] bytes) {
        if (bytes == null)
            return "";
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0F];
            out[2 * i + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
