package com.rennetec.library;

import android.net.Uri;
import android.nfc.NdefRecord;

// An NDEF URI record (well-known type "U" or an absolute URI) of a tapped tag
public class NdefUriRecord {
    private final Uri uri;

    private NdefUriRecord(Uri uri) {
        this.uri = uri;
    }

    public static boolean isUriRecord(NdefRecord record) {
        return record.toUri() != null;
    }

    public static NdefUriRecord parse(NdefRecord record) {
        Uri uri = record.toUri();
        if (uri == null) {
            throw new IllegalArgumentException("not a URI record");
        }
        return new NdefUriRecord(uri);
    }

    public Uri getUri() {
        return uri;
    }
}
