/*
 * Collects one upload's chunks strictly in order into a byte buffer. The chunk count is fixed at
 * construction and the transfer expires 30 seconds after creation; bytes returns everything
 * appended so far.
 */
package com.renmerix.photo;

import com.renmerix.network.PrintPhotoPayload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Validates and reassembles a bounded PNG upload. */
public final class PhotoTransfer {
  private final int total;
  private int next;
  private final ByteArrayOutputStream output = new ByteArrayOutputStream();
  private final long created = System.currentTimeMillis();

  public PhotoTransfer(int total) throws IOException {
    if (total < 1 || total > PrintPhotoPayload.MAX_CHUNKS) throw new IOException("Invalid photo chunk count");
    this.total = total;
  }

  /** Appends one in-order chunk. Returns true when the PNG is complete. */
  public boolean append(int index, int total, byte[] bytes) throws IOException {
    // Every mismatch throws rather than returning false, so the caller drops the whole transfer. A
    // repeated or skipped chunk fails because index must equal next.
    if (this.expired() || total != this.total || index != this.next || bytes.length < 1
        || bytes.length > PrintPhotoPayload.CHUNK_BYTES
        || this.output.size() + bytes.length > PrintPhotoPayload.MAX_BYTES) {
      throw new IOException("Invalid photo transfer");
    }
    this.output.writeBytes(bytes);
    this.next++;
    return this.next == this.total;
  }

  public boolean expired() { return System.currentTimeMillis() - this.created > 30_000L; }

  public byte[] bytes() { return this.output.toByteArray(); }
}
