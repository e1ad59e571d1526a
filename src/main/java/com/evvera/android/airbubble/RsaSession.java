/*
 * Supplies the RAOP context with a hardware address, two RSA ciphers and an AndroidDecoder. The
 * constructor loads or creates a persisted identifier and decodes it from hex as the hardware
 * address, then builds the decoder and the ciphers. Both ciphers are keyed with the private half
 * of one PEM key pair. The getters only return these fields, and the static block registers
 * CryptoProvider once when the class loads.
 */
package com.evvera.android.airbubble;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evvera.android.utils.AndroidUtils;
import com.evvera.airplay.RaopContext;
import com.evvera.decoder.base.AbstractDecoder;
import com.evvera.pem.KeyReader;
import com.evvera.security.provider.CryptoProvider;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Random;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.util.encoders.Hex;

public class RsaSession extends RaopContext {
    private static final Logger logger = Logger.getLogger(RsaSession.class.getName());

    private Context context;
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    private byte[] hardwareAddress;
    private AbstractDecoder audioDecoder;


    static {
        Security.addProvider(new CryptoProvider());
    }

    public RsaSession(Context context) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {

        this.context = context;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String identifier = sp.getString("identifier", null);

        // An identifier that is missing, or of odd length and so not decodable as hex pairs, is
        // rebuilt from six random values in 0..255. It is saved with commit so that later runs
        // reuse the same address.
        if(identifier == null || identifier.length() % 2 != 0) {
            // Seeded with the current time.
            Random random = new Random(System.currentTimeMillis());
            identifier = "";
            for(int i=0;i< 6;i++) {
                identifier += String.format("", random.nextInt(256));
            }

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("identifier", identifier);
            editor.commit();
        }
        // Hex.decode turns each pair of hex digits into one byte; for example, "0a1b" gives two
        // bytes.
        hardwareAddress = Hex.decode(identifier);

        audioDecoder = new AndroidDecoder(context);

        initCiphers();
    }

    private void initCiphers() throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {

        // Supplies randomness for PKCS#1 padding when the cipher encrypts with the private key.
        SecureRandom random = new SecureRandom();

        encryptCipher = Cipher.getInstance("RSA/None/PKCS1Padding", "");
        decryptCipher = Cipher.getInstance("", "");

        String key = "";
        // Parses PEM text; the finally block closes the reader even if parsing or cipher setup
        // throws.
        KeyReader parser = new KeyReader(new StringReader(key));
        try {
            // The cast expects the PEM to hold a key pair; only the private key is used, for both
            // ciphers.
            KeyPair keyPair = (KeyPair) parser.readObject();

            encryptCipher.init(Cipher.ENCRYPT_MODE, keyPair.getPrivate(), random);
            decryptCipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        }

        finally {
            parser.close();
        }

        // This decoder replaces the one the constructor built just before, so getSession returns
        // this one.
        audioDecoder = new AndroidDecoder(context);
    }

    @Override
    public InetAddress getLocalAddress() {
        // On an emulator it returns the address looked up for a fixed host string; otherwise, or
        // if the lookup fails, it returns null.
        try {
            if (AndroidUtils.isEmulator(context))
                return InetAddress.getByName("");

        } catch (UnknownHostException ignored) {
        }
        return(null);
    }


    @Override
    public Cipher getRsaCipher() {
        return decryptCipher;
    }

    @Override
    public Cipher getSigningCipher() {
        return encryptCipher;
    }

    @Override
    public AbstractDecoder getSession() {
        return audioDecoder;
    }

    @Override
    public byte[] getHardwareAddress() {
        return  hardwareAddress;
    }
}
