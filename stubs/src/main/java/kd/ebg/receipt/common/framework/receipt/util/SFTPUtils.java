// Stand-in for the host framework's SFTP client: JSch, with the current bank login's BankFtpProperties.
package kd.ebg.receipt.common.framework.receipt.util;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.util.Vector;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;

public class SFTPUtils {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(SFTPUtils.class);
    private static final SFTPUtils INSTANCE = new SFTPUtils();

    public static SFTPUtils getInstance() {
        return INSTANCE;
    }

    public boolean isAbort(ChannelSftp sftp) {
        return sftp == null || !sftp.isConnected();
    }

    public ChannelSftp getSftp() {
        BankFtpProperties ftp = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class,
                EBContext.getContext().getBankLoginID());
        try {
            Session session = new JSch().getSession(ftp.getFtpUser(), ftp.getFtpHost(), Integer.parseInt(ftp.getFtpPort()));
            session.setPassword(ftp.getFtpPassword());
            session.setConfig("StrictHostKeyChecking", "no");
            session.setDaemonThread(true);
            session.connect(30000);
            ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect(30000);
            return sftp;
        } catch (JSchException e) {
            logger.error("sftp连接失败", e);
            return null;
        }
    }

    public Vector listFile(String dir, String fileName, ChannelSftp sftp) {
        try {
            return sftp.ls(path(dir, fileName));
        } catch (SftpException e) {
            return new Vector();
        }
    }

    public boolean downloadSingleFile(String dir, String fileName, String localDir, ChannelSftp sftp) {
        try {
            new File(localDir).mkdirs();
            sftp.get(path(dir, fileName), localDir + File.separator + fileName);
            return true;
        } catch (SftpException e) {
            logger.error("sftp下载失败：" + fileName, e);
            return false;
        }
    }

    public void close(ChannelSftp sftp) {
        if (sftp == null) {
            return;
        }
        try {
            Session session = sftp.getSession();
            sftp.disconnect();
            session.disconnect();
        } catch (JSchException e) {
            logger.error("sftp关闭失败", e);
        }
    }

    private String path(String dir, String fileName) {
        return dir.endsWith("/") ? dir + fileName : dir + "/" + fileName;
    }
}
