package com.rennetec.library;

public class SwCredentials {
}
