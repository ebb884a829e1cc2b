package testutil;

import org.junit.rules.ExternalResource;

import backend.BackendServer;

/** A rule: for each test, a fresh backend stand-in the app points at, and the first launch's consent. */
public class Backend extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() {
        server = Host.startBackend();
        Host.consent();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
