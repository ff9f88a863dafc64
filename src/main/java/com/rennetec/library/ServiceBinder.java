package com.rennetec.library;

public class ServiceBinder {
}
