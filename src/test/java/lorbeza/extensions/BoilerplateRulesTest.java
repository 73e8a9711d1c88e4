/*
 * Checks the rules by which BoilerplateExtensionContext turns Probe's @Boilerplate.Method methods
 * into FREFunctions by name, alongside a finalize function. A call with too few arguments invokes
 * nothing and returns null. A return type with no FREObject mapping gives null unless the method
 * asks for JSON. SINGLETON scope reuses one context while INSTANCE makes a new one each time.
 * finalize fills the annotated fields from Air and runs PostConstruct.
 */
package lorbeza.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.Map;

import lorbeza.Air;
import lorbeza.mobile.utils.MobileUtilsExtension;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoilerplateRulesTest {

    /**
     * Point has no FREObject mapping, so point() returns null and pointAsJson() returns its public
     * fields as {"x":3,"y":4}.
     */
    public static class Point {
        public int x = 3;
        public int y = 4;
    }

    public static class Probe {
        @Boilerplate.Activity public Activity activity;
        @Boilerplate.Dispatcher public BoilerplateDispatcher dispatcher;
        @Boilerplate.Logger public BoilerplateLogger logger;
        /**
         * Counts invocations so a test can prove twice never ran.
         */
        public int calls;
        public boolean constructed;

        @Boilerplate.PostConstruct
        public void ready() {
            constructed = true;
        }

        @Boilerplate.Method
        public int twice(int value) {
            calls++;
            return 2 * value;
        }

        @Boilerplate.Method
        public Point point() {
            return new Point();
        }

        @Boilerplate.Method(format = Boilerplate.Format.JSON)
        public Point pointAsJson() {
            return new Point();
        }
    }

    private Air air;
    private Probe probe;
    private FREContext context;
    private Map<String, FREFunction> functions;

    @Before
    public void load() {
        // Air comes first because it sets FREContext.host, which finalize reads the activity from
        // and which receives the dispatcher's and logger's events.
        air = new Air();
        probe = new Probe();
        context = BoilerplateExtensionContext.fromContext(probe);
        functions = context.getFunctions();
    }

    @Test
    public void tooFewArgumentsInvokeNothing() {
        // twice needs one int, so with none the call returns null and calls stays 0.
        assertNull(functions.get("twice").call(context, new FREObject[0]));
        assertEquals(0, probe.calls);
    }

    @Test
    public void unmappedReturnTypeNeedsJson() {
        assertNull(functions.get("point").call(context, new FREObject[0]));
        assertEquals("{\"x\":3,\"y\":4}", functions.get("pointAsJson").call(context, new FREObject[0]).getAsString());
    }

    @Test
    public void singletonReusesTheContextAndInstanceMakesNew() {
        BoilerplateExtension singleton = new MobileUtilsExtension();
        // MobileUtilsExtension passes SINGLETON, so both createContext calls return the same
        // object.
        assertSame(singleton.createContext(""), singleton.createContext(""));
        BoilerplateExtension instance = new BoilerplateExtension(Probe.class, Boilerplate.Scope.INSTANCE);
        assertNotSame(instance.createContext(""), instance.createContext(""));
    }

    @Test
    public void finalizeFillsFieldsAndRunsPostConstruct() {
        functions.get("finalize").call(context, new FREObject[0]);
        assertSame(air.activity, probe.activity);
        assertTrue(probe.constructed);
        probe.dispatcher.dispatch("POINT", new Point());
        // The dispatcher sends its payload as JSON in the event's level.
        assertEquals("{\"x\":3,\"y\":4}", air.lastEvent()[1]);
        probe.logger.info("got {0}", "it");
        // The logger fills {0} with "it" and wraps the message as {"level":4,"msg":...}, with info
        // giving 4.
        assertEquals("{\"level\":4,\"msg\":\"got it\"}", air.lastEvent()[1]);
    }
}
