package com.rennetec.library;

// The transitions an event is configured for (server "enter", "exit", ... events)
public enum EventType {
    ENTER_EVENT, EXIT_EVENT, DWELL_EVENT, HOVER_EVENT, CONNECT_EVENT, DISCONNECT_EVENT
}
