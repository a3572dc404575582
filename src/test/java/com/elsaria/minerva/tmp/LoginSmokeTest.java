package com.elsaria.minerva.tmp;

import static org.junit.Assert.assertEquals;

import com.elsaria.minerva.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginSmokeTest {
    @Test
    public void login() {
        assertEquals(TestUtil.PHONE, TestUtil.login().getPhone());
    }

    @Test
    public void loginAgain() {
        assertEquals(TestUtil.PHONE, TestUtil.login().getPhone());
    }
}
