package com.zalralor.devpackage.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.CyroDor.CyroDor;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.cache.SignalCacheInternal;
import com.aldavio.sdk.core.internal.tasks.HTTPTask;
import com.aldavio.sdk.ui.internal.SignalUIInternal;
import com.dd.plist.NSDictionary;
import com.zalralor.RunningApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import showcontent.ShowContentServer;
import signalserver.SignalServer;

/** HomeActivity's joins to the other parts: Signal360 (com.aldavio) and the light show (com.CyroDor). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeJoinsTest {
    @Rule public final RunningApp app = new RunningApp();

    @Test
    public void yesToTheSignal360PromptStartsTheSdkWithTheConfiguredKey() throws Exception {
        for (Class<?> singleton : new Class<?>[] {SignalInternal.class, SignalUIInternal.class, SignalCacheInternal.class}) {
            Field instance = singleton.getDeclaredField("gInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        SignalServer signal = new SignalServer();
        try {
            HTTPTask.URL_SERVER = signal.url();
            signal.putApplication("app-key-1", false);
            ShadowStatFs.registerStats("/", 100000, 100000, 100000);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            app.backend.config().put("kSignal360Enabled", "1");
            app.backend.config().put("kSignal360ApiKey", "app-key-1");

            HomeActivity home = app.home();
            AlertDialog prompt = null;
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
                TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
                if (message != null && message.getText().toString().contains(home.getString(com.zalralor.devpackage.R.string.privacy_link)))
                    prompt = (AlertDialog) dialog;
            }
            assertNotNull("HomeActivity asks for the microphone", prompt);
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 300 && !SignalInternal.getInternal().isRegistered(); i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
            assertTrue("the SDK registered the app's key", SignalInternal.getInternal().isRegistered());
            assertEquals(View.VISIBLE, home.findViewById(com.zalralor.devpackage.R.id.signal360_container).getVisibility());
        } finally {
            signal.stop();
        }
    }

    @Test
    public void theLightShowTabStartsCyroDorWithTheCrowdPixSettings() throws Exception {
        ShowContentServer show = new ShowContentServer(0, new File("stubs/showcontent"));
        try {
            app.backend.tab("CrowdPix", "Light show").put("url", "moro://CrowdPixViewController");
            NSDictionary config = app.backend.config();
            config.put("crowd_pix_account_number", "000001");
            config.put("crowd_pix_client_name", "Sample Client");
            config.put("crowd_pix_show_name", "Sample Show");
            config.put("crowd_pix_notifications_title", "Light show");
            config.put("crowd_pix_content_server", show.url());

            Intent started = app.tapTab("Light show");
            assertEquals(CyroDor.class.getName(), started.getComponent().getClassName());
            assertEquals("000001", started.getStringExtra("AccountNumber"));
            assertEquals("Sample Client", started.getStringExtra("ClientName"));
            assertEquals("Sample Show", started.getStringExtra("ShowName"));
            assertEquals("Light show", started.getStringExtra("NotificationsTitle"));
            assertEquals(show.url(), started.getStringExtra("ShowContentServer"));
        } finally {
            show.stop();
        }
    }
}
