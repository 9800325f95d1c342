/*
 * Tests post a request on the bus and then await the first recorded event of the wanted type.
 * Awaiting drives the main looper in 10 ms steps until that event appears or the 10 s limit fails
 * the test. PortalStandIn starts once per class and is reset before each test, so each test starts
 * from a reset portal. Matched events are removed from events, so two awaits of one type return
 * two different events.
 */
package de.lorvenix.gba;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import de.lorvenix.gba.event.LoadComponentEvent;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app against the portal stand-in and records what is posted on the app's bus. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected GbaApplication app;

    /**
     * Copy-on-write, because events can be added from other threads while await iterates over the
     * list and removes from it on the test thread.
     */
    protected final List<Object> events = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startPortal() {
        PortalStandIn.start();
    }

    @Before
    public void setUpApp() {
        PortalStandIn.reset();
        app = (GbaApplication) RuntimeEnvironment.getApplication();
        app.getEventBus().register(this);
    }

    /**
     * The bus hands every event to this method, since every event is an Object; this is the only
     * place events gets filled.
     */
    public void onEvent(Object event) {
        events.add(event);
    }

    protected void offline() {
        // Clearing the active network lets tests exercise the app's offline paths.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Posts the request and waits for the first event of that type posted after it. */
    protected <T> T load(LoadComponentEvent request, Class<T> type) {
        // Clearing first means an older event of the same type cannot satisfy this request.
        events.clear();
        app.getEventBus().post(request);
        return await(type);
    }

    /**
     * The cast is sound because only an event that passed type.isInstance is ever stored in found.
     */
    @SuppressWarnings("unchecked")
    protected <T> T await(final Class<T> type) {
        // A one-slot array, because the anonymous Callable can only write through an effectively
        // final holder.
        final Object[] found = new Object[1];
        until(new Callable<Boolean>() {
            public Boolean call() {
                for (Object event : events) {
                    if (type.isInstance(event)) {
                        found[0] = event;
                        events.remove(event);
                        return true;
                    }
                }
                return false;
            }
        });
        return (T) found[0];
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected void until(Callable<Boolean> condition) {
        // The deadline is 10000 ms from now; the condition is checked before any sleep, so one
        // that already holds returns at once without idling.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out; events: " + events);
                }
                Thread.sleep(10);
                // Each pass runs the main looper's queued work, so results posted back to the main
                // thread get delivered.
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            // Wraps exceptions thrown by the condition; the AssertionError from fail() is an
            // Error, not an Exception, so it passes through unwrapped.
            throw new AssertionError(e);
        }
    }
}
