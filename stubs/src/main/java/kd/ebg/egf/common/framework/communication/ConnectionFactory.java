// Stand-in for the host framework's front machine connection: one request, one reply per socket.
package kd.ebg.egf.common.framework.communication;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.net.Socket;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

public class ConnectionFactory {
    private String host;
    private int port;
    private String charset;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String send(String request) {
        try (Socket socket = new Socket(host, port)) {
            socket.setSoTimeout(60000);
            socket.getOutputStream().write(request.getBytes(charset));
            socket.shutdownOutput();
            return new String(ByteStreams.toByteArray(socket.getInputStream()), charset);
        } catch (IOException e) {
            throw new ReceiptException(ResManager.loadKDString("与前置机通信失败：", "ConnectionFactory_0",
                    "ebg-receipt-common", new Object[0]) + e.getMessage(), e);
        }
    }
}
