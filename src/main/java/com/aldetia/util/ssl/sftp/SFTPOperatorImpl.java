/*
 * Runs SFTP file operations (directory changes, uploads, downloads, listings, stream transfers and
 * deletions) against one remote server through the client built in the constructor. Each file
 * operation gets its channel from getThisChannel, which connects a ChannelSftp the first time a
 * thread needs one, or after that thread's channel has disconnected. The channel is kept in a
 * ThreadLocal, so each thread has its own channel and its own remote working directory. Transfers
 * can attach a progress monitor that logs percentages and cancels once the thread's channel is
 * gone. Null or empty path arguments are rejected with NullPointerException before any remote
 * call.
 */
package com.aldetia.util.ssl.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;
import com.aldetia.util.ssl.AbstractSSLOperator;
import com.aldetia.util.ssl.SFTPClient;
import com.aldetia.util.ssl.SFTPOperator;
import com.aldetia.util.ssl.exception.SSLCommandException;
import com.aldetia.util.ssl.exception.SSLConnectionException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

import org.springframework.util.StringUtils;

/**
 * 通过sftp操作远程服务器文件的工具实现类, 每个线程持有自己的sftp通道.
 */
public class SFTPOperatorImpl extends AbstractSSLOperator implements SFTPOperator {

    /** 远程文件路径分隔符. 默认Linux分隔符 */
    private String remoteFileSeparator = "/";
    /**
     * Holds one channel per thread. connectChannel replaces the value, either lazily from
     * getThisChannel or from reopenInnerChannel, and only after the connect succeeds.
     */
    private ThreadLocal<ChannelSftp> sftpChannelLocal = new ThreadLocal<ChannelSftp>();

    @Override
    public String getRemoteFileSeparator() {
        return remoteFileSeparator;
    }

    /**
     * Changes how getIfAbsent and the one-argument remoteIfExists split remote paths; local paths
     * are split and joined with File.separator instead.
     */
    @Override
    public void setRemoteFileSeparator(String remoteFileSeparator) {
        this.remoteFileSeparator = remoteFileSeparator;
    }

    /**
     * Each constructor builds an SFTPClient from its arguments and hands it to the base class; the
     * overloads without a port or a timeout leave those values to the SFTPClient constructor they
     * call.
     */
    public SFTPOperatorImpl(String host, int port, String username, String password, int timeoutInMs, String charset)
        throws SSLConnectionException {
        super(new SFTPClient(host, port, username, password, timeoutInMs, charset));
    }

    public SFTPOperatorImpl(String host, int port, String username, String password, String charset)
        throws SSLConnectionException {
        super(new SFTPClient(host, port, username, password, charset));
    }

    public SFTPOperatorImpl(String host, String username, String password, int timeoutInMs, String charset)
        throws SSLConnectionException {
        super(new SFTPClient(host, username, password, timeoutInMs, charset));
    }

    public SFTPOperatorImpl(String host, String username, String password, String charset) throws SSLConnectionException {
        super(new SFTPClient(host, username, password, charset));
    }

    /**
     * 判断连接通道是否可用.
     * @return
     */
    private boolean isConnected() {
        // A thread with no channel yet, or whose channel has disconnected, counts as not
        // connected; only the calling thread's channel is checked.
        return sftpChannelLocal.get() != null
            && sftpChannelLocal.get().isConnected();
    }

    private void connectChannel() throws SSLConnectionException {
        // openChannel comes from the base class and is cast to ChannelSftp. The ThreadLocal is set
        // only after connect succeeds, so a failed attempt leaves the thread's previous value in
        // place; the failure is logged and rethrown.
        ChannelSftp sftpChannel = (ChannelSftp) openChannel();
        try {
            sftpChannel.connect();
            sftpChannelLocal.set(sftpChannel);
        } catch (JSchException e) {
            logger.error("Sftp channel connect failed -> SSL Connection Exception : " + e.getMessage(), e);
            throw new SSLConnectionException("Sftp channel connect failed -> SSL Connection Exception : " + e.getMessage(),
                    e);
        }
    }

    private ChannelSftp getThisChannel() {
        // Connects lazily on the first call on a thread, or on any call after its channel has
        // disconnected. A connection failure is rethrown as a plain RuntimeException, so public
        // methods that declare only SftpException still surface it.
        if (!isConnected()) {
            try {
                connectChannel();
            } catch (SSLConnectionException e) {
                logger.error("SSLConnectionException. msg[" + e.getMessage() + "]", e);
                throw new RuntimeException(e);
            }
        }
        return sftpChannelLocal.get();
    }

    /**
     * Logs progress for one get or put; each transfer gets a new instance, so count and
     * lastPercent start at zero every time.
     */
    private class MySftpProgressMonitor implements SftpProgressMonitor {

        private long count;
        private double max;
        private String operation;
        /**
         * Starting at 5 puts the first progress check on the 11th count call (counter value 15);
         * after that a check falls on every 15th call.
         */
        private int outputCount = 5;
        private int lastPercent;
        private DecimalFormat format = new DecimalFormat("#.##");

        @Override
        public void init(int op, String src, String dest, long max) {
            this.max = max;
            String log = "SFTP %s Operation Start: src[%s] -> dest[%s].";
            if (op == SftpProgressMonitor.GET) {
                logger.info(String.format(log, "GET", src, dest));
                operation = String.format("Thread[%s], SFTP %s Operation . src[%s] -> dest[%s].",
                        Thread.currentThread().getName(), "GET", src, dest);
            } else if (op == SftpProgressMonitor.PUT) {
                logger.info(String.format(log, "PUT", src, dest));
                operation = String.format("Thread[%s], SFTP %s Operation . src[%s] -> dest[%s]. ",
                        Thread.currentThread().getName(), "PUT", src, dest);
            }
        }

        @Override
        public boolean count(long count) {
            this.count += count;
            if (outputCount++ % 15 == 0) {
                // Logs while lastPercent is still 0, then only once progress has grown by more
                // than 15 points. With max 1000, a log at 20% (count 200) is followed by the next
                // log at 36% or above.
                if (lastPercent == 0 || (int) (this.count * 100.0 / max) - lastPercent > 15) {
                    lastPercent = (int) (this.count * 100.0 / max);
                    logger.info(operation + " - Progress " + format.format(this.count * 100.0 / max) + "%");
                }
            }
            // JSch cancels the transfer when count returns false, so the transfer stops once the
            // calling thread's channel is no longer connected.
            return isConnected();
        }

        @Override
        public void end() {
            logger.info(operation + " End !");
        }
    }

    @Override
    public void cd(String path) {
        try {
            if (StringUtils.isEmpty(path)) { throw new NullPointerException("path cannot be null"); }
            getThisChannel().cd(path);
        } catch (SftpException e) {
            logger.error("cd command exception:" + e.getMessage() + " , path:" + path, e);
            throw new SSLCommandException("cd command exception:" + e.getMessage() + " , path:", e);
        }
    }

    @Override
    public void get(String src, String dest, boolean useMonitor) throws SftpException {
        if (!StringUtils.isEmpty(src)
            && !StringUtils.isEmpty(dest)) {
            if (useMonitor) {
                getThisChannel().get(src, dest, new MySftpProgressMonitor());
            } else {
                getThisChannel().get(src, dest);
            }
        } else { throw new NullPointerException("src or dest cannot be null"); }
    }

    @Override
    public void put(String src, String dest, boolean useMonitor) throws SftpException {
        if (!StringUtils.isEmpty(src)
            && !StringUtils.isEmpty(dest)) {
            if (useMonitor) {
                getThisChannel().put(src, dest, new MySftpProgressMonitor());
            } else {
                getThisChannel().put(src, dest);
            }
        } else { throw new NullPointerException("src or dest cannot be null"); }
    }

    @Override
    public boolean getIfAbsent(String src, String dest, boolean useMonitor) throws SftpException {
        if (!StringUtils.isEmpty(src)
            && !StringUtils.isEmpty(dest)) {

            // 获取远程文件名
            String fileName = src;
            if (src.contains(remoteFileSeparator)) {
                fileName = src.substring(src.lastIndexOf(remoteFileSeparator) + 1);
            }
            boolean ifAbsent = true;
            File destFile = new File(dest);
            if (destFile.isDirectory()) {
                ifAbsent = !new File(dest + File.separator + fileName).exists();
            } else if (destFile.isFile()) {
                ifAbsent = !destFile.exists();
            }
            if (ifAbsent) {
                if (useMonitor) {
                    getThisChannel().get(src, dest, new MySftpProgressMonitor());
                } else {
                    getThisChannel().get(src, dest);
                }
                return true;
            } else {
                return false;
            }
        } else { throw new NullPointerException("src or dest cannot be null"); }
    }

    @Override
    public boolean putIfAbsent(String src, String dest, boolean useMonitor) throws SftpException {
        if (!StringUtils.isEmpty(src)
            && !StringUtils.isEmpty(dest)) {
            // 远程目录
            String path = dest;
            // 本地文件名
            String fileName = src;
            if (src.contains(File.separator)) {
                fileName = src.substring(src.lastIndexOf(File.separator) + 1);
            }
            // 校验远程是否存在同名文件
            for (Object objItem : getThisChannel().ls(path)) {
                ChannelSftp.LsEntry entryItem = (ChannelSftp.LsEntry) objItem;
                if (entryItem.getFilename().equals(fileName)) { return false; }
            }
            if (useMonitor) {
                getThisChannel().put(src, dest, new MySftpProgressMonitor());
            } else {
                getThisChannel().put(src, dest);
            }
            return true;
        } else { throw new NullPointerException("src or dest cannot be null"); }
    }

    @Override
    public InputStream getInputStream(String src) throws SftpException {
        if (StringUtils.isEmpty(src)) { throw new NullPointerException("src cannot be null !"); }
        return getThisChannel().get(src);
    }

    @Override
    public OutputStream putOutputStream(String dest) throws SftpException {
        if (StringUtils.isEmpty(dest)) { throw new NullPointerException("dest cannot be null !"); }
        return getThisChannel().put(dest);
    }

    @Override
    public String pwd() throws SftpException {
        return getThisChannel().pwd();
    }

    @Override
    public void mkdir(String path) throws SftpException {
        if (StringUtils.isEmpty(path)) { throw new NullPointerException("path cannot be null !"); }
        getThisChannel().mkdir(path);
    }

    @Override
    public void rm(String path) throws SftpException {
        if (StringUtils.isEmpty(path)) { throw new NullPointerException("path cannot be null !"); }
        getThisChannel().rm(path);
    }

    @Override
    public void reopenInnerChannel() throws SSLConnectionException {
        // Disconnects this thread's current channel, even if it is still connected, and connects a
        // new one in its place.
        client.closeChannel(sftpChannelLocal.get());
        // connectChannel sets the ThreadLocal only after a successful connect; if it fails, the
        // channel already passed to closeChannel stays stored.
        connectChannel();
    }

    @Override
    public void rmdir(String dirPath) throws SftpException {
        if (StringUtils.isEmpty(dirPath)) { throw new NullPointerException("dirPath cannot be null !"); }
        getThisChannel().rmdir(dirPath);
    }

    @Override
    public boolean remoteIfExists(String path, String fileName) throws SftpException {
        if (!StringUtils.isEmpty(path)
            && !StringUtils.isEmpty(fileName)) {
            // 校验远程是否存在文件
            for (Object objItem : getThisChannel().ls(path.trim())) {
                ChannelSftp.LsEntry entryItem = (ChannelSftp.LsEntry) objItem;
                if (entryItem.getFilename().trim().equals(fileName.trim())) { return true; }
            }
            return false;
        } else { throw new NullPointerException("path or fileName cannot be null !"); }
    }

    @Override
    public boolean remoteIfExists(String filePath) throws SftpException {
        if (StringUtils.isEmpty(filePath)) { throw new NullPointerException("filePath cannot be null !"); }
        // Without a separator, the file is looked up in the current remote directory ".". For
        // example, "/data/logs/a.log" splits into "/data/logs" and "a.log", and "/a.log" into "/" and "a.log".
        String path = ".";
        String fileName = filePath;
        if (filePath.contains(remoteFileSeparator)) {
            path = filePath.substring(0, Math.max(1, filePath.lastIndexOf(remoteFileSeparator)));
            fileName = filePath.substring(filePath.lastIndexOf(remoteFileSeparator) + 1);
        }
        // The listing and the trimmed name comparison happen in the two-argument overload.
        return remoteIfExists(path, fileName);
    }

    /**
     * These two-argument overloads delegate with useMonitor set to false, so no progress is
     * logged.
     */
    @Override
    public void get(String src, String dest) throws SftpException {
        get(src, dest, false);
    }

    @Override
    public void put(String src, String dest) throws SftpException {
        put(src, dest, false);
    }

    @Override
    public boolean getIfAbsent(String src, String dest) throws SftpException {
        return getIfAbsent(src, dest, false);
    }

    @Override
    public boolean putIfAbsent(String src, String dest) throws SftpException {
        return putIfAbsent(src, dest, false);
    }

}
