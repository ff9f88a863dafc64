package com.rennetec.library;

import android.nfc.NdefRecord;

import java.nio.charset.Charset;
import java.util.Arrays;

// An NDEF text record (well-known type "T"): status byte, language code, then the text
public class NdefTextRecord {
    private final String text;

    private NdefTextRecord(String text) {
        this.text = text;
    }

    public static boolean isTextRecord(NdefRecord record) {
        return record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT);
    }

    public static NdefTextRecord parse(NdefRecord record) {
        if (!isTextRecord(record)) {
            throw new IllegalArgumentException("not a text record");
        }
        byte[] payload = record.getPayload();
        Charset charset = Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
        int languageLength = payload[0] & 0x3f;
        return new NdefTextRecord(new String(payload, 1 + languageLength, payload.length - 1 - languageLength, charset));
    }

    public String getText() {
        return text;
    }
}
