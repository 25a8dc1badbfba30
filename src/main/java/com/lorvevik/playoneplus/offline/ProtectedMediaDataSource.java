/*
 * Streams a chunked, AES-GCM encrypted media file to ExoPlayer as plain bytes, reading a local
 * file or a content URI through SeekReader. open() checks the header and walks every record once
 * in parseIndex to build the record offset list, then clamps the requested range. read() maps the
 * read position to a chunk index and offset and copies from loadChunk, which decrypts one record
 * and caches only the last chunk. The key is resolved on the first decrypted chunk and reused
 * until close(), which drops the key, the cached plaintext and the reader.
 */
package com.lorvevik.playoneplus.offline;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.lorvevik.playoneplus.utils.DebugLog;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Random-access reader for protected downloads. Keeps memory down by
 * decrypting one chunk at a time.
 */
public final class ProtectedMediaDataSource extends BaseDataSource {

    /**
     * Gives parseIndex and loadChunk one seek-and-read interface over two backends: a
     * RandomAccessFile for plain paths, or a FileInputStream plus its FileChannel for a content
     * descriptor, where the channel supplies size and position. Exactly one of disk or the stream
     * fields is non-null, and each method branches on disk.
     */
    public static final class SeekReader implements Closeable {
        private final RandomAccessFile disk;
        private final ParcelFileDescriptor descriptor;
        private final FileInputStream input;
        private final DataInputStream data;
        private final FileChannel channel;

        public SeekReader(File file) throws IOException {
            this.disk = new RandomAccessFile(file, "r");
            this.descriptor = null;
            this.input = null;
            this.data = null;
            this.channel = null;
        }
        public SeekReader(ParcelFileDescriptor descriptor) throws IOException {
            if (descriptor == null) throw new IOException("Arquivo do HD indisponível");
            this.disk = null;
            this.descriptor = descriptor;
            // Reads through data and seeks through channel share the stream's file position, so
            // seek() moves where the next readInt or readFully starts.
            this.input = new FileInputStream(descriptor.getFileDescriptor());
            this.data = new DataInputStream(input);
            this.channel = input.getChannel();
            try {
                // Rejects descriptors under 22 bytes, the size of the header parseIndex reads (6
                // magic, 4 version, 4 chunk size, 8 length), before the caller gets the reader.
                if (channel.size() < 22) throw new IOException("O HD não suporta leitura aleatória deste arquivo");
            } catch (IOException exception) {
                // On rejection both the stream and the descriptor are closed, the descriptor even
                // if closing the stream throws, so a failed constructor leaves neither open.
                try { input.close(); } finally { descriptor.close(); }
                throw exception;
            }
        }
        public long length() throws IOException { return disk != null ? disk.length() : channel.size(); }
        public void readFully(byte[] target) throws IOException {
            if (disk != null) { disk.readFully(target); return; }
            data.readFully(target);
        }
        public int readInt() throws IOException {
            return disk != null ? disk.readInt() : data.readInt();
        }
        public long readLong() throws IOException {
            return disk != null ? disk.readLong() : data.readLong();
        }
        public long getFilePointer() throws IOException {
            return disk != null ? disk.getFilePointer() : channel.position();
        }
        public void seek(long position) throws IOException {
            if (disk != null) disk.seek(position);
            else channel.position(position);
        }
        @Override public void close() throws IOException {
            if (disk != null) { disk.close(); return; }
            // The descriptor is closed in finally, so it is released even if closing the stream
            // fails.
            try { input.close(); } finally { descriptor.close(); }
        }
    }

    private static final String TAG = "PlayOneOffline";
    private static final byte[] MAGIC = new byte[]{'P','1','M','E','D','1'};

    private final Context context;
    private final File file;
    private final String mediaPath;
    /**
     * File offset where each record starts, in chunk order; entry i holds the bytes for plain
     * positions from i*chunkSize onward.
     */
    private final List<Long> recordOffsets = new ArrayList<>();
    private final List<Integer> plainLengths = new ArrayList<>();
    private SeekReader raf;
    private Uri uri;
    private SecretKeySpec resolvedKey;
    private int chunkSize;
    private long originalLength;
    private long readPosition;
    private long bytesRemaining;
    /**
     * Index of the chunk whose plaintext is in cachedPlain, or -1 when nothing is cached.
     */
    private int cachedChunk = -1;
    private byte[] cachedPlain;
    /**
     * Format version from the header, 1 or 2, which picks the key source and whether a fallback
     * key is tried.
     */
    private int mediaVersion;

    public ProtectedMediaDataSource(Context context, File file) {
        super(false);
        this.context = context.getApplicationContext();
        this.file = file;
        this.mediaPath = file.getAbsolutePath();
    }

    public ProtectedMediaDataSource(Context context, String mediaPath) {
        super(false);
        this.context = context.getApplicationContext();
        this.mediaPath = mediaPath;
        // Null when mediaPath is a URI; open() and loadChunk use the same isUri test, so the file
        // is not read in that case.
        this.file = PortableUsbStore.isUri(mediaPath) ? null : new File(mediaPath);
    }

    @Override
    public Uri getUri() { return uri; }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        transferInitializing(dataSpec);
        uri = dataSpec.uri;
        // A new reader is created on every open; close() releases it.
        raf = PortableUsbStore.isUri(mediaPath)
                ? new SeekReader(context.getContentResolver().openFileDescriptor(Uri.parse(mediaPath), "r"))
                : new SeekReader(file);
        try {
            // If the header or index is bad, the reader is closed and cleared before rethrowing,
            // so a failed open leaves no handle.
            parseIndex();
        } catch (IOException exception) {
            raf.close();
            raf = null;
            throw exception;
        }
        // Resets per-open state so a key or chunk from an earlier open is not reused against this
        // file's index.
        resolvedKey = null; cachedChunk = -1; cachedPlain = null;
        readPosition = Math.max(0L, dataSpec.position);
        // A start exactly at originalLength is allowed and yields zero bytes; anything beyond it
        // throws.
        if (readPosition > originalLength) throw new EOFException();
        bytesRemaining = dataSpec.length == C.LENGTH_UNSET
                ? originalLength - readPosition
                : dataSpec.length;
        // Clamps to the bytes left: with originalLength 2500, position 2000 and length 1000,
        // bytesRemaining becomes 500.
        bytesRemaining = Math.min(bytesRemaining, originalLength - readPosition);
        transferStarted(dataSpec);
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (bytesRemaining == 0L) return C.RESULT_END_OF_INPUT;
        int requested = (int) Math.min((long) length, bytesRemaining);
        int copied = 0;
        try {
            while (copied < requested) {
                // Maps the absolute plain position to a chunk: with chunkSize 1000, position 2500
                // is chunk 2 at offset 500.
                int chunkIndex = (int) (readPosition / chunkSize);
                int chunkOffset = (int) (readPosition % chunkSize);
                byte[] plain = loadChunk(chunkIndex);
                int count = Math.min(requested - copied, plain.length - chunkOffset);
                // Stops when the chunk has nothing past chunkOffset, so a short chunk cannot loop
                // forever.
                if (count <= 0) break;
                System.arraycopy(plain, chunkOffset, buffer, offset + copied, count);
                copied += count;
                readPosition += count;
                bytesRemaining -= count;
            }
        } catch (Exception exception) {
            // Decryption and key errors reach the player as an IOException with the cause
            // attached.
            throw new IOException("Falha ao ler mídia protegida", exception);
        }
        if (copied > 0) bytesTransferred(copied);
        // Returns END_OF_INPUT instead of 0 when no byte could be copied.
        return copied == 0 ? C.RESULT_END_OF_INPUT : copied;
    }

    @Override
    public void close() throws IOException {
        uri = null;
        cachedChunk = -1; cachedPlain = null; resolvedKey = null;
        if (raf != null) {
            // raf is cleared in finally, so a second close() skips the reader even if this close
            // threw.
            try { raf.close(); } finally { raf = null; }
        }
        transferEnded();
    }

    private byte[] loadChunk(int index) throws Exception {
        // Sequential reads within one chunk hit this cache; moving to another chunk rereads and
        // decrypts its record.
        if (index == cachedChunk && cachedPlain != null) return cachedPlain;
        if (index < 0 || index >= recordOffsets.size()) throw new EOFException();
        // Record layout: plain length, IV length, IV, ciphertext length, ciphertext, with lengths
        // as big-endian ints already checked by parseIndex.
        raf.seek(recordOffsets.get(index));
        int plainLength = raf.readInt();
        int ivLength = raf.readInt();
        byte[] iv = new byte[ivLength]; raf.readFully(iv);
        int encryptedLength = raf.readInt();
        byte[] encrypted = new byte[encryptedLength]; raf.readFully(encrypted);
        byte[] plain;
        // After one chunk has decrypted, every later chunk uses that key without trying others.
        if (resolvedKey != null) {
            plain = decryptChunk(resolvedKey, iv, encrypted);
        } else {
            try {
                // URI media takes its key from PortableUsbStore and path media from
                // ProtectedMediaCodec, both selected by mediaVersion.
                byte[] keyBytes = PortableUsbStore.isUri(mediaPath)
                        ? PortableUsbStore.keyForUri(context, Uri.parse(mediaPath), mediaVersion)
                        : ProtectedMediaCodec.keyForMediaVersion(context, file, mediaVersion);
                SecretKeySpec derived = new SecretKeySpec(keyBytes, "AES");
                plain = decryptChunk(derived, iv, encrypted);
                // The key is kept only after GCM authentication succeeded, so a key that fails is
                // not cached.
                resolvedKey = derived;
            } catch (Exception firstError) {
                // Version 2 media has no fallback: a failed portable key ends the read.
                if (mediaVersion == 2) throw new IOException(
                        "Chave portátil v2 ausente ou inválida. Preserve o pendrive, .playone_key_v2 e .bak.", firstError);
                // Version 1 media retries with the local master key; a null master key means no
                // fallback exists.
                byte[] fallback = ProtectedMediaCodec.existingMasterKey(context);
                if (fallback == null) {
                    throw new IOException(
                            "Não foi possível abrir a chave deste download. Preserve a pasta PlayOnePlusOffline e use o APK original.",
                            firstError);
                }
                SecretKeySpec candidate = new SecretKeySpec(fallback, "AES");
                try {
                    plain = decryptChunk(candidate, iv, encrypted);
                    resolvedKey = candidate;
                    DebugLog.w(TAG, "Mídia antiga autenticada com chave local; chave USB mantida sem alterações.");
                } catch (Exception secondError) {
                    IOException failure = new IOException(
                            "Chave de mídia incompatível ou arquivo danificado. Preserve os dados e confira a assinatura do APK.",
                            firstError);
                    // The first error stays the cause and the fallback failure is attached as
                    // suppressed, so both reasons reach the log.
                    failure.addSuppressed(secondError);
                    throw failure;
                }
            }
        }
        // Cross-checks the decrypted size against the record's stated plain length.
        if (plain.length != plainLength) throw new IOException("Bloco offline inválido");
        cachedChunk = index;
        cachedPlain = plain;
        return plain;
    }

    /**
     * With a 128-bit tag, doFinal strips 16 bytes and throws if the tag does not match the key, IV
     * and data; a new Cipher is made for each chunk.
     */
    private static byte[] decryptChunk(SecretKeySpec key, byte[] iv, byte[] encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key,
                new GCMParameterSpec(128, iv));
        return cipher.doFinal(encrypted);
    }

    /**
     * Walks the whole file once without decrypting, checking each record's framing and recording
     * its offset, so read() can seek directly to any chunk.
     */
    private void parseIndex() throws IOException {
        byte[] magic = new byte[MAGIC.length];
        raf.readFully(magic);
        for (int i = 0; i < MAGIC.length; i++) {
            if (magic[i] != MAGIC[i]) throw new IOException("Arquivo PlayOne+ inválido");
        }
        int version = raf.readInt();
        if (version != 1 && version != 2) throw new IOException("Versão offline não suportada");
        mediaVersion = version;
        chunkSize = raf.readInt();
        originalLength = raf.readLong();
        // Chunk size must be between 1 and 4194304 bytes, which bounds each decrypt buffer.
        if (chunkSize <= 0 || chunkSize > 4194304 || originalLength < 0)
            throw new IOException("Cabeçalho de mídia offline inválido");
        recordOffsets.clear(); plainLengths.clear();
        long total = 0L;
        // Ceiling of originalLength over chunkSize: 2500 bytes at 1000 per chunk needs 3 chunks,
        // and an empty file needs 0.
        long expectedChunks = originalLength == 0L ? 0L : ((originalLength - 1L) / chunkSize) + 1L;
        while (raf.getFilePointer() < raf.length()) {
            if (recordOffsets.size() >= expectedChunks)
                throw new IOException("Arquivo offline tem blocos excedentes");
            long offset = raf.getFilePointer();
            // A record must have at least 12 bytes left before its two length ints are read.
            if (raf.length() - offset < 12) throw new IOException("Arquivo offline incompleto");
            int plainLength = raf.readInt();
            int ivLength = raf.readInt();
            // Every chunk holds 1 to chunkSize plain bytes and a 12-byte IV.
            if (plainLength <= 0 || plainLength > chunkSize || ivLength != 12)
                throw new IOException("Índice offline inválido");
            total += plainLength;
            // The running total catches an index that claims more plain bytes than the header
            // length.
            if (total > originalLength) throw new IOException("Índice offline inválido");
            // Skips the IV by seeking; the IV itself is only read in loadChunk.
            long afterIv = raf.getFilePointer() + ivLength;
            if (afterIv + 4L > raf.length()) throw new IOException("Bloco offline incompleto");
            raf.seek(afterIv);
            int encryptedLength = raf.readInt();
            long afterCipher = raf.getFilePointer() + encryptedLength;
            // Ciphertext carries the 16-byte GCM tag after the plain data.
            if (encryptedLength != plainLength + 16
                    || afterCipher > raf.length())
                throw new IOException("Dados offline incompletos");
            raf.seek(afterCipher);
            recordOffsets.add(offset); plainLengths.add(plainLength);
            // Only the final chunk may be shorter than chunkSize: a short chunk must bring the
            // total exactly to originalLength, and any further record then fails the chunk-count
            // check.
            if (plainLength < chunkSize && total != originalLength)
                throw new IOException("Arquivo offline truncado");
        }
        // Catches a file that ends early: both the byte total and the chunk count must match the
        // header.
        if (total != originalLength || recordOffsets.size() != expectedChunks)
            throw new IOException("Download offline incompleto");
    }
}
