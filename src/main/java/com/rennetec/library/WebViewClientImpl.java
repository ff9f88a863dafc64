package com.rennetec.library;

public class WebViewClientImpl {
}
