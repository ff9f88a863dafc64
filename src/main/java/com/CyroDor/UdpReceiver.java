/*
 * Receives UDP datagrams on the given socket in an endless loop, decodes each payload with the
 * default charset and passes it to showController.replaceMessage.
 */
package com.CyroDor;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

class UdpReceiver implements  Runnable {
    DatagramSocket socket;
    UdpReceiver(DatagramSocket socket){
        this.socket = socket;
    }

    @Override
    public void run(){
        // Bytes beyond 2056 in a datagram are discarded by the socket.
        int byteLength = 2056;
        byte[] inputBuffer = new byte[byteLength];
        System.out.println("Receiver Started");
        DatagramPacket inputPacket =  new DatagramPacket(inputBuffer, byteLength);
        String returnString;
        while(true){
            try {

                socket.receive(inputPacket);
                returnString = new String(inputPacket.getData(), 0 , inputPacket.getLength());
                CyroDor.showController.replaceMessage(returnString);
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
    }
}
