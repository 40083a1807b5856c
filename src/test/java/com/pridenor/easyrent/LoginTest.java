package com.pridenor.easyrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridenor.easyrent.Controller.EasyRent.EasyRentActivity;

import org.junit.Test;

public class LoginTest extends AppTestCase {

    @Test
    public void smsCodeLoginOpensTheMainScreen() {
        EasyRentActivity main = login();
        assertEquals(STAFF, app().cellNumber);
        assertTrue(app().token.length() > 0);
    }
}
