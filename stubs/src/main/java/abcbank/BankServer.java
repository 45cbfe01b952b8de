// Stand-in for Agricultural Bank of China's front machine (XML over a socket) and its SFTP server.
// The receipt files it makes are small stand-ins for the bank's PDF/OFD documents.
package abcbank;

import com.google.common.io.ByteStreams;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BankServer {
    private final Properties settings;
    private final Path fileDir;
    private final boolean pdf;
    private ServerSocket front;
    private SshServer sftp;

    public BankServer(Properties settings) {
        this.settings = settings;
        this.fileDir = Paths.get(settings.getProperty("fileDir", "bankfiles")).toAbsolutePath();
        this.pdf = !"OFD".equalsIgnoreCase(settings.getProperty("receiptType", "PDF"));
    }

    public void start() throws Exception {
        Files.createDirectories(fileDir);
        if (Boolean.parseBoolean(settings.getProperty("push"))) {
            List<String[]> all = records();
            TreeSet<String> dates = new TreeSet<>();
            for (String[] r : all) {
                dates.add(r[2]);
            }
            for (String d : dates) {
                writeZip(fileDir.resolve(pdf ? d + ".zip" : "OFDRecpSingle_" + d + ".zip"), byDate(all, d));
                Files.write(fileDir.resolve(d + ".ok"), new byte[0]);
            }
        }
        front = new ServerSocket();
        front.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port("frontPort")));
        Thread acceptor = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket s = front.accept();
                    Thread t = new Thread(() -> handle(s));
                    t.setDaemon(true);
                    t.start();
                } catch (Exception e) {
                    // closed
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();

        sftp = SshServer.setUpDefaultServer();
        sftp.setHost("127.0.0.1");
        sftp.setPort(port("sftpPort"));
        sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        String user = settings.getProperty("sftpUser");
        String password = settings.getProperty("sftpPassword");
        sftp.setPasswordAuthenticator((u, p, session) -> u.equals(user) && p.equals(password));
        sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sftp.setFileSystemFactory(new VirtualFileSystemFactory(fileDir));
        sftp.start();
    }

    public int getFrontPort() {
        return front.getLocalPort();
    }

    public int getSftpPort() {
        return sftp.getPort();
    }

    public int getSftpSessions() {
        return sftp.getActiveSessions().size();
    }

    public void stop() throws Exception {
        if (front != null) {
            front.close();
        }
        if (sftp != null) {
            sftp.stop();
        }
    }

    private int port(String key) {
        return Integer.parseInt(settings.getProperty(key, "0").trim());
    }

    private List<String[]> records() throws Exception {
        List<String[]> list = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(settings.getProperty("records")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] r = line.split(",", -1);
            for (int i = 0; i < r.length; i++) {
                r[i] = r[i].trim();
            }
            list.add(r);
        }
        return list;
    }

    private static List<String[]> byDate(List<String[]> all, String date) {
        List<String[]> list = new ArrayList<>();
        for (String[] r : all) {
            if (r[2].equals(date)) {
                list.add(r);
            }
        }
        return list;
    }

    private void handle(Socket s) {
        try (Socket socket = s) {
            byte[] request = ByteStreams.toByteArray(socket.getInputStream());
            Element reply = answer(request);
            String charset = settings.getProperty("charset", "UTF-8");
            OutputStream out = socket.getOutputStream();
            new XMLOutputter(Format.getRawFormat().setEncoding(charset)).output(new Document(reply), out);
            out.flush();
        } catch (Exception e) {
            // connection lost
        }
    }

    private Element answer(byte[] request) {
        String code = "";
        try {
            Element root = new SAXBuilder().build(new ByteArrayInputStream(request)).getRootElement();
            code = root.getChildTextTrim("CCTransCode");
            Element cmp = root.getChild("Cmp");
            String acc = cmp == null ? null : cmp.getChildTextTrim("DbAccNo");
            List<String[]> all = records();
            String area = null;
            for (String[] r : all) {
                if (r[0].equals(acc)) {
                    area = r[1];
                }
            }
            if ("CQRA10".equals(code)) {
                if (area == null) {
                    return error(code, "unknown account", acc);
                }
                Element reply = reply(code, "0000", "交易成功", "0");
                reply.addContent(new Element("Cmp").addContent(el("DbAccNo", acc)).addContent(el("DbProv", area)));
                String start = cmp.getChildTextTrim("StartDate");
                for (String[] r : all) {
                    if (r[0].equals(acc) && r[2].equals(start)) {
                        reply.addContent(new Element("Detail").addContent(el("TrJrn", r[3]))
                                .addContent(el("Amt", r[4])).addContent(el("OppAccNo", r[5])));
                    }
                }
                return reply;
            }
            if ("CMRA76".equals(code)) {
                if (area == null) {
                    return error(code, "unknown account", acc);
                }
                String date = cmp.getChildTextTrim("TrDate");
                String jrn = cmp.getChildTextTrim("TrJrn");
                for (String[] r : all) {
                    if (r[0].equals(acc) && r[2].equals(date) && r[3].equals(jrn)) {
                        String name = acc + "_" + date + "_" + jrn + ".pdf";
                        Files.write(fileDir.resolve(name), receipt(r, true));
                        return batchReply(code, name);
                    }
                }
                return error(code, "no such receipt", acc + " " + date + " " + jrn);
            }
            if ("CMRA25".equals(code)) {
                String date = cmp == null ? null : cmp.getChildTextTrim("TrDate");
                List<String[]> day = byDate(all, date);
                if (day.isEmpty()) {
                    return reply(code, "0000", "交易成功", "0");
                }
                if (day.size() > Integer.parseInt(settings.getProperty("maxReceipts", "1000").trim())) {
                    return reply(code, "ETCEPDF0005", "回单文件数量超过上限", "0");
                }
                String name = (pdf ? "RecpBatch_" : "OFDRecpSingle_") + date + ".zip";
                writeZip(fileDir.resolve(name), day);
                return batchReply(code, name);
            }
            return error(code, "unsupported transaction", code);
        } catch (Exception e) {
            return error(code, "bad request", String.valueOf(e.getMessage()));
        }
    }

    private void writeZip(Path zip, List<String[]> day) throws Exception {
        String ext = pdf ? ".pdf" : ".ofd";
        boolean master = Boolean.parseBoolean(settings.getProperty("master"));
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            for (String[] r : day) {
                String name = r[0] + "-" + r[2] + "-" + r[3] + ext;
                if (master) {
                    name = r[1] + r[0] + "/" + r[1] + "_" + r[2] + "_" + r[0] + "_" + r[3] + "_" + r[5] + "_"
                            + new BigDecimal(r[4]).abs().toPlainString() + "_" + r[3] + ext;
                }
                out.putNextEntry(new ZipEntry(name));
                out.write(receipt(r, pdf));
                out.closeEntry();
            }
        }
    }

    private static byte[] receipt(String[] r, boolean pdf) {
        String p = pdf ? "% " : "";
        String text = (pdf ? "%PDF-1.4\n" : "") + p + "Stand-in receipt made by the bank stand-in\n"
                + p + "Account: " + r[0] + "\n" + p + "Date: " + r[2] + "\n" + p + "Journal: " + r[3] + "\n"
                + p + "Amount: " + r[4] + "\n" + p + "Counterparty: " + r[5] + "\n";
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static Element el(String name, String text) {
        return new Element(name).setText(text == null ? "" : text);
    }

    private static Element reply(String code, String resp, String info, String fileFlag) {
        return new Element("ap").addContent(el("CCTransCode", code)).addContent(el("RespCode", resp))
                .addContent(el("RespInfo", info)).addContent(el("RxtInfo", "")).addContent(el("FileFlag", fileFlag));
    }

    private static Element batchReply(String code, String name) {
        Element reply = reply(code, "0000", "交易成功", "1");
        return reply.addContent(new Element("Cmp").addContent(el("BatchFileName", name)));
    }

    private static Element error(String code, String info, String detail) {
        Element reply = reply(code, "E9999", info, "0");
        reply.getChild("RxtInfo").setText(detail == null ? "" : detail);
        return reply;
    }

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(args[0]))) {
            settings.load(in);
        }
        BankServer server = new BankServer(settings);
        server.start();
        System.out.println("front port " + server.getFrontPort());
        System.out.println("sftp port " + server.getSftpPort());
        Thread.currentThread().join();
    }
}
