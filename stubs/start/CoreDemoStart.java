// The program's start under Robolectric: the stand-in servers, then the demo game's launcher
// activity as the system would start it. Run with mvn test -Dtest=CoreDemoStart
// -Drobolectric.logging=stdout to see the SDK's log.
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.lanvevex.paysdk.command.CommandManager;
import com.syvolor.coredemo.CoreDemoActivity;
import com.syvolor.paysdk.command.IComandImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CoreDemoStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StubServer.start();
        ActivityController<CoreDemoActivity> demo = Robolectric.buildActivity(CoreDemoActivity.class).setup();
        IComandImpl finished = null;
        long end = System.currentTimeMillis() + 60000;
        while ((finished == null || finished.getCallTimes() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // the system's part: run each service the SDK started
            Intent intent;
            while ((intent = shadowOf(demo.get().getApplication()).getNextStartedService()) != null) {
                Class<?> service = Class.forName(intent.getComponent().getClassName());
                System.out.println("start: running service " + service.getName());
                if (IntentService.class.isAssignableFrom(service)) {
                    Robolectric.buildIntentService((Class<IntentService>) service, intent).create().handleIntent();
                } else {
                    Robolectric.buildService((Class<Service>) service, intent).create().startCommand(0, 1);
                }
            }
            finished = (IComandImpl) CommandManager.getCommandTable().get(CommandManager.COMMAND_ON_SDK_INIT_FINISHED);
            Thread.sleep(20);
        }
        System.out.println("start: version check requests " + StubServer.received("/apkversion/check.do").size()
                + ", launch reports " + StubServer.received("/gamestat/ongamelaunch").size());
        System.out.println(finished != null && finished.getCallTimes() > 0
                ? "start: the SDK reported init finished (on_sdk_init_finished)" : "start: init did not finish in 60 s");
        demo.pause().stop().destroy();
        System.out.println("start: demo activity destroyed");
    }
}
