/*
 * Encrypts and decrypts files, byte arrays and strings with AES in CBC mode with PKCS5 padding.
 * Each instance holds one encrypting and one decrypting Cipher, built once from the MD5 digest of
 * a password and a fixed IV. Instances come from init, which replaces the public instance, or from
 * getDefault, which lazily builds one from Domain.defaultPassword. File methods stream the source
 * through CipherOutputStream or CipherInputStream into a freshly recreated target, and the
 * progress variants route that copy through copyWithProgress so a listener can follow and cancel
 * it. Every instance method is synchronized because each call reuses the same two Cipher objects.
 */
package unnamed;

import br.com.ralvofen.picturesprotectorlimited.exception.CryptoException;
import br.com.ralvofen.picturesprotectorlimited.util.Domain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    /**
     * Null until init runs. Each later init replaces it, while earlier holders of the old object
     * keep using the old key.
     */
    public static AesCipher instance;
    /**
     * Built on the first getDefault call and reused after that.
     */
    private static AesCipher defaultInstance;
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    private AesCipher(String passwd) {
        super();
        try {
            // MD5 always yields 16 bytes, so the key is AES-128 whatever the password length.
            final byte[] passwdBytes = md5(passwd);
            // Both ciphers get this IV and the same key, which is what lets decryptCipher undo
            // encryptCipher's output.
            IvParameterSpec iv = new IvParameterSpec(new byte[]{0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f});
            SecretKeySpec skeySpec = new SecretKeySpec(passwdBytes, "AES");
            // Separate objects keep encryption state and decryption state from mixing.
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            decryptCipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        } catch (Exception e) {
            // Any setup failure, such as a missing algorithm, leaves the constructor as
            // CryptoException, so no half-built instance is returned.
            throw new CryptoException(e);
        }
    }

    public static AesCipher getDefault() {
        if (defaultInstance == null) {
            String password = String.valueOf(Domain.defaultPassword);
            AesCipher.defaultInstance = new AesCipher(password);
        }
        return defaultInstance;
    }

    /**
     * Copies in 1024-byte chunks until end of stream. It neither flushes nor closes either stream,
     * so the caller must close the cipher stream to get the final block.
     */
    private synchronized void copyStream(InputStream input, OutputStream output) throws IOException {
        int bytesRead;
        byte[] buffer = new byte[1024];
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Returns true only if the input was read to the end without the listener asking to stop.
     * onProgressStart runs before reading, onProgress runs after each chunk with the running
     * count, and onComplete runs once via finally. For example, a 5000-byte file read in full
     * 2048-byte chunks reports 2048, 4096 and 5000.
     */
    private synchronized boolean copyWithProgress(InputStream input, OutputStream output, CryptProgressListener listener, long total) throws IOException {
        boolean result = false;
        boolean cancelled = false;
        int bytesRead = -1;
        listener.onProgressStart(total);
        try {
            long current = 0;
            byte[] buffer = new byte[(2 * 1024)];
            while ((bytesRead = input.read(buffer)) != -1) {
                current += bytesRead;
                output.write(buffer, 0, bytesRead);
                // A false return stops after the chunk already written, so partial output exists;
                // both callers delete the target in that case.
                if (!listener.onProgress(current, total)) {
                    cancelled = true;
                    break;
                }
            }
            result = !cancelled;
        } finally {
            // reports failure both when cancelled and when copying threw
            listener.onComplete(result);
        }
        return result;
    }

    private static synchronized byte[] md5(String s) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Encoding as UTF-8 keeps the key independent of the platform default charset.
        byte[] bytes = s.getBytes("UTF-8");
        MessageDigest digest = null;
        digest = MessageDigest.getInstance("MD5");
        return digest.digest(bytes);
    }

    public static void init(String password) {
        AesCipher.instance = new AesCipher(password);
    }

    /**
     * Returns false without touching the target when plain does not exist. Otherwise the target is
     * deleted and recreated empty, and the plain bytes are streamed through encryptCipher. Padding
     * adds 1 to 16 bytes up to the next multiple of 16, so a 100-byte file becomes 112 bytes and a
     * 32-byte file becomes 48.
     */
    public final synchronized boolean encryptFile(File plain, File encrypted) throws IOException {
        boolean result = false;

        if (plain.exists()) {

            encrypted.getParentFile().mkdirs();
            encrypted.delete();
            encrypted.createNewFile();

            FileInputStream input = null;
            CipherOutputStream output = null;
            try {
                input = new FileInputStream(plain);
                output = new CipherOutputStream(new FileOutputStream(encrypted), encryptCipher);
                copyStream(input, output);
                result = true;
            } catch (Exception e) {
                // Failures inside the copy are rethrown as CryptoException, while IOExceptions
                // from the file setup above escape as declared.
                throw new CryptoException(e);
            } finally {
                // on failure release whatever was opened
                if (!result) {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                }
            }
            // Reached only on success. Closing the CipherOutputStream finishes the cipher and
            // writes the last padded block, which would otherwise be missing from the file.
            input.close();
            output.close();
        }
        return result;
    }

    public final synchronized boolean encryptFileWithProgress(File plain, File encrypted, CryptProgressListener listener) throws IOException {
        boolean result = false;
        if (plain.exists()) {
            encrypted.getParentFile().mkdirs();
            encrypted.delete();
            encrypted.createNewFile();
            // Progress counts plain bytes read, so for encryption the count ends exactly at total.
            long total = plain.length();
            FileInputStream input = null;
            CipherOutputStream output = null;
            boolean finished = false;
            try {
                input = new FileInputStream(plain);
                output = new CipherOutputStream(new FileOutputStream(encrypted), encryptCipher);
                if (copyWithProgress(input, output, listener, total)) {
                    result = true;
                } else {
                    // A cancel removes the partial encrypted file and returns false rather than
                    // throwing.
                    encrypted.delete();
                    result = false;
                }
                // Set whether or not the copy was cancelled, so the finally block skips closing
                // and the closes below do it instead.
                finished = true;
            } catch (Exception e) {
                throw new CryptoException(e);
            } finally {
                // on failure release whatever was opened
                if (!finished) {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                }
            }
            input.close();
            output.close();
        }

        return result;
    }

    /**
     * A null input returns null instead of throwing. doFinal returns the cipher to its initial key
     * and IV, so each call encrypts independently.
     */
    public final synchronized byte[] encryptBytes(byte[] plain) {
        byte[] result = null;
        try {
            if (plain != null) {
                result = encryptCipher.doFinal(plain);
            }
        } catch (Exception e) {
            throw new CryptoException(e);
        }
        return result;
    }

    /**
     * Works like encryptFile in the decrypt direction but declares no checked exception.
     * IOExceptions from file setup and closing are passed on unchanged by sneakyThrow.
     */
    public final synchronized boolean decryptFile(File encrypted, File plain) {
        try {
            boolean result = false;

            if (encrypted.exists()) {

                plain.getParentFile().mkdirs();
                plain.delete();
                plain.createNewFile();

                CipherInputStream input = null;
                FileOutputStream output = null;
                try {
                    input = new CipherInputStream(new FileInputStream(encrypted), decryptCipher);
                    output = new FileOutputStream(plain);
                    copyStream(input, output);
                    result = true;
                } catch (Exception e) {
                    throw new CryptoException(e);
                } finally {
                    // on failure release whatever was opened
                    if (!result) {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    }
                }
                input.close();
                output.close();
            }
            return result;
        } catch (IOException e) {
            // rethrown unchecked so the method needs no throws clause
            throw sneakyThrow(e);
        }
    }

    public final synchronized boolean decryptFileWithProgress(File encrypted, File plain, CryptProgressListener listener) throws IOException {
        boolean result = false;
        if (encrypted.exists()) {
            plain.getParentFile().mkdirs();
            plain.delete();
            plain.createNewFile();
            CipherInputStream input = null;
            // The total is the encrypted file's length, while onProgress counts the decrypted
            // bytes written.
            long total = encrypted.length();
            FileOutputStream output = null;
            boolean finished = false;
            try {
                input = new CipherInputStream(new FileInputStream(encrypted), decryptCipher);
                output = new FileOutputStream(plain);
                if (copyWithProgress(input, output, listener, total)) {
                    result = true;
                } else {
                    plain.delete();
                    result = false;
                }
                finished = true;
            } catch (Exception e) {
                // a wrong key leaves no half-written file behind, as a cancel leaves none
                plain.delete();
                throw new CryptoException(e);
            } finally {
                // on failure release whatever was opened
                if (!finished) {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                }
            }
            input.close();
            output.close();
        }

        return result;
    }

    /**
     * Encodes as UTF-8 before encrypting. A null string returns null.
     */
    public final synchronized byte[] encryptString(String plain) {
        byte[] result = null;
        try {
            if (plain != null) {
                result = encryptCipher.doFinal(plain.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            throw new CryptoException(e);
        }
        return result;
    }

    /**
     * Null input is not screened here as it is in the encrypt methods. Any doFinal failure, such
     * as bad padding from a wrong key or altered bytes, surfaces as CryptoException.
     */
    public final synchronized byte[] decryptBytes(byte[] encrypted) {
        byte[] result = null;
        try {
            result = decryptCipher.doFinal(encrypted);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
        return result;
    }

    /**
     * The cast to T is erased at run time, so the original exception is thrown unchanged. At the
     * call site T infers as RuntimeException, so the compiler asks for no throws clause. The
     * RuntimeException return type lets callers write throw sneakyThrow(e) so the compiler sees
     * the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
