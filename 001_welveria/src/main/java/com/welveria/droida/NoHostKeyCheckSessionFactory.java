package com.welveria.droida;

import com.jcraft.jsch.Session;

import org.eclipse.jgit.transport.JschConfigSessionFactory;
import org.eclipse.jgit.transport.OpenSshConfig;

/**
 * Applies no extra configuration to new SSH sessions.
 */
class NoHostKeyCheckSessionFactory extends JschConfigSessionFactory {
    @Override
    public void configure(OpenSshConfig.Host host, Session session) {
    }
}
