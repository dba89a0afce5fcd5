// Stand-in for NoHttp's disk cache (com.yanzhenjie.nohttp.cache, not served): one file per cache key in a folder,
// holding a response's headers and body.
package com.yanzhenjie.nohttp.cache;

import com.yanzhenjie.nohttp.Headers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

public class DiskCacheStore {
    private final File mFolder;

    public DiskCacheStore(String folder) {
        mFolder = new File(folder);
    }

    /** Cached headers and body for the key, or null. */
    public synchronized Object[] get(String key) {
        File file = fileOf(key);
        if (!file.isFile()) return null;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            Headers headers = new Headers();
            int count = in.readInt();
            for (int i = 0; i < count; i++) headers.add(in.readUTF(), in.readUTF());
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            return new Object[]{headers, body};
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    public synchronized void replace(String key, Headers headers, byte[] body) {
        mFolder.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(fileOf(key)))) {
            int count = 0;
            for (List<String> values : headers.toMap().values()) count += values.size();
            out.writeInt(count);
            for (Map.Entry<String, List<String>> e : headers.toMap().entrySet()) {
                for (String v : e.getValue()) {
                    out.writeUTF(e.getKey());
                    out.writeUTF(v);
                }
            }
            out.writeInt(body.length);
            out.write(body);
        } catch (IOException e) {
            fileOf(key).delete();
        }
    }

    public synchronized void remove(String key) {
        fileOf(key).delete();
    }

    private File fileOf(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(mFolder, String.format("%032x", new BigInteger(1, md5)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
