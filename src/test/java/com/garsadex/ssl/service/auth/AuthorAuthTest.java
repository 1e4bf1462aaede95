package com.garsadex.ssl.service.auth;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The EMM authorization answer must carry the random and rank the request sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthorAuthTest {

    private static String reply(int random) {
        return "<auth><ret>0</ret><interval>3600</interval><rank>2</rank><random>" + random + "</random></auth>";
    }

    @Test
    public void replyWithAnotherRandomIsRefused() {
        // what buildAuthInfo stores when it sends the request
        AuthorManager.getInstance().paramCheck.update(1234, 2);
        AuthorAuth auth = new AuthorAuth();
        assertEquals(0, auth.parseAuthorResult(reply(1234)).code);
        assertEquals(AuthorManager.ERROR_PARAM_CHECK, auth.parseAuthorResult(reply(4321)).code);
    }
}
