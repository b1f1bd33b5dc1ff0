/*
 * Stand-in for the phone's Android keystore (the "AndroidKeyStore" security provider), which
 * Robolectric has no shadow for: keeps the secret keys that the app generates in memory under
 * their aliases, and offers AES/CBC/PKCS7Padding (AES's PKCS5 padding, the same bytes) for them.
 * A test installs it with Security.addProvider, as the phone's platform does.
 */
package androidkeystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class AndroidKeyStoreProvider extends Provider {
    static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "Stand-in for the Android keystore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
        put("Cipher.AES/CBC/PKCS7Padding", AesCbc.class.getName());
    }

    /** The keys by alias; load, store and certificates have nothing to do. */
    public static class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, (SecretKey) key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    /** Generates an AES key and keeps it under the alias of its KeyGenParameterSpec. */
    public static class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private final KeyGenerator aes;

        public AesGenerator() throws Exception {
            aes = KeyGenerator.getInstance("AES", "SunJCE");
        }

        @Override protected void engineInit(SecureRandom random) { }
        @Override protected void engineInit(int keysize, SecureRandom random) { aes.init(keysize, random); }
        /**
         * Only the alias is taken from the spec. Its key size, purposes, block modes and paddings
         * are not applied, whereas the Android keystore enforces them when the key is used.
         */
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override protected SecretKey engineGenerateKey() {
            // The key is a plain SunJCE key whose getEncoded returns its bytes, unlike Android
            // keystore keys, which return null.
            SecretKey key = aes.generateKey();
            KEYS.put(alias, key);
            return key;
        }
    }

    /** AES/CBC/PKCS7Padding through the JDK's AES/CBC/PKCS5Padding. */
    public static class AesCbc extends CipherSpi {
        private final Cipher cipher;

        public AesCbc() throws Exception {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
        }

        @Override protected void engineSetMode(String mode) { }
        @Override protected void engineSetPadding(String padding) { }
        @Override protected int engineGetBlockSize() { return cipher.getBlockSize(); }
        @Override protected int engineGetOutputSize(int inputLen) { return cipher.getOutputSize(inputLen); }
        @Override protected byte[] engineGetIV() { return cipher.getIV(); }
        @Override protected AlgorithmParameters engineGetParameters() { return cipher.getParameters(); }
        @Override protected void engineInit(int opmode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
            cipher.init(opmode, key, random);
        }
        @Override protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
            // A caller-supplied IV is accepted here even for encryption, whereas the Android
            // keystore rejects one by default because randomized encryption is required.
            cipher.init(opmode, key, params, random);
        }
        @Override protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }
        @Override protected byte[] engineUpdate(byte[] input, int offset, int len) { return cipher.update(input, offset, len); }
        @Override protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outOffset) throws javax.crypto.ShortBufferException {
            return cipher.update(input, offset, len, output, outOffset);
        }
        @Override protected byte[] engineDoFinal(byte[] input, int offset, int len)
                throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return cipher.doFinal(input, offset, len);
        }
        @Override protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outOffset)
                throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return cipher.doFinal(input, offset, len, output, outOffset);
        }
    }
}
