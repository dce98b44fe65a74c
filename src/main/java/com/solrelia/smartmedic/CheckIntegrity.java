/*
 * Checks files under the app's files directory against hashes and RSA signatures. A gate step
 * first digests one file with hashFile and compares it, ignoring case, to a decoded constant. Only
 * on a match does computeHashes fill expectedHashes from filePaths, index by index. Each hash
 * string then goes to checkFile together with the hex-encoded bytes of a paired file. checkFile
 * tries an RSA key built from decoded constants, then the key in a certificate file, and any
 * failure ends the check with false. The instance state is filePaths, set by the constructor, and
 * expectedHashes, which is null until computeHashes runs.
 */
package com.solrelia.smartmedic;

import text.StringBuilderHelper;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.Util;

import asn1.CertificateParser;
import asn1.CertificateParseException;
import asn1.RsaKeyParser;
import asn1.StringDecoder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import rsa.DerParser;
import hex.HexEncoder2;

public final class CheckIntegrity {
    /**
     * Filled by computeHashes so that entry i holds the hex digest of filePaths[i], or an empty
     * string when that file could not be hashed; null before the first computeHashes call.
     */
    public String[] expectedHashes;
    /**
     * Stored as given by the constructor, with no copy; its length decides how many signature
     * passes the static checks make.
     */
    public String[] filePaths;

    public CheckIntegrity(String[] paths) {
        filePaths = paths;
    }

    /**
     * Returns 0 when data verifies and -1 otherwise, trying two keys in turn. certData must hold
     * at least 256 bytes, because the first 256 are always copied into header. Only when it holds
     * exactly 512 bytes does its second half act as the signature for the first attempt. For
     * example, a 300-byte certData skips the embedded-key attempt and goes straight to the
     * certificate file.
     */
    public int checkFile(String data, byte[] certData, Context context) {
        int result = -1;
        String certPath = StringBuilderHelper.wrap(0, new StringBuilder()
            .insert(0, context.getFilesDir().getAbsolutePath())
            .append("").toString())
            .append(StringDecoder.decode("")).toString();

        byte[] header = new byte[256];
        byte[] sigBytes = new byte[256];
        System.arraycopy(certData, 0, header, 0, 256);
        if (certData.length == 512) {
            System.arraycopy(certData, 256, sigBytes, 0, 256);
        }

        try {
            if (certData.length == 512) {
                // Modulus and exponent are parsed as base-16 text; a malformed constant throws, is
                // caught below, and leaves result at -1 so the certificate-file attempt still
                // runs.
                BigInteger modulus = new BigInteger(StringDecoder.decode(""), 16);
                BigInteger exponent = new BigInteger(StringDecoder.decode(""), 16);
                RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
                KeyFactory keyFactory = KeyFactory.getInstance(StringDecoder.decode(""));
                RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
                Signature sig = Signature.getInstance(StringDecoder.decode(""));
                sig.initVerify(pubKey);
                // getBytes() uses the platform default charset, so the signature must cover that
                // encoding of the string.
                sig.update(data.getBytes());
                if (sig.verify(sigBytes)) {
                    result = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A match on the embedded key returns at once, and the certificate file is never opened.
        if (result == 0) {
            return result;
        }

        // Embedded key failed; verify against the key from the certificate file.
        File certFile = new File(certPath);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(certFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Returning here always yields -1, since a result of 0 would already have returned
            // above.
            return result;
        }
        DataInputStream dis = new DataInputStream(fis);
        // The whole certificate file is read into a buffer sized from its length before the stream
        // is closed, and that buffer is what the parser sees.
        byte[] caBytes = new byte[(int) certFile.length()];
        try {
            dis.readFully(caBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            CertificateParser certParser = new CertificateParser(caBytes);
            RsaKeyParser keyParser = new RsaKeyParser(certParser.publicKey);
            DerParser derParser = new DerParser();
            // The 256-byte header, not the trailing half, is passed as the value to check, and
            // DerParser's return value becomes the result directly; only CertificateParseException
            // is caught, which leaves result at -1.
            result = derParser.verify(keyParser, data.getBytes(), header);
        } catch (CertificateParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Replaces the file at path with content encoded in the platform default charset, deleting any
     * earlier file first. Returns false if the file cannot be created or opened or if the write
     * fails, and true once the bytes are written and flushed.
     */
    public static boolean writeFile(String path, String content) {
        File file = new File(path);
        file.delete();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        try {
            fos.write(content.getBytes());
            fos.flush();
        } catch (IOException e) {
            return false;
        } finally {
            Util.closeQuietly(fos);
        }
        return true;
    }

    /**
     * Returns the hex form of a digest of the file. It returns an empty string when the file is
     * missing, cannot be opened or read, or the digest algorithm is unavailable. Files up to
     * 122880 bytes, three 40960-byte buffers, are hashed in full. Larger files feed only sampled
     * chunks to the digest, so a change outside those chunks leaves the result unchanged.
     */
    public String computeHash(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fis == null) {
            return "";
        }
        try {
            byte[] buffer = new byte[40960];
            int bytesRead;
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(""));
            if (file.length() <= 122880) {
                while ((bytesRead = fis.read(buffer)) != -1) {
                    digest.update(buffer, 0, bytesRead);
                }
            } else {
                // Larger files are hashed from three sampled chunks.
                int totalInChunk = 0;
                int remaining = 40960;
                // Bytes reach the digest only when this chunk's running count hits exactly 40960,
                // and the loop then stops; reaching end of stream first leaves the chunk out of
                // the hash.
                while ((bytesRead = fis.read(buffer, 0, remaining)) != -1) {
                    totalInChunk += bytesRead;
                    if (totalInChunk == 40960) {
                        digest.update(buffer, 0, bytesRead);
                    }
                    if (totalInChunk == 40960) {
                        break;
                    }
                    remaining = -totalInChunk;
                }
                // Example: a 1000000-byte file gives 1000000 / 2 - 20480 = 479520 bytes skipped,
                // counted from where the first chunk ended.
                int skipOffset = ((int) file.length() / 2) - 20480;
                fis.skip(skipOffset);
                totalInChunk = 0;
                remaining = 40960;
                while ((bytesRead = fis.read(buffer, 0, remaining)) != -1) {
                    totalInChunk += bytesRead;
                    if (totalInChunk == 40960) {
                        digest.update(buffer, 0, bytesRead);
                    }
                    if (totalInChunk == 40960) {
                        break;
                    }
                    remaining = -totalInChunk;
                }
                // For the same 1000000-byte file, nextOffset is 479520 + 40960 = 520480, and the
                // last skip is 1000000 - 520480 - 81920 = 397600 bytes.
                int nextOffset = skipOffset + 40960;
                fis.skip((int) (file.length() - nextOffset - 81920));
                totalInChunk = 0;
                remaining = 40960;
                while ((bytesRead = fis.read(buffer, 0, remaining)) != -1) {
                    totalInChunk += bytesRead;
                    if (totalInChunk == 40960) {
                        digest.update(buffer, 0, bytesRead);
                    }
                    if (totalInChunk == 40960) {
                        break;
                    }
                    remaining = -totalInChunk;
                }
            }
            byte[] hashBytes = digest.digest();
            return HexEncoder2.toHex(hashBytes);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } finally {
            Util.closeQuietly(fis);
        }
    }

    /**
     * Rebuilds expectedHashes from scratch, one sampled digest per path in filePaths order. It
     * returns true whatever the individual results, so a missing file shows up only as an empty
     * entry.
     */
    public boolean computeHashes() {
        expectedHashes = new String[filePaths.length];
        for (int i = 0; i < filePaths.length; i++) {
            String hash = computeHash(filePaths[i]);
            expectedHashes[i] = new String(hash);
        }
        return true;
    }

    /**
     * Returns the file's bytes in an array sized from its length. It returns null when the file is
     * missing or cannot be opened, and callers treat null as failure.
     */
    public byte[] readFileBytes(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fis == null) {
            return null;
        }
        byte[] contents = new byte[(int) file.length()];
        try {
            fis.read(contents, 0, contents.length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CompressionUtil.closeQuietly(fis);
        }
        return contents;
    }

    /**
     * Unlike computeHash, this digests the whole file in memory with no sampling. It returns an
     * empty string when readFileBytes gives null or the algorithm is unavailable.
     */
    public String hashFile(String path) {
        byte[] data = readFileBytes(path);
        if (data == null) {
            return "";
        }
        byte[] hashBytes = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(""));
            digest.update(data);
            hashBytes = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (hashBytes == null) {
            return "";
        }
        return HexEncoder2.toHex(hashBytes);
    }

    /**
     * Runs the gate-and-signature sequence with a single hashed path, resourceKey, and logs
     * through VLog. Each pass reads secondaryPath and hex-encodes its bytes as checkFile's
     * signature data; the computed hash of resourceKey is the text to verify. Returns true only if
     * the gate hash matches and every pass returns 0.
     */
    public static boolean checkHashes(Context context, String resourceKey, String secondaryPath) {
        String basePath = new StringBuilder()
            .insert(0, context.getFilesDir().getAbsolutePath())
            .append("").toString();
        String filePath = StringBuilderHelper.wrap(0, basePath)
            .append(StringDecoder.decode("")).toString();
        CheckIntegrity checker = new CheckIntegrity(new String[]{resourceKey});
        String actualHash = checker.hashFile(filePath);
        String expectedHash = StringDecoder.decode("");
        if (actualHash.equalsIgnoreCase(expectedHash)) {
            VLog.log("", StringDecoder.decode(""));
            // expectedHashes is filled only after the gate passes, and the loop below relies on it
            // no longer being null.
            checker.computeHashes();
            VLog.log("", StringDecoder.decode(""));
            for (int i = 0; i < checker.expectedHashes.length; i++) {
                VLog.log("", new StringBuilder()
                    .insert(0, StringDecoder.decode(""))
                    .append(secondaryPath).toString());
                // Every pass reads the same secondaryPath; with the one-entry array built above,
                // the loop runs exactly once.
                byte[] content = checker.readFileBytes(secondaryPath);
                VLog.log("", new StringBuilder()
                    .insert(0, StringDecoder.decode(""))
                    .append(content).toString());
                // A null read means the file was missing or could not be opened, and the whole
                // check fails.
                if (content == null) {
                    return false;
                }
                byte[] encodedContent = HexEncoder2.encodeBytes(content);
                // Any result other than 0 ends the check with false before later entries are
                // tried.
                int verifyResult = checker.checkFile(checker.expectedHashes[i], encodedContent, context);
                if (verifyResult != 0) {
                    VLog.log("", new StringBuilder()
                        .insert(0, StringDecoder.decode(""))
                        .append(content).toString());
                    VLog.log("", new StringBuilder()
                        .insert(0, StringDecoder.decode(""))
                        .append(i)
                        .append(StringDecoder.decode(""))
                        .append(checker.expectedHashes[i]).toString());
                    return false;
                }
                VLog.log("", new StringBuilder()
                    .insert(0, StringDecoder.decode(""))
                    .append(content).toString());
                VLog.log("", new StringBuilder()
                    .insert(0, StringDecoder.decode(""))
                    .append(i)
                    .append(StringDecoder.decode(""))
                    .append(checker.expectedHashes[i]).toString());
            }
            return true;
        }
        // Reached only when the gate hash differs; the file is hashed a second time just to log
        // its value.
        VLog.log("", new StringBuilder()
            .insert(0, StringDecoder.decode(""))
            .append(checker.hashFile(filePath)).toString());
        return false;
    }

    /**
     * Forwards its arguments unchanged to the three-argument checkIntegrity.
     */
    public static boolean verify(Context context, String baseFilePath, boolean isDir) {
        return checkIntegrity(context, baseFilePath, isDir);
    }

    /**
     * Works like checkHashes, but its paths are decoded constants joined to the files directory,
     * some with baseFilePath. isDir picks two arrays at once: certPaths with altPaths1, or
     * altPaths2 with altPaths3. Index i of the hashed array is checked against the bytes read from
     * index i of the other. Debug output is written only when Constants.debug is set.
     */
    public static boolean checkIntegrity(Context context, String baseFilePath, boolean isDir) {
        String basePath = new StringBuilder()
            .insert(0, context.getFilesDir().getAbsolutePath())
            .append("").toString();
        String abi = StringDecoder.decode("");
        String cpuAbi = "";
        // cpuAbi stays empty unless the device's primary ABI string contains the decoded value,
        // and it is used only in the second altPaths1 entry.
        if (Build.CPU_ABI.contains(abi)) {
            cpuAbi = StringDecoder.decode("");
        }

        String[] certPaths = new String[]{
            StringBuilderHelper.wrap(0, basePath).append(StringDecoder.decode("")).toString(),
            StringBuilderHelper.wrap(0, basePath).append(StringDecoder.decode(""))
                .append(baseFilePath)
                .append(StringDecoder.decode("")).toString()
        };
        String[] altPaths1 = new String[]{
            StringBuilderHelper.wrap(0, basePath).append(StringDecoder.decode("")).toString(),
            StringBuilderHelper.wrap(0, basePath).append(StringDecoder.decode(""))
                .append(cpuAbi)
                .append(StringDecoder.decode("")).toString()
        };
        String[] altPaths2 = new String[]{
            StringBuilderHelper.wrap(0, basePath).append(StringDecoder.decode("")).toString(),
            StringBuilderHelper.wrap(0, basePath).append(StringDecoder.decode(""))
                .append(baseFilePath)
                .append(StringDecoder.decode("")).toString()
        };
        String[] altPaths3 = new String[]{
            StringBuilderHelper.wrap(0, basePath).append(StringDecoder.decode("")).toString(),
            StringBuilderHelper.wrap(0, basePath).append(StringDecoder.decode(""))
                .append(baseFilePath)
                .append(StringDecoder.decode("")).toString()
        };

        CheckIntegrity checker;
        // Only the chosen array is hashed; all four arrays are built whichever way isDir goes.
        if (isDir) {
            checker = new CheckIntegrity(certPaths);
        } else {
            checker = new CheckIntegrity(altPaths2);
        }

        String hashPath = StringBuilderHelper.wrap(0, basePath)
            .append(StringDecoder.decode("")).toString();
        // The gate file is digested whole by hashFile, while the files in filePaths go through
        // computeHash and are sampled when large.
        String actualHash = checker.hashFile(hashPath);
        String expectedHash = StringDecoder.decode("");
        if (!actualHash.equalsIgnoreCase(expectedHash)) {
            if (Constants.debug) {
                Log.d("", new StringBuilder()
                    .insert(0, StringDecoder.decode(""))
                    .append(checker.hashFile(hashPath)).toString());
            }
            return false;
        }

        if (Constants.debug) {
            Log.d("", StringDecoder.decode(""));
        }

        checker.computeHashes();
        if (Constants.debug) {
            Log.d("", StringDecoder.decode(""));
        }

        // With two paths per array this makes two passes, and both must return 0 for the method to
        // return true.
        for (int i = 0; i < checker.expectedHashes.length; i++) {
            if (Constants.debug) {
                Log.d("", new StringBuilder()
                    .insert(0, StringDecoder.decode("")).append(isDir ? altPaths1[i] : altPaths3[i])
                    .toString());
            }
            // The paired file comes from the same isDir choice and index as the hash, so the two
            // chosen arrays must stay the same length.
            byte[] content = checker.readFileBytes(isDir ? altPaths1[i] : altPaths3[i]);
            if (Constants.debug) {
                Log.d("", new StringBuilder()
                    .insert(0, StringDecoder.decode(""))
                    .append(content).toString());
            }
            if (content == null) {
                return false;
            }
            byte[] encodedContent = HexEncoder2.encodeBytes(content);
            int verifyResult = checker.checkFile(checker.expectedHashes[i], encodedContent, context);
            if (verifyResult != 0) {
                if (Constants.debug) {
                    Log.d("", new StringBuilder()
                        .insert(0, StringDecoder.decode("")).append(content)
                        .toString());
                    Log.d("", new StringBuilder()
                        .insert(0, StringDecoder.decode("")).append(i)
                        .append(StringDecoder.decode("")).append(checker.expectedHashes[i])
                        .toString());
                }
                return false;
            }

            if (Constants.debug) {
                Log.d("", new StringBuilder()
                    .insert(0, StringDecoder.decode("")).append(content)
                    .toString());
                Log.d("", new StringBuilder()
                    .insert(0, StringDecoder.decode("")).append(i)
                    .append(StringDecoder.decode("")).append(checker.expectedHashes[i])
                    .toString());
            }
        }

        return true;
    }

    /**
     * Single-file form of the check above, with no baseFilePath: each array holds one path, so the
     * loop makes one pass.
     */
    public static boolean checkIntegrity(Context context, boolean isDir) {
        String basePath = new StringBuilder()
            .insert(0, context.getFilesDir().getAbsolutePath())
            .append("").toString();

        // The value decoded inside this branch is discarded, so the ABI test has no effect on the
        // paths built below.
        if (Build.CPU_ABI.contains(StringDecoder.decode(""))) {
            StringDecoder.decode("");
        }

        String[] certPaths = new String[]{
            StringBuilderHelper.wrap(0, basePath).append(StringDecoder.decode("")).toString()
        };
        String[] altPaths1 = new String[]{
            StringBuilderHelper.wrap(0, basePath).append(StringDecoder.decode("")).toString()
        };
        String[] altPaths2 = new String[]{
            StringBuilderHelper.wrap(0, basePath).append(StringDecoder.decode("")).toString()
        };
        String[] altPaths3 = new String[]{
            StringBuilderHelper.wrap(0, basePath).append(StringDecoder.decode("")).toString()
        };

        CheckIntegrity checker;
        if (isDir) {
            checker = new CheckIntegrity(certPaths);
        } else {
            checker = new CheckIntegrity(altPaths2);
        }

        String hashPath = StringBuilderHelper.wrap(0, basePath)
            .append(StringDecoder.decode("")).toString();
        String actualHash = checker.hashFile(hashPath);
        String expectedHash = StringDecoder.decode("");
        if (!actualHash.equalsIgnoreCase(expectedHash)) {
            if (Constants.debug) {
                Log.d("", new StringBuilder()
                    .insert(0, StringDecoder.decode(""))
                    .append(checker.hashFile(hashPath)).toString());
            }
            return false;
        }

        if (Constants.debug) {
            Log.d("", StringDecoder.decode(""));
        }

        checker.computeHashes();
        if (Constants.debug) {
            Log.d("", StringDecoder.decode(""));
        }

        for (int i = 0; i < checker.expectedHashes.length; i++) {
            if (Constants.debug) {
                Log.d("", new StringBuilder()
                    .insert(0, StringDecoder.decode("")).append(isDir ? altPaths1[i] : altPaths3[i])
                    .toString());
            }
            byte[] content = checker.readFileBytes(isDir ? altPaths1[i] : altPaths3[i]);
            if (Constants.debug) {
                Log.d("", new StringBuilder()
                    .insert(0, StringDecoder.decode(""))
                    .append(content).toString());
            }
            if (content == null) {
                return false;
            }
            byte[] encodedContent = HexEncoder2.encodeBytes(content);
            // As in the other overload, a nonzero checkFile result returns false at once, with
            // details logged only in debug builds.
            int verifyResult = checker.checkFile(checker.expectedHashes[i], encodedContent, context);
            if (verifyResult != 0) {
                if (Constants.debug) {
                    Log.d("", new StringBuilder()
                        .insert(0, StringDecoder.decode("")).append(content)
                        .toString());
                    Log.d("", new StringBuilder()
                        .insert(0, StringDecoder.decode("")).append(i)
                        .append(StringDecoder.decode("")).append(checker.expectedHashes[i])
                        .toString());
                }
                return false;
            }

            if (Constants.debug) {
                Log.d("", new StringBuilder()
                    .insert(0, StringDecoder.decode("")).append(content)
                    .toString());
                Log.d("", new StringBuilder()
                    .insert(0, StringDecoder.decode("")).append(i)
                    .append(StringDecoder.decode("")).append(checker.expectedHashes[i])
                    .toString());
            }
        }

        return true;
    }
}
