/*
 * Runs one shell command per call on a remote server through the SSHClient built in the
 * constructor. It returns the command's standard output as a string decoded with the client's
 * charset. Each call opens its own exec channel and disconnects it in finally, so no channel is
 * kept between calls.
 */
package com.aldetia.util.ssl.ssh;

import com.jcraft.jsch.ChannelExec;
import com.aldetia.util.ssl.AbstractSSLOperator;
import com.aldetia.util.ssl.SSHClient;
import com.aldetia.util.ssl.SSHOperator;
import com.aldetia.util.ssl.exception.SSLCommandException;
import com.aldetia.util.ssl.exception.SSLConnectionException;

import java.io.InputStream;

import org.apache.poi.util.IOUtils;

/**
 * 通过ssh在远程服务器执行命令工具实现类
 */
public class SSHOperatorImpl extends AbstractSSLOperator implements SSHOperator {

    /**
     * Each constructor passes its settings to a new SSHClient that is handed to the base class.
     */
    public SSHOperatorImpl(String host, int port, String username, String password, int timeoutInMs, String charset)
        throws SSLConnectionException {
        super(new SSHClient(host, port, username, password, timeoutInMs, charset));
    }

    public SSHOperatorImpl(String host, int port, String username, String password, String charset)
        throws SSLConnectionException {
        super(new SSHClient(host, port, username, password, charset));
    }

    public SSHOperatorImpl(String host, String username, String password, int timeoutInMs, String charset)
        throws SSLConnectionException {
        super(new SSHClient(host, username, password, timeoutInMs, charset));
    }

    public SSHOperatorImpl(String host, String username, String password, String charset)
        throws SSLConnectionException {
        super(new SSHClient(host, username, password, charset));
    }

    @Override
    public String executeCmd(String command) {
        ChannelExec execChannel = null;
        try {
            execChannel = (ChannelExec) openChannel();
            execChannel.setCommand(command);
            // No stdin is given to the command. The output stream is taken before connect so that
            // output produced as soon as the command starts is not missed. IOUtils.toByteArray
            // reads until the stream ends, so the call blocks until the command's output closes.
            execChannel.setInputStream(null);
            InputStream inputStream = execChannel.getInputStream();
            execChannel.connect();
            return new String(IOUtils.toByteArray(inputStream), client.getCharset());
        } catch (Exception e) {
            logger.error("ssh execute command exception : " + e.getMessage(), e);
            throw new SSLCommandException("ssh execute command exception : " + e.getMessage(), e);
        } finally {
            if (execChannel != null) {
                execChannel.disconnect();
            }
        }
    }

    @Override
    public void reopenInnerChannel() throws SSLConnectionException {
        // Exec channel, needn't reopen channel
        // So do nothing
    }

}
