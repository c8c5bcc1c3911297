package com.lorrozo;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Silent 8 kHz 8-bit mono WAV media for the player tests: 8000 samples a second. */
public final class SilentWav {
  private SilentWav() {}

  public static byte[] bytes(int samples) {
    ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
    b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
        .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
        .put("data".getBytes()).putInt(samples);
    while (b.hasRemaining()) b.put((byte) 128);
    return b.array();
  }

  /** The URI of a temporary file that holds it. */
  public static String file(int samples) throws IOException {
    File file = File.createTempFile("story", ".wav");
    file.deleteOnExit();
    Files.write(file.toPath(), bytes(samples));
    return file.toURI().toString();
  }
}
