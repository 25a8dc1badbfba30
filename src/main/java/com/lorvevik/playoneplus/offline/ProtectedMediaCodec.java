/*
 * Encrypts media files chunk by chunk with AES-GCM into a headered container, and manages the
 * 32-byte keys those containers need. Version 1 containers are written under the app's internal
 * offline root. Their key is a master key stored base64 in private SharedPreferences, optionally
 * mirrored into a key file that is wrapped with a key derived from the app's signing certificate.
 * Version 2 containers go to a writable root listed by OfflineStorageManager and use a random key
 * kept in a v2 key file plus backup at that root. protect picks the format from the target's root,
 * keyForMediaVersion picks the reading key from the header version, and key creation refuses to
 * replace existing or damaged key files.
 */
package com.lorvevik.playoneplus.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ProtectedMediaCodec {
    /**
     * Six-byte signature that opens every container written by protect and
     * protectOriginalInternal, followed by an int version (1 or 2), the int chunk size and the
     * long plaintext length; containsV2Media compares against it too.
     */
    private static final byte[] MAGIC = new byte[]{'P', '1', 'M', 'E', 'D', '1'};
    /**
     * Plaintext bytes per GCM segment, 1 MiB; a 2.5 MiB source yields segments of 1048576, 1048576
     * and 524288 bytes, each ciphertext 16 bytes longer for the tag.
     */
    private static final int CHUNK = 1024 * 1024;
    private static final String PREFS = "playone_offline_crypto";
    /**
     * SharedPreferences entry holding the base64 (NO_WRAP) master key used by version 1 media.
     */
    private static final String KEY_MASTER = "media_master_key_v1";
    /**
     * Version 1 key file name placed in an offline root; its content is the master key wrapped by
     * portableWrappingKey.
     */
    static final String PORTABLE_KEY_FILE = ".playone_key_v1";
    
    private static final byte[] PORTABLE_KEY_MAGIC_V2 = new byte[]{'P','1','K','E','Y','2'};
    /**
     * Version 2 key file name; portableKeyV2 also uses it with ".bak" and ".creating" suffixes.
     */
    static final String PORTABLE_KEY_FILE_V2 = ".playone_key_v2";
    // Product wrapping secret (32 bytes); supply the real value.
    private static final byte[] PRODUCT_WRAP_SECRET = new byte[32];

    private static final byte[] PORTABLE_KEY_MAGIC = new byte[]{'P','1','K','E','Y','1'};
    /**
     * Mixed into the SHA-256 that derives the version 1 wrapping key, ahead of the signing
     * certificate bytes.
     */
    private static final byte[] PORTABLE_WRAP_SALT = "PlayOnePlus::PortableOffline::2026::v1".getBytes();

    private ProtectedMediaCodec() {}

    /**
     * Returns the encoded first signing certificate. On API 28+ it prefers signingInfo (the APK
     * signers when several sign, otherwise the certificate history), falls back to the
     * GET_SIGNATURES list, and returns null when neither yields an entry.
     */
    private static byte[] appSignatureBytes(Context c) throws Exception {
        android.content.pm.PackageManager pm = c.getPackageManager();
        String pkg = c.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            android.content.pm.PackageInfo pi = pm.getPackageInfo(pkg, android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES);
            if (pi.signingInfo != null) {
                android.content.pm.Signature[] sigs = pi.signingInfo.hasMultipleSigners()
                    ? pi.signingInfo.getApkContentsSigners()
                    : pi.signingInfo.getSigningCertificateHistory();
                if (sigs != null && sigs.length > 0) return sigs[0].toByteArray();
            }
        }
        android.content.pm.Signature[] sigs = pm.getPackageInfo(pkg, android.content.pm.PackageManager.GET_SIGNATURES).signatures;
        if (sigs != null && sigs.length > 0) return sigs[0].toByteArray();
        return null;
    }

    /**
     * Only files ending in ".p1media" directly inside the Recordings and Downloads subfolders are
     * checked; a file counts when it starts with MAGIC followed by version 2, and unreadable or
     * short files are skipped.
     */
    private static boolean containsV2Media(File usb) {
        String[] folders=new String[]{"Recordings","Downloads"};
        for(String folder:folders){
            File[] children=new File(usb,folder).listFiles();
            if(children==null)continue;
            for(File file:children){
                if(!file.isFile()||!file.getName().endsWith(".p1media"))continue;
                try(DataInputStream input=new DataInputStream(new FileInputStream(file))){
                    byte[]magic=new byte[MAGIC.length];input.readFully(magic);
                    if(Arrays.equals(magic,MAGIC)&&input.readInt()==2)return true;
                }catch(Exception ignored){}
            }
        }
        return false;
    }

    private static void copyFile(File source,File target)throws Exception{
        try(BufferedInputStream input=new BufferedInputStream(new FileInputStream(source));
            BufferedOutputStream output=new BufferedOutputStream(new FileOutputStream(target))){
            byte[]buffer=new byte[65536];int read;
            while((read=input.read(buffer))!=-1)output.write(buffer,0,read);
            output.flush();
        }
    }

    /**
     * Mirrors the already stored master key into a version 1 key file at root and returns true
     * only when that file ends up non-empty; it never generates a key and turns any error into
     * false.
     */
    public static synchronized boolean ensurePortableKeyForOwnedRoot(Context context, File root) {
        if (context == null || root == null) return false;
        try {
            File key = new File(root, PORTABLE_KEY_FILE);
            if (key.exists() && key.length() > 0L) return true;

            byte[] existing = existingMasterKey(context);
            if (existing == null) {
                // Não gera uma chave nova aqui.
                return false;
            }

            writePortableKey(context, root, existing, false);
            return key.exists() && key.length() > 0L;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Yields null when the preference is missing, empty, not valid base64 or not exactly 32 bytes,
     * so callers can detect "no key" without creating one.
     */
    public static byte[] existingMasterKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_MASTER, null);
        if (stored == null || stored.isEmpty()) {
            return null;
        }
        try {
            byte[] key = Base64.decode(stored, Base64.NO_WRAP);
            return key.length == 32 ? key : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Starts at the file itself if it is a directory, otherwise at its parent, and walks up to the
     * first ancestor carrying the fixed offline root name; for <root>/Downloads/a.p1media it
     * returns <root>, and it returns null when no ancestor matches.
     */
    public static File findOfflineRoot(File file) {
        File current = file == null ? null : (file.isDirectory() ? file : file.getParentFile());
        while (current != null) {
            if ("PlayOnePlusOffline".equals(current.getName())) return current;
            current = current.getParentFile();
        }
        return null;
    }

    public static boolean hasPortableKey(File offlineRoot) {
        return offlineRoot != null
            && new File(offlineRoot, PORTABLE_KEY_FILE).exists()
            && new File(offlineRoot, PORTABLE_KEY_FILE).length() > 0L;
    }

    /**
     * Resolves a version 1 key in order: an existing version 1 key file at the offline root is
     * unwrapped. On a removable root the stored master key is read, or with create the master key
     * is obtained (generated if absent) and mirrored there without overwriting. Anywhere else the
     * master key is created or only read, according to create.
     */
    public static byte[] keyForFile(Context context, File mediaFile, boolean create) throws Exception {
        File offlineRoot = findOfflineRoot(mediaFile);
        File rootKey = offlineRoot == null ? null : new File(offlineRoot, PORTABLE_KEY_FILE);
        if (rootKey != null && rootKey.exists() && rootKey.length() > 0L) {
            return readPortableKey(context, rootKey);
        }
        if (offlineRoot != null && isRemovableOfflineRoot(context, offlineRoot)) {
            if (!create) return localKeyRead(context);
            byte[] removableKey = masterKey(context);
            writePortableKey(context, offlineRoot, removableKey, false);
            return removableKey;
        }
        return create ? masterKey(context) : localKeyRead(context);
    }

    /**
     * Version 1 goes through keyForFile without creating anything, version 2 needs an enclosing
     * offline root whose v2 key file or backup is read, and any other header version is rejected
     * with IOException.
     */
    public static synchronized byte[] keyForMediaVersion(
        Context context,
        File file,
        int version
    ) throws Exception {

        if (version == 1) {
            return keyForFile(context, file, false);
        }

        if (version != 2) {
            throw new IOException(
                "Versão de mídia não suportada: " + version
            );
        }

        File root = findOfflineRoot(file);

        if (root == null) {
            throw new IOException(
                "Pasta PlayOnePlusOffline não encontrada"
            );
        }

        return portableKeyV2(
            root,
            false
        );
    }

    /**
     * Throws instead of generating, so reading old media after the preferences were cleared fails
     * loudly rather than pairing the files with a fresh key that cannot decrypt them.
     */
    private static byte[] localKeyRead(Context context) throws IOException {
        byte[] existing = existingMasterKey(context);
        if (existing == null) {
            throw new IOException("Chave antiga ausente após reinstalação; não substitua as chaves do armazenamento");
        }
        return existing;
    }

    /**
     * Unlike existingMasterKey, this generates a random 32-byte key when none is stored and
     * commits it synchronously before returning; a stored value is decoded without a length check.
     */
    public static synchronized byte[] masterKey(Context context) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_MASTER, null);
        if (stored != null && !stored.isEmpty()) {
            return Base64.decode(stored, Base64.NO_WRAP);
        }
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        prefs.edit().putString(KEY_MASTER, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
        return key;
    }

    /**
     * Returns the primary key file's key, else the backup's; if either file exists but neither
     * reads, the first failure is rethrown so a damaged key is never replaced by a new one.
     */
    private static synchronized byte[] portableKeyV2(File root,boolean create)throws Exception{
        File key=new File(root,PORTABLE_KEY_FILE_V2);
        File backup=new File(root,PORTABLE_KEY_FILE_V2+".bak");
        Exception first=null;
        if(key.exists()){
            try{return readV2(key);}catch(Exception e){first=e;}
        }
        if(backup.exists()){
            try{return readV2(backup);}catch(Exception e){if(first==null)first=e;}
        }
        if(first!=null)throw new IOException("Chave do pendrive inválida; não apagar ou substituir .playone_key_v2",first);
        // Creation goes ahead only when create is set, neither key file exists, and no version 2
        // media is present, since a new key could not decrypt those files.
        if(!create)throw new IOException("Chave .playone_key_v2 ausente. Preserve os arquivos.");
        if(containsV2Media(root))throw new IOException("Mídias v2 encontradas sem chave. Não é seguro gerar outra chave.");
        // The resulting key file is 78 bytes: 6 magic, int 2, int 12, a 12-byte nonce, int 48,
        // then 48 bytes holding the 32-byte key plus the 16-byte GCM tag, which readV2 checks
        // exactly.
        byte[]raw=new byte[32];new SecureRandom().nextBytes(raw);
        byte[]iv=new byte[12];new SecureRandom().nextBytes(iv);
        Cipher cipher=Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE,new SecretKeySpec(wrapKeyV2(),"AES"),new GCMParameterSpec(128,iv));
        byte[]wrapped=cipher.doFinal(raw);
        File tmp=new File(root,PORTABLE_KEY_FILE_V2+".creating");
        // A leftover ".creating" file means an earlier creation was interrupted, so it is kept and
        // creation stops.
        if(tmp.exists())throw new IOException("Chave temporária existente: preserve a mídia");
        try(DataOutputStream out=new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))){
            out.write(PORTABLE_KEY_MAGIC_V2);out.writeInt(2);out.writeInt(iv.length);out.write(iv);out.writeInt(wrapped.length);out.write(wrapped);out.flush();
        }
        // Writing under a temporary name and renaming publishes the key only once it is complete;
        // the backup copy is best effort and only made when absent.
        if(!tmp.renameTo(key))throw new IOException("Falha ao publicar chave. Arquivo temporário preservado");
        if(!backup.exists())try{copyFile(key,backup);}catch(Exception ignored){}
        return raw;
    }

    /**
     * SHA-256 over the salt and the signing certificate gives a 32-byte AES-256 key, so version 1
     * key files unwrap only in an app signed with the same certificate.
     */
    private static byte[] portableWrappingKey(Context context) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(PORTABLE_WRAP_SALT);
        byte[] sig = appSignatureBytes(context);
        if (sig == null || sig.length == 0) throw new IllegalStateException("Assinatura do aplicativo indisponível");
        digest.update(sig);
        return digest.digest();
    }

    /**
     * Requires root to be a writable location listed by OfflineStorageManager, then loads or
     * creates its version 2 key and confirms a 32-byte key with the key file or its backup present
     * on disk.
     */
    public static synchronized void preparePortableVolume(Context context, File root)
    throws Exception {

    if (root == null || !isDurableRoot(context, root)) {

        throw new IOException(
            "HD não autorizado para salvar mídias permanentes."
        );
    }

    byte[] key = portableKeyV2(root, true);

    File probe = new File(root, PORTABLE_KEY_FILE_V2);

    File backup = new File(root, PORTABLE_KEY_FILE_V2 + ".bak");

    if (key.length != 32 || (!probe.isFile() && !backup.isFile())) {

        throw new IOException(
            "Falha ao localizar chave portátil no HD."
        );
    }
}

    public static File protect(Context context, File source, File target) throws Exception {
        if (source == null || !source.exists()) throw new IllegalArgumentException("Arquivo de origem ausente");
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) throw new IllegalStateException("Não foi possível preparar o armazenamento");

        File root = findOfflineRoot(target);
        File internalRoot = new File(context.getFilesDir(), "PlayOnePlusOffline");
        // Canonical paths are compared so that links or relative segments cannot hide that the
        // target lies in internal storage.
        if (root != null && root.getCanonicalPath().equals(internalRoot.getCanonicalPath())) {
            return protectOriginalInternal(context, source, target);
        }
        if (root == null || !isDurableRoot(context, root)) {
            throw new IOException("Escolha armazenamento permanente e conceda acesso aos arquivos.");
        }
        SecretKeySpec keySpec = new SecretKeySpec(portableKeyV2(root, true), "AES");
        // An existing target or temp file stops the write, so neither a finished download nor an
        // earlier pending temp is overwritten.
        if (target.exists()) throw new IOException("O destino já existe; arquivo original preservado");
        File temp = new File(target.getAbsolutePath() + ".encrypting");
        if (temp.exists()) throw new IOException("Finalização anterior pendente; não sobrescrever");
        SecureRandom random = new SecureRandom();
        try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(source));
             DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)))) {
            output.write(MAGIC);
            output.writeInt(2);
            output.writeInt(CHUNK);
            // The source length is stored up front; an empty source produces only this 22-byte
            // header and no segments.
            output.writeLong(source.length());
            byte[] chunk = new byte[CHUNK];
            int read;
            while ((read = readChunk(input, chunk)) > 0) {
                // Each segment gets a fresh random 12-byte nonce, as GCM must not reuse one under
                // the same key. A record is plain length, nonce length, nonce, ciphertext length
                // and ciphertext, which is 40 bytes of overhead per segment.
                byte[] iv = new byte[12];
                random.nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, new GCMParameterSpec(128, iv));
                byte[] encrypted = cipher.doFinal(chunk, 0, read);
                output.writeInt(read);
                output.writeInt(iv.length);
                output.write(iv);
                output.writeInt(encrypted.length);
                output.write(encrypted);
            }
            output.flush();
        } catch (Exception e) {
            // Only the temp file is removed on failure; the source stays untouched.
            temp.delete();
            throw e;
        }
        // If the rename fails the temp file stays in place, so the next call for this target stops
        // at the pending-temp check.
        if (!temp.renameTo(target)) {
            throw new IOException("Não foi possível publicar o download. Arquivo temporário preservado: "
                + temp.getName());
        }
        return target;
    }

    /**
     * Uses the same layout as protect but writes version 1, takes its key from keyForFile with
     * creation allowed, and writes straight to target, which is deleted if encryption fails.
     */
    private static File protectOriginalInternal(Context context, File source, File target) throws Exception {
        if (source == null || !source.exists()) throw new IllegalArgumentException("Arquivo de origem ausente");
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) throw new IllegalStateException("Não foi possível preparar o armazenamento");
        SecretKeySpec keySpec = new SecretKeySpec(keyForFile(context, target, true), "AES");
        SecureRandom random = new SecureRandom();
        try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(source));
             DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(target)))) {
            output.write(MAGIC);
            output.writeInt(1);
            output.writeInt(CHUNK);
            output.writeLong(source.length());
            byte[] chunk = new byte[CHUNK];
            int read;
            while ((read = readChunk(input, chunk)) > 0) {
                byte[] iv = new byte[12];
                random.nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, new GCMParameterSpec(128, iv));
                byte[] encrypted = cipher.doFinal(chunk, 0, read);
                output.writeInt(read);
                output.writeInt(iv.length);
                output.write(iv);
                output.writeInt(encrypted.length);
                output.write(encrypted);
            }
            output.flush();
        } catch (Exception e) {
            target.delete();
            throw e;
        }
        return target;
    }

    /**
     * Keeps reading until the buffer is full or the stream ends, so every segment except the last
     * holds exactly CHUNK bytes; it returns 0 at end of stream, which ends the caller's loop.
     */
    private static int readChunk(BufferedInputStream input, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int read = input.read(buffer, total, buffer.length - total);
            if (read == -1) break;
            if (read == 0) continue;
            total += read;
        }
        return total;
    }

    /**
     * Parses the version 1 key file written by writePortableKey, bounding the nonce to 8–32 bytes
     * and the wrapped key to 1–256 before allocating. GCM tag verification fails when the wrapping
     * key, and so the signing certificate, differs.
     */
    private static byte[] readPortableKey(Context context, File keyFile) throws Exception {
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(keyFile)))) {
            byte[] magic = new byte[PORTABLE_KEY_MAGIC.length];
            input.readFully(magic);
            if (!Arrays.equals(magic, PORTABLE_KEY_MAGIC)) throw new IllegalStateException("Chave portátil PlayOne+ inválida");
            int version = input.readInt();
            if (version != 1) throw new IllegalStateException("Versão de chave portátil não suportada");
            int ivLength = input.readInt();
            if (ivLength < 8 || ivLength > 32) throw new IllegalStateException("Nonce portátil inválido");
            byte[] iv = new byte[ivLength];
            input.readFully(iv);
            int wrappedLength = input.readInt();
            if (wrappedLength <= 0 || wrappedLength > 256) throw new IllegalStateException("Chave portátil corrompida");
            byte[] wrapped = new byte[wrappedLength];
            input.readFully(wrapped);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(portableWrappingKey(context), "AES"), new GCMParameterSpec(128, iv));
            byte[] key = cipher.doFinal(wrapped);
            if (key.length != 32) throw new IllegalStateException("Tamanho de chave portátil inválido");
            return key;
        }
    }

    /**
     * Accepts only the exact 78-byte layout and rejects trailing bytes; the key is unwrapped with
     * wrapKeyV2, which needs no Context.
     */
    public static byte[] readV2(File file)throws Exception{
        try(DataInputStream in=new DataInputStream(new BufferedInputStream(new FileInputStream(file)))){
            byte[]m=new byte[PORTABLE_KEY_MAGIC_V2.length];in.readFully(m);
            if(!Arrays.equals(m,PORTABLE_KEY_MAGIC_V2)||in.readInt()!=2)throw new IOException("Formato da chave portátil v2 inválido");
            int l=in.readInt();if(l!=12)throw new IOException("Nonce da chave portátil inválido");
            byte[]iv=new byte[l];in.readFully(iv);int n=in.readInt();if(n!=48)throw new IOException("Chave portátil truncada");
            byte[]wrapped=new byte[n];in.readFully(wrapped);if(in.read()!=-1)throw new IOException("Chave portátil contém dados excedentes");
            Cipher cipher=Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE,new SecretKeySpec(wrapKeyV2(),"AES"),new GCMParameterSpec(128,iv));
            byte[]key=cipher.doFinal(wrapped);if(key.length!=32)throw new IOException("Chave portátil de tamanho inválido");return key;
        }
    }

    /**
     * Unlike portableWrappingKey, the result depends neither on the device nor on the signing
     * certificate, only on a fixed label and PRODUCT_WRAP_SECRET.
     */
    private static byte[]wrapKeyV2()throws Exception{
        MessageDigest digest=MessageDigest.getInstance("SHA-256");
        digest.update("PlayOnePlus::offline-portable::v2".getBytes("UTF-8"));
        digest.update(PRODUCT_WRAP_SECRET);
        return digest.digest();
    }

    /**
     * Writes nothing when a non-empty key file exists and overwrite is false. Otherwise it wraps
     * key with a fresh nonce into a ".tmp" file, deletes the old file and renames the temp,
     * copying and then deleting it when the rename fails.
     */
    private static void writePortableKey(Context context, File rootDir, byte[] key, boolean overwrite) throws Exception {
        if (rootDir == null || key == null || key.length != 32) throw new IllegalArgumentException("Chave portátil inválida");
        if (!rootDir.exists() && !rootDir.mkdirs()) throw new IllegalStateException("Não foi possível preparar o armazenamento portátil");
        File target = new File(rootDir, PORTABLE_KEY_FILE);
        if (!overwrite && target.exists() && target.length() > 0L) return;
        byte[] wrapping = portableWrappingKey(context);
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(wrapping, "AES"), new GCMParameterSpec(128, iv));
        byte[] wrapped = cipher.doFinal(key);
        File temp = new File(rootDir, PORTABLE_KEY_FILE + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)))) {
            out.write(PORTABLE_KEY_MAGIC);
            out.writeInt(1);
            out.writeInt(iv.length);
            out.write(iv);
            out.writeInt(wrapped.length);
            out.write(wrapped);
            out.flush();
        }
        if (target.exists() && !target.delete()) {
            temp.delete();
            throw new IllegalStateException("Não foi possível atualizar a chave portátil");
        }
        if (!temp.renameTo(target)) {
            copyFile(temp, target);
            temp.delete();
        }
    }

    /**
     * Matches the canonical root against locations that OfflineStorageManager.list flags as
     * removable; any error yields false.
     */
    private static boolean isRemovableOfflineRoot(Context context, File root) {
        if (context == null || root == null) return false;
        try {
            String canonical = root.getCanonicalPath();
            for (OfflineStorageManager.StorageLocation location : OfflineStorageManager.list(context)) {
                if (location == null || !location.removable || location.root == null) continue;
                if (canonical.equals(location.root.getCanonicalPath())) return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * True only when the canonical root equals a listed location marked writable; path resolution
     * errors propagate to the caller.
     */
    private static boolean isDurableRoot(Context context, File root) throws IOException {
        for (OfflineStorageManager.StorageLocation location : OfflineStorageManager.list(context)) {
            if (location.writable && root.getCanonicalPath().equals(location.root.getCanonicalPath())) return true;
        }
        return false;
    }
}
