package br.com.ralvofen.picturesprotectorlimited.exception;

/**
 * A failure of the cipher itself (a wrong key, bad padding). Unchecked, because AesCipher throws it
 * from methods that declare nothing; DialogActivity shows it as a cryptographic error.
 */
public class CryptoException extends RuntimeException {

    public CryptoException(Throwable cause) {
        super(cause);
    }
}
