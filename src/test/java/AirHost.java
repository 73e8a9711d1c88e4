/*
 * Runs a file of extension calls through one Air and prints what each returns, what activities it
 * starts and which status events it causes. Blank and # lines are skipped, and "product id price
 * title" lines fill the billing catalog. Every other line is "initializer function [json-args]":
 * the extension is loaded once by class name and kept, its arguments are turned into FREObjects,
 * and the function is called. Any BuyProductActivity that the call starts is carried through
 * Air.buy before the call's events are printed, so a purchase's event shows under the line that
 * asked for it.
 */
import com.adobe.fre.FREArray;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import lorbeza.Air;
import lorbeza.payment.BuyProductActivity;

import android.content.Intent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: plays AIR's part for the calls in a file (-Dcalls, else AirHost.calls beside this
 * class), one a line, and prints what comes back. Run it with
 * mvn -q test -Dtest=AirHost -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost {
    /**
     * One Air serves the whole file, so the activity, the billing catalog, owned purchases and the
     * event list carry over from line to line.
     */
    private final Air air = new Air();
    /**
     * Keyed by initializer class name, so each extension is initialized and given a context only
     * the first time a line names it, and later lines reuse that context.
     */
    private final Map<String, Air.Extension> loaded = new HashMap<String, Air.Extension>();

    @Test
    public void run() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "src/test/java/AirHost.calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A limit of 4 keeps the title whole: "product gems 0.99 A bag of gems" gives words[3]
            // = "A bag of gems". A product line with fewer than four words throws.
            String[] words = line.split("\\s+", 4);
            if (words[0].equals("product")) {
                air.billing.addProduct(words[1], words[2], words[3]);
                continue;
            }
            // Split again with a limit of 3 so a JSON argument array that contains spaces stays
            // whole in words[2]. A line with a function but no arguments gets "[]", and a line
            // with only one word throws.
            words = line.split("\\s+", 3);
            call(words[0], words[1], new JSONArray(words.length > 2 ? words[2] : "[]"));
        }
    }

    private void call(String initializer, String function, JSONArray arguments) throws Exception {
        if (!loaded.containsKey(initializer)) {
            // The name must be fully qualified, such as lorbeza.extension.InAppBillingExtension,
            // with a no-argument constructor. Otherwise reflection or the cast throws and the run
            // stops.
            loaded.put(initializer, new Air.Extension((FREExtension) Class.forName(initializer).getDeclaredConstructor().newInstance()));
        }
        Air.Extension extension = loaded.get(initializer);
        // An unknown function name is reported and skipped, and the extension stays loaded.
        if (!extension.functions.containsKey(function)) {
            System.out.println("no function " + function);
            return;
        }
        FREObject[] args = new FREObject[arguments.length()];
        for (int i = 0; i < args.length; i++) {
            args[i] = fre(arguments.get(i));
        }
        // Counting the events first lets only this call's events be printed below.
        int seen = air.events.size();
        System.out.println(function + " returned " + show(extension.call(function, args)));
        // nextStarted removes each intent as it returns it, so this drains every start. Only
        // BuyProductActivity is driven through air.buy, whose event lands before the listing
        // below, and other intents are just printed.
        for (Intent started = air.nextStarted(); started != null; started = air.nextStarted()) {
            System.out.println("started " + started.toUri(0));
            if (started.getComponent() != null && started.getComponent().getClassName().equals(BuyProductActivity.class.getName())) {
                air.buy(started);
            }
        }
        for (String[] event : air.events.subList(seen, air.events.size())) {
            System.out.println("event " + event[0] + " " + event[1]);
        }
    }

    /**
     * Nested arrays convert recursively. An Integer becomes an int, and any other Number becomes a
     * double, so 3 gives an int, 2.5 gives a double, and a number too large for an int gives a
     * double. Anything else is cast to String, so a JSON object or null throws ClassCastException.
     */
    private static FREObject fre(Object value) throws Exception {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            FREObject[] elements = new FREObject[array.length()];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = fre(array.get(i));
            }
            return Air.array(elements);
        }
        if (value instanceof Integer) {
            return FREObject.newObject((Integer) value);
        }
        if (value instanceof Number) {
            return FREObject.newObject(((Number) value).doubleValue());
        }
        if (value instanceof Boolean) {
            return FREObject.newObject((Boolean) value);
        }
        return FREObject.newObject((String) value);
    }

    /**
     * Arrays print as "[a, b]" through recursion. Other values try string, int, double and bool in
     * turn, because each getAs call throws IllegalStateException on a mismatch. Trying int before
     * double makes 42 print as "42" rather than "42.0".
     */
    private static String show(FREObject value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof FREArray) {
            FREArray array = (FREArray) value;
            StringBuilder text = new StringBuilder("[");
            for (long i = 0; i < array.getLength(); i++) {
                text.append(i > 0 ? ", " : "").append(show(array.getObjectAt(i)));
            }
            return text.append("]").toString();
        }
        try {
            return value.getAsString();
        }
        catch (IllegalStateException notString) {
        }
        try {
            return String.valueOf(value.getAsInt());
        }
        catch (IllegalStateException notInt) {
        }
        try {
            return String.valueOf(value.getAsDouble());
        }
        catch (IllegalStateException notNumber) {
        }
        return String.valueOf(value.getAsBool());
    }
}
