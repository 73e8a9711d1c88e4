package lorbeza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.vending.billing.PlayBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lorbeza.payment.BuyProductActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays AIR's part under Robolectric, for the tests and the example: it owns the app's Activity,
 * records the status events, and binds the Play billing stand-in for the billing intent.
 */
public class Air implements FREContext.Host {
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final PlayBillingService billing = new PlayBillingService(activity.getApplication());
    /** Each status event as {code, level}, in order. */
    public final List<String[]> events = new ArrayList<String[]>();

    public Air() {
        FREContext.host = this;
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayBillingService.class.getName()), billing);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void statusEvent(String code, String level) {
        events.add(new String[] {code, level});
    }

    public String[] lastEvent() {
        return events.get(events.size() - 1);
    }

    /** The next activity that a call started from the app's Activity, or null. */
    public Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Launches BuyProductActivity with the intent that requestPurchase started, as Android would,
     * answers its purchase screen with the billing stand-in's answer, then finishes and destroys
     * it so that its event arrives.
     */
    public void buy(Intent started) throws Exception {
        buy(started, null);
    }

    /** The same, with answer, when not null, in place of the purchase screen's data. */
    public void buy(Intent started, Intent answer) throws Exception {
        ActivityController<BuyProductActivity> controller = Robolectric.buildActivity(BuyProductActivity.class, started).setup();
        idle();
        ShadowActivity buyer = shadowOf(controller.get());
        ShadowActivity.IntentForResult screen = buyer.getNextStartedActivityForResult();
        if (screen != null) {
            buyer.receiveResult(screen.intent, Activity.RESULT_OK, answer != null ? answer : billing.answer(screen.intent));
        }
        controller.pause().stop().destroy();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static FREArray array(FREObject... elements) {
        FREArray array = FREArray.newArray(elements.length);
        for (int i = 0; i < elements.length; i++) {
            array.setObjectAt(i, elements[i]);
        }
        return array;
    }

    /** An extension as AIR loads it: initialize, createContext, getFunctions. */
    public static class Extension {
        public final FREContext context;
        public final Map<String, FREFunction> functions;

        public Extension(FREExtension initializer) {
            initializer.initialize();
            context = initializer.createContext("");
            functions = context.getFunctions();
        }

        public FREObject call(String name, FREObject... args) {
            FREObject result = functions.get(name).call(context, args);
            idle();
            return result;
        }
    }
}
