package com.welveria.droida;

import com.jcraft.jsch.Session;

import org.eclipse.jgit.transport.JschConfigSessionFactory;
import org.eclipse.jgit.transport.OpenSshConfig;

/**
 * Turns off the host key check of new SSH sessions, so unknown hosts are accepted.
 */
class NoHostKeyCheckSessionFactory extends JschConfigSessionFactory {
    @Override
    public void configure(OpenSshConfig.Host host, Session session) {
        session.setConfig("StrictHostKeyChecking", "no");
    }
}
