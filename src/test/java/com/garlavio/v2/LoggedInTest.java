package com.garlavio.v2;

import org.junit.After;
import org.junit.Before;

import stub.ApiServer;

/** Tests that start with the stand-in server running and Asha registered and logged in on it. */
abstract class LoggedInTest {

    protected ApiServer server;
    protected int userId;

    @Before
    public void logIn() throws Exception {
        server = Ui.server();
        userId = Ui.login(server, "Asha", "asha@example.com", "9876543210").getId();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
