package com.rennetec.library;

public class PayloadCipher {
}
