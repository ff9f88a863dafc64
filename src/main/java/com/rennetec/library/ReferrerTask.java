package com.rennetec.library;

public class ReferrerTask {
}
