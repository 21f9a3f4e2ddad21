package com.quanodex.sfinder;

import com.quanodex.sfinder.modules.login.gateway.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class StartTest extends AppTest {

    @Test
    public void withNoStoredSessionTheSplashOpensTheLoginGateway() {
        host.launch();
        assertNotNull(host.runUntilShowing(LoginActivity.class, 10000));
    }
}
