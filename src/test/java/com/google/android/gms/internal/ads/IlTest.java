/*
 * Checks classes from the ads package under Robolectric. Il is tested for where it registers
 * broadcast receivers and when they stop receiving, both with and without its a(Context) call
 * first. ll and lI are tested for the data they build. Each broadcast is followed by idling the
 * main looper, so receivers have run before the asserts.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IlTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Keeps the action of each broadcast it receives, in arrival order.
     */
    private static final class Recorder extends BroadcastReceiver {
        final List<String> actions = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            actions.add(intent.getAction());
        }
    }

    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action));
        // sendBroadcast delivers through the main looper. Idling the looper runs the receivers
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keptReceiversGetTheBroadcastsOfTheirFilterUntilUnregistered() {
        Il il = new Il();
        // After this call, the recorder registered through Il is expected to receive only
        // broadcasts matching its filter: SCREEN_ON but not SCREEN_OFF.
        il.a(context);
        Recorder recorder = new Recorder();
        il.a(context, recorder, new IntentFilter(Intent.ACTION_SCREEN_ON));
        broadcast(Intent.ACTION_SCREEN_ON);
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(List.of(Intent.ACTION_SCREEN_ON), recorder.actions);

        // After unregistering, a further SCREEN_ON leaves the recorded list unchanged.
        il.a(context, recorder);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals(List.of(Intent.ACTION_SCREEN_ON), recorder.actions);
    }

    @Test
    public void receiversRegisteredBeforeStartGoStraightToTheContext() {
        Il il = new Il();
        Recorder recorder = new Recorder();
        il.a(context, recorder, new IntentFilter(Intent.ACTION_USER_PRESENT));
        // Without the earlier a(Context), the receiver is expected to be registered on the
        // application context itself, and unregistering removes it there.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(Intent.ACTION_USER_PRESENT)).size());
        il.a(context, recorder);
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(Intent.ACTION_USER_PRESENT)).size());
    }

    @Test
    public void llKeepsItsListsParallelAndOrdered() {
        // The second argument lands in list c and the third in list b. Entries are expected sorted
        // by the second argument ascending, with NaN last. Ties are broken by the third argument
        // ascending, and full ties such as d and e keep insertion order.
        il built = new ll().a("b", 2.0, 1.0).a("a", 1.0, 6.0).a("n", Double.NaN, 0.0)
                .a("c", 1.0, 3.0).a("d", 1.0, 5.0).a("e", 1.0, 5.0).a("z", 0.5, 9.0).a();
        assertEquals(List.of("z", "c", "d", "e", "a", "b", "n"), built.a);
        assertEquals(List.of(0.5, 1.0, 1.0, 1.0, 1.0, 2.0, Double.NaN), built.c);
        assertEquals(List.of(9.0, 3.0, 5.0, 5.0, 6.0, 1.0, 0.0), built.b);
    }

    @Test
    public void lIPutsItsListUnderAdTypes() {
        Bundle bundle = new Bundle();
        // The list is expected under the bundle key "ad_types", in its original order.
        new lI(new ArrayList<>(List.of("banner", "native"))).a(bundle);
        assertEquals(List.of("banner", "native"), bundle.getStringArrayList("ad_types"));
    }
}
