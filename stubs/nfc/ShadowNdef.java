/*
 * STAND-IN for an NFC tag held to the phone (the tag hardware and the phone's NFC service; an outside thing, not
 * part of the app), for Robolectric runs only. tag(id, maxSize) makes a writable NDEF tag with that id
 * (android.nfc.Tag.createMockTag); this shadow of the real android.nfc.tech.Ndef takes the part of the NFC service
 * in writeNdefMessage and keeps what was written, read back with written(tag) (connect and close are Robolectric's
 * own ShadowBasicTagTechnology).
 * The tag's size and writability are the real Ndef's, read from the tag's extras.
 * Enable it with @Config(shadows = ShadowNdef.class).
 */
package nfc;

import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@Implements(Ndef.class)
public class ShadowNdef extends ShadowBasicTagTechnology {

    private static final Map<String, NdefMessage> WRITTEN = new HashMap<>();

    @RealObject
    private Ndef ndef;

    /** A writable NFC Forum type 2 tag with this id, holding no message, of maxSize bytes. */
    public static Tag tag(byte[] id, int maxSize) {
        Bundle extras = new Bundle();
        extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
        extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        return Tag.createMockTag(id, new int[]{TagTechnology.NDEF}, new Bundle[]{extras}, 0L);
    }

    /** The message last written to the tag (a tag of that id), or null. */
    public static NdefMessage written(Tag tag) {
        return WRITTEN.get(Arrays.toString(tag.getId()));
    }

    @Implementation
    protected void writeNdefMessage(NdefMessage msg) {
        // The message is kept even when connect() was not called first, where the real Ndef throws
        // IllegalStateException; the tag's writability and maxSize are not checked either.
        WRITTEN.put(Arrays.toString(ndef.getTag().getId()), msg);
    }

    @Resetter
    public static void reset() {
        WRITTEN.clear();
    }
}
