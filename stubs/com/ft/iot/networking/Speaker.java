// Plain stand-in for the smart speaker, a device: answers each datagram on CustomerApi.PORT.
package com.ft.iot.networking;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class Speaker {

    public static void main(String[] args) throws IOException {
        serve(new DatagramSocket(CustomerApi.PORT));
    }

    public static void serve(DatagramSocket socket) throws IOException {
        while (true) {
            DatagramPacket packet = new DatagramPacket(new byte[512], 512);
            socket.receive(packet);
            socket.send(new DatagramPacket(new byte[]{'O', 'K'}, 2, packet.getSocketAddress()));
        }
    }
}
