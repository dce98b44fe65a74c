/*
 * Robolectric tests that launch the secure input activity with an intent built by intent(),
 * register Host through setInputCheckPolicy with a rule bitmask, and wait in start() until Host
 * hears that initializing has ended. The tests then click keys found by content description and
 * read three things: the masked echo field, the codes that Host collects in violations, and the
 * result intent. Calls go in the order intent(), start(), type() or key(), then confirm(). The
 * server-key test wraps an RSA public key with ARIA-CBC and recovers the typed text with RSA-OAEP
 * and a chain of SHA-256 hashes.
 */
package com.belnelor.keycryptm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belnelor.ixSmart.cryptolite.engine.BelnelorCrypto;
import com.belnelor.ixSmart.util.HexUtils;
import com.belnelor.keycryptm.keypad.KeypadBase;
import com.belnelor.truemessage.CryptoBuffer;
import com.belnelor.truemessage.InvaildServerKeyException;
import com.belnelor.truemessage.IxTrueMessage;
import com.inca.npcrypto.ARIAKey;
import com.yagins.hiraportal.R;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * K1: the secure input screen, typed into through its key views, and the input rules; K3: server key mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IxCustomInputActivityTest {

    /** The app context the screen calls back by name (setInputCheckPolicy). */
    public static class Host extends ContextWrapper {
        /**
         * Codes in the order the screen reports them; this list is not reset by start(), so each
         * check clears it after reading.
         */
        final List<Integer> violations = new ArrayList<>();
        /**
         * Set by onInitializing; start() clears it before launching and then polls it.
         */
        boolean ready;

        public Host(Context base) {
            super(base);
        }

        public void onInitializing(boolean initializing) {
            // A call with false marks the key as made, which ends the wait in start().
            ready = !initializing;
        }

        public void inputViolationOccured(int code) {
            violations.add(code);
        }
    }

    static final String SUFFIX = KeypadScreen.SUFFIX;
    /**
     * One Host per test instance, shared by every start() a test method makes, including each pass
     * of the kinds loop.
     */
    final Host host = new Host(RuntimeEnvironment.getApplication());
    IxCustomInputActivity act;

    /**
     * number picks the numeric or qwerty keypad, shuffle picks the layout variant listed in the
     * kinds table, and max and min bound the input length; the progress display is turned off.
     */
    static Intent intent(boolean number, int shuffle, int max, int min) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), IxCustomInputActivity.class);
        if (number) {
            IxCustomInputActivity.setTypeInputNumber(in);
        } else {
            IxCustomInputActivity.setTypeInputQwerty(in);
        }
        IxCustomInputActivity.setShuffleType(in, shuffle);
        IxCustomInputActivity.setMaxLengthOfInput(in, max);
        IxCustomInputActivity.setMinLengthOfInput(in, min);
        IxCustomInputActivity.setEnableProgress(in, false);
        return in;
    }

    /** Starts the screen and waits until its key is made. */
    void start(Intent in, int rule) throws InterruptedException {
        // rule is the check bitmask: the low bits 1, 2 and 4 select the allowed character kinds,
        // and the higher bits add repeat and run checks, as the rule tests below show.
        IxCustomInputActivity.setInputCheckPolicy(in, host, rule);
        host.ready = false;
        act = Robolectric.buildActivity(IxCustomInputActivity.class, in).setup().get();
        // Up to 6000 rounds of 10 ms, about 60 s; each round idles the main looper so that posted
        // callbacks such as onInitializing can run.
        for (int i = 0; i < 6000 && !host.ready; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("key made", host.ready);
    }

    View key(String label) {
        // Keys carry their label plus SUFFIX as content description, and only a shown, clickable
        // view matches.
        return KeypadScreen.find(act.getWindow().getDecorView(), label + SUFFIX);
    }

    /** Presses the keys of the string, one view each. */
    void type(String keys) {
        for (char c : keys.toCharArray()) {
            View key = key(String.valueOf(c));
            // A missing key fails here with its character instead of throwing a
            // NullPointerException on the click.
            assertNotNull("key " + c, key);
            key.performClick();
        }
    }

    String echo() {
        // zix_edit is the echo box that shows the masked input.
        return ((EditText) act.findViewById(R.id.zix_edit)).getText().toString();
    }

    void waitMask() {
        // Advances the main looper's clock by 1 s so the delayed masking of the last character
        // runs; before this, the last character is echoed in clear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** The keypad's own done or confirm key where it has one, else the screen's done button. */
    Intent confirm() {
        KeypadScreen.confirm(act);
        // Any result code other than RESULT_OK fails the test before the result intent is read.
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        return shadowOf(act).getResultIntent();
    }

    @Test
    public void typesMasksAndReturnsEncryptedInput() throws Exception {
        // {number, shuffle type, has a remap key}: number 1 PinKeypad, 0 CompactPinKeypad;
        // qwerty 0 BasicKeypadView, 1/6/7 QwertyKeypad, 2 QwertyKeypad2
        Object[][] kinds = {{true, 1, false}, {true, 0, true}, {false, 0, false}, {false, 1, true},
                {false, 2, true}, {false, 6, true}, {false, 7, true}};
        for (Object[] kind : kinds) {
            boolean number = (Boolean) kind[0];
            // For "2580", typing "258" shows "**8"; pressing '8' again is then a repeat, and after
            // one backspace the tail "80" can be typed without a repeat.
            String text = number ? "2580" : "k3y9";
            // 7 | 8 allows every character kind and adds the rule against the same key twice in a
            // row; the maximum of 8 leaves room for the four characters.
            start(intent(number, (Integer) kind[1], 8, 0), 7 | 8);
            KeypadBase keypad = IxCustomInputActivity.getKeypadView(act);
            // A zero height means the keypad view was never measured, so later key lookups would
            // find nothing shown.
            assertTrue("keypad height", keypad.keypadHeight > 0);

            type(text.substring(0, 3));
            assertEquals("**" + text.charAt(2), echo());
            waitMask();
            assertEquals("***", echo());

            // the same key twice in a row breaks rule 8 (7: all kinds allowed): dropped, reported
            type(text.substring(2, 3));
            // The refused key is not kept: the backspace below turns "***" into "**", not "***".
            assertEquals("[8]", host.violations.toString());
            host.violations.clear();

            // the remap key lays the keys out again and types nothing
            View remap = key(act.getString(R.string.zix_funckey_remap));
            // kind[2] states whether this layout has a remap key; the assertion fails in either
            // direction of a mismatch.
            assertEquals(kind[2], remap != null);
            if (remap != null) {
                remap.performClick();
                // Remapping leaves the typed input unchanged.
                assertEquals("***", echo());
            }
            key(act.getString(R.string.zix_funckey_backspace)).performClick();
            assertEquals("**", echo());
            type(text.substring(2));
            waitMask();
            assertEquals("****", echo());

            Intent result = confirm();
            // ins_num holds the count of characters typed, 4 here.
            assertEquals(4, result.getIntExtra("ins_num", 0));
            EditText box = new EditText(act);
            // getResult puts the mask into box and returns the plain text.
            assertEquals(text, IxCustomInputActivity.getResult(box, result));
            assertEquals("****", box.getText().toString());
            // getResultEx and getRealText give a second way to reach the same plain text.
            assertEquals(text, IxCustomInputActivity.getRealText(IxCustomInputActivity.getResultEx(result)));
        }
    }

    /**
     * K3: with a server key the result key comes back RSA-OAEP(SHA-256)-encrypted to the server,
     * whose private key recovers what was typed.
     */
    @Test
    public void serverKeyModeEncryptsResultKeyToTheServer() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair server = kpg.generateKeyPair();
        SecureRandom random = new SecureRandom();
        byte[] seed = new byte[32];
        // 16 bytes, the ARIA block size, so this serves directly as the CBC IV.
        byte[] iv = new byte[16];
        random.nextBytes(seed);
        random.nextBytes(iv);
        // server key: hex(IV) + hex(ARIA-CBC of hex(seed) + Base64(SPKI) under the wrap key for IV)
        String plain = HexUtils.toHexString(seed) + Base64.getMimeEncoder().encodeToString(server.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----";
        ARIAKey wrap = BelnelorCrypto.getAriaKey(new byte[0], iv);
        // ARIA is not in the JDK's default providers, so the BouncyCastle provider is passed in
        // directly.
        Cipher aria = Cipher.getInstance("ARIA/CBC/PKCS7Padding", new BouncyCastleProvider());
        aria.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(wrap._key, "ARIA"), new IvParameterSpec(wrap._iv));
        byte[] wrapped = aria.doFinal(plain.getBytes());
        // The first 32 hex characters are the IV; the rest is the hex ciphertext.
        String serverKey = HexUtils.toHexString(iv) + HexUtils.toHexString(wrapped);
        try {
            // Cutting the last 32 hex characters removes one 16-byte ARIA block, so the padding
            // check fails and validateServerKey must throw.
            IxTrueMessage.validateServerKey(serverKey.substring(0, serverKey.length() - 32));
            fail("cut server key taken");
        } catch (InvaildServerKeyException expected) {
        }

        Intent in = intent(true, 0, 6, 0);
        IxCustomInputActivity.setServerKey(in, serverKey);
        // Rule 0 turns every character check off.
        start(in, 0);
        type("0470");
        Intent result = confirm();
        // In server-key mode getResult has no local key, so it returns null.
        assertNull("no local key", IxCustomInputActivity.getResult(null, result));

        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, server.getPrivate(), new OAEPParameterSpec("SHA-256", "MGF1",
                MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        // ins_key is the hex RSA-OAEP ciphertext of the result key, which this private key opens.
        byte[] rawKey = rsa.doFinal(HexUtils.toByteArray(result.getStringExtra("ins_key")));
        byte[] key = new byte[64];
        for (int i = 0; i < 32; i++) {
            // Each of the first 32 bytes comes from the seed at an index the seed chooses; if
            // seed[0] is 0x47 (71), the index is 71 % 32 = 7, so key[0] = seed[7].
            key[i] = seed[(seed[i] & 0xff) % 32];
        }
        // The second half is the first 32 bytes of the decrypted key; a raw key shorter than 32
        // bytes would make arraycopy throw.
        System.arraycopy(rawKey, 0, key, 32, 32);
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        for (int i = 0; i < 256; i++) {
            // The first round hashes all 64 bytes; every later round hashes the previous 32-byte
            // digest, and this is done 256 times in all.
            key = sha256.digest(key);
        }
        // ins_data is the hex CryptoBuffer data, which opens only with the key derived above.
        assertEquals("0470", CryptoBuffer.getPlainText(HexUtils.toByteArray(result.getStringExtra("ins_data")), key));
    }

    int violation(String typed, int rule) throws Exception {
        // Each call starts a fresh qwerty screen (shuffle 1, up to 10 characters); the method
        // returns the first code reported, or 0 if none.
        start(intent(false, 1, 10, 0), rule);
        type(typed);
        int code = host.violations.isEmpty() ? 0 : host.violations.get(0);
        host.violations.clear();
        return code;
    }

    @Test
    public void characterKindRules() throws Exception {
        // With bit 1 left out, "a1" reports 1, and with bit 2 left out, "1a" reports 2: the code
        // is the bit of the kind that was refused.
        assertEquals(1, violation("a1", 2 | 4));
        assertEquals(2, violation("1a", 1 | 4));
        assertEquals(0, violation("a1", 1 | 2));
        start(intent(false, 1, 10, 0), 1 | 2);
        // The change-mode key switches to the layout that holds '!'.
        key(act.getString(R.string.zix_funckey_change_mode)).performClick();
        type("!");
        assertEquals("[4]", host.violations.toString());
        // The refused '!' is not echoed.
        assertEquals("", echo());
    }

    @Test
    public void repeatRules() throws Exception {
        // Bit 8 refuses a key pressed twice in a row and reports 8.
        assertEquals(8, violation("77", 7 | 8));
        // Bit 0x10 allows a pair but refuses a third press in a row, reporting 16.
        assertEquals(0, violation("77", 7 | 0x10));
        assertEquals(16, violation("777", 7 | 0x10));
        // Bit 0x1000 allows five presses in a row and refuses the sixth, reporting 4096.
        assertEquals(0, violation("77777", 7 | 0x1000));
        assertEquals(4096, violation("777777", 7 | 0x1000));
        // a key typed past a full box is not kept: after two deletes "66" is still a repeat
        start(intent(true, 1, 4, 0), 7 | 8);
        type("12345");
        View back = key(act.getString(R.string.zix_funckey_backspace));
        back.performClick();
        back.performClick();
        type("66");
        // Only one code is listed, so the press past the 4-character maximum reported nothing.
        assertEquals("[8]", host.violations.toString());
    }

    @Test
    public void runRules() throws Exception {
        // Bit 0x20 allows two steps in sequence; a third, rising ("123") or falling ("cba"),
        // reports 32.
        assertEquals(0, violation("12", 7 | 0x20));
        assertEquals(32, violation("123", 7 | 0x20));
        assertEquals(32, violation("cba", 7 | 0x20));
        assertEquals(0, violation("123", 7 | 0x40));
        // Bit 0x40 allows three in sequence and refuses the fourth; "8901" shows that 9 to 0
        // counts as part of a run.
        assertEquals(64, violation("8901", 7 | 0x40));
        assertEquals(0, violation("abcde", 7 | 0x2000));
        // Bit 0x2000 allows five letters in sequence; the sixth, even in falling order, reports
        // 8192.
        assertEquals(8192, violation("zyxwvu", 7 | 0x2000));
    }

    @Test
    public void minAndMaxLength() throws Exception {
        // A minimum of 3 and a maximum of 4 with rule 0, so only length gates the done button.
        start(intent(true, 1, 4, 3), 0);
        View done = act.findViewById(R.id.zix_done);
        type("12");
        // With 2 of the minimum 3 characters typed, done is disabled.
        assertTrue(!done.isEnabled());
        // This brings the count to five presses, but the fifth, '5', goes past the maximum and is
        // dropped.
        type("345");
        waitMask();
        assertEquals("****", echo());
        assertTrue(done.isEnabled());
        // The result keeps only the first four characters.
        assertEquals("1234", IxCustomInputActivity.getResult(null, confirm()));
    }

    @Test
    public void mixedPatternEndingInLiteral() throws Exception {
        Intent in = intent(true, 1, 6, 0);
        // The pattern "12-" is passed with setMixedInput; the maximum of 6 leaves room past it.
        IxCustomInputActivity.setMixedInput(in, "12-");
        start(in, 0);
        type("123");
        waitMask();
        // After masking, the first two typed characters stay visible, the pattern's '-' follows
        // them, and the third typed character is masked.
        assertEquals("12-*", echo());
    }
}
