/*
 * Feeds XML replies through SmsDynamicPwdParser as a SAX handler and reads parseResult afterwards:
 * a password in smsDynamicPwdd comes back trimmed, while a blank one makes parseResult throw
 * IESException with code 4013.
 */
package com.dravaria.sslvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dravaria.IESException;

import java.io.ByteArrayInputStream;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmsDynamicPwdParserTest {

    /**
     * The whole document is parsed before parseResult is called, since the handler only sees
     * elements as the SAX parser reports them.
     */
    private static Object parse(String xml) throws Exception {
        SmsDynamicPwdParser parser = new SmsDynamicPwdParser();
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), parser);
        return parser.parseResult();
    }

    @Test
    public void takesThePasswordOutOfTheReply() throws Exception {
        // The spaces around " 482913 " are dropped, giving "482913".
        assertEquals("482913", parse("<root><code>0</code><smsDynamicPwdd> 482913 </smsDynamicPwdd></root>"));
    }

    @Test
    public void aReplyWithoutPasswordIsRefused() throws Exception {
        try {
            parse("<root><code>0</code><smsDynamicPwdd>  </smsDynamicPwdd></root>");
            fail();
        } catch (IESException e) {
            assertEquals(4013, e.getErrorCode());
        }
    }
}
