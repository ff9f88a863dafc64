package com.CyroDor;

import java.net.DatagramSocket;

final class UdpReceiverStarter {

    DatagramSocket UdpSocket;

    public void start2() {
        System.out.println("UDP receiver starting...");
        try {
            UdpSocket = new DatagramSocket(CyroDor.udpPort);
            UdpSocket.setBroadcast(true);
        } catch (final Exception e) {
            System.out.println(e.toString());
        }
        final Thread udpReceiver = new Thread(new UdpReceiver(UdpSocket));
        udpReceiver.start();
        System.out.println("UDP receiver started.");
    }
}
