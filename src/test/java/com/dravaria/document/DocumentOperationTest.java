/*
 * Robolectric tests for opening a document in an office app and for the client service that app
 * binds back to. setUp starts the SDK, builds an activity and writes a small report.docx in the
 * files dir. installOffice makes the shadow package manager list an office package, and
 * bindAsOffice plays that app's side by binding MOfficeClientService and fetching its event
 * listener. The tests check the launch intent, streaming the file out and saving it back, the copy
 * and revision permissions, and the refusals for a missing app, an unsupported type and a missing
 * file.
 */
package com.dravaria.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.dravaria.IESException;
import com.dravaria.IESSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.wps.moffice.client.ActionType;
import cn.wps.moffice.client.OfficeEventListener;
import cn.wps.moffice.client.OfficeInputStream;
import cn.wps.moffice.client.OfficeOutputStream;
import cn.wps.moffice.client.OfficeServiceClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DocumentOperationTest {
    private Application app;
    private Activity activity;
    private File doc;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        IESSDK.init(app, app.getFilesDir() + "/ieslog", IESSDK.LOG_LEVEL_INFO, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        doc = new File(app.getFilesDir(), "report.docx");
        FileOutputStream out = new FileOutputStream(doc);
        out.write("quarterly report".getBytes("UTF-8"));
        out.close();
    }

    private void installOffice(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The office app's side: it binds the SDK's client service and asks for its listener. */
    private OfficeEventListener bindAsOffice() throws Exception {
        MOfficeClientService service = Robolectric.setupService(MOfficeClientService.class);
        OfficeServiceClient client = OfficeServiceClient.Stub.asInterface(
                service.onBind(new Intent("cn.wps.moffice.client.OfficeServiceClient")));
        // getAuthorization must return 0 before the listener is fetched, and a nonzero result
        // fails every test that binds.
        assertEquals(0, client.getAuthorization().getAuthorization(new String[1]));
        return client.getOfficeEventListener();
    }

    @Test
    public void documentOpensInTheOfficeAppThroughTheClientService() throws Exception {
        installOffice("cn.wps.moffice_eng");

        assertTrue(DocumentOperation.openDocument(activity, "alice", DocumentConstant.READ_ONLY, doc.getPath()));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.wps.moffice_eng", started.getComponent().getPackageName());
        assertEquals(Uri.fromFile(doc), started.getData());
        assertEquals(DocumentConstant.READ_ONLY, started.getStringExtra("OpenMode"));
        assertTrue(started.getStringExtra("JsonData").contains("\"name\" : \"alice\""));

        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        // The office app gets the bytes through the listener, not the URI: onOpenFile writes them
        // into the given stream, and the collected text must equal what setUp wrote.
        assertEquals(0, bindAsOffice().onOpenFile(doc.getPath(), new OfficeOutputStream() {
            public int write(byte[] buffer, int offset, int length) {
                received.write(buffer, offset, length);
                return 0;
            }

            public void close() {
            }
        }));
        assertEquals("quarterly report", received.toString("UTF-8"));
    }

    @Test
    public void officeSaveWritesTheDocumentAndActionsFollowTheAuthSettings() throws Exception {
        OfficeEventListener listener = bindAsOffice();
        final byte[] edited = "edited report".getBytes("UTF-8");
        // The stream reports the whole edited text on the first read and zero bytes on every later
        // one. The file on disk must then hold exactly that text in place of the original.
        assertEquals(0, listener.onSaveFile(new OfficeInputStream() {
            private boolean done;

            public int read(byte[] buffer, int[] readSize) {
                readSize[0] = done ? 0 : edited.length;
                if (!done) {
                    System.arraycopy(edited, 0, buffer, 0, edited.length);
                }
                done = true;
                return 0;
            }

            public void close() {
            }
        }, doc.getPath()));
        assertEquals("edited report", new String(Files.readAllBytes(doc.toPath()), "UTF-8"));

        // As asserted, copy is allowed at first and refused after setCopyDisable(false), while
        // revision editing starts refused and becomes allowed after setEditRevisionDisable(true).
        // The listener picks up each change on its next call.
        assertTrue(listener.isActionAllowed(doc.getPath(), ActionType.AT_COPY));
        DocAuthController.setCopyDisable(false);
        assertFalse(listener.isActionAllowed(doc.getPath(), ActionType.AT_COPY));
        assertFalse(listener.isActionAllowed(doc.getPath(), ActionType.AT_EDIT_REVISION));
        DocAuthController.setEditRevisionDisable(true);
        assertTrue(listener.isActionAllowed(doc.getPath(), ActionType.AT_EDIT_REVISION));
    }

    @Test
    public void missingOfficeAppAndUnsupportedTypesAreRefused() throws Exception {
        try {
            // No office package is installed in this test, so a supported .docx fails with error
            // code 10001.
            DocumentOperation.openDocument(activity, "alice", DocumentConstant.NORMAL, doc.getPath());
            fail();
        } catch (IESException e) {
            assertEquals(10001, e.getErrorCode());
        }
        File image = new File(app.getFilesDir(), "photo.png");
        image.createNewFile();
        try {
            // The .png is refused with 10002 even though no office app is present either, so the
            // type refusal takes precedence over the missing app.
            DocumentOperation.openDocument(activity, "alice", DocumentConstant.NORMAL, image.getPath());
            fail();
        } catch (IESException e) {
            assertEquals(10002, e.getErrorCode());
        }
        // A path to a file that does not exist gives false instead of throwing either code.
        assertFalse(DocumentOperation.openDocument(activity, "alice", DocumentConstant.NORMAL,
                new File(app.getFilesDir(), "gone.doc").getPath()));
    }
}
