/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.standin;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/** Starts the hosts as they load this project: the host's own context, then every module's. */
public final class Hosts {
    private Hosts() {
    }

    /** The repository: its host context, then every alfresco/module/&#42;/module-context.xml. */
    public static ClassPathXmlApplicationContext repository() {
        return new ClassPathXmlApplicationContext("classpath:alfresco/repository-host-context.xml",
            "classpath*:alfresco/module/*/module-context.xml");
    }

    /** Share: every alfresco/web-extension/&#42;-context.xml. */
    public static ClassPathXmlApplicationContext share() {
        return new ClassPathXmlApplicationContext("classpath*:alfresco/web-extension/*-context.xml");
    }
}
