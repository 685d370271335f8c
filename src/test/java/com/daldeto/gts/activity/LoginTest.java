package com.daldeto.gts.activity;

import static org.junit.Assert.assertEquals;

import com.daldeto.gts.GtsTestCase;

import org.junit.Test;

public class LoginTest extends GtsTestCase {

    @Test
    public void logInOpensDashboardWithTheUsersDetails() throws Exception {
        logIn("guard1", "pass1");
        Dashboard dashboard = next(Dashboard.class);
        assertEquals("11", prefs.getString("userid", null));
        assertEquals("Harbour Tower", prefs.getString("locationname", null));
        assertEquals(30, prefs.getInt("gts_timeinterval", 0));
    }
}
