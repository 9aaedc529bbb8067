/*
 * Launches the app's launcher activity under Robolectric and prints what its first screen shows to
 * standard output. It asks the package manager for activities answering a main/launcher intent
 * limited to the app's own package, then builds the first match through setup. It then reports the
 * latest alert dialog if that dialog is showing. Last, it prints each row of the activity's list
 * by rendering the row through the list's adapter.
 */
package com.brirolia.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.premsa.app.WLS.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * The app's start in its host here: resolves the launcher activity from the manifest, starts it
 * and prints what its first screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // If the manifest declares no launcher activity, get(0) throws. If it declares several,
        // the first one resolved is started.
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        String name = launchers.get(0).activityInfo.name;
        // Setting the resolved class makes the intent explicit, so the started activity receives
        // an intent naming itself, as a launcher would give.
        main.setClassName(context, name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), main).setup().get();
        System.out.println("Started " + name);

        // Only the most recently created dialog is checked. One already dismissed during setup
        // fails isShowing and is not printed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            ShadowAlertDialog shadow = org.robolectric.Shadows.shadowOf(dialog);
            System.out.println("Dialog: " + shadow.getTitle());
            System.out.println("  " + shadow.getMessage());
            System.out.println("  [" + dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText()
                    + "] [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
        }
        // Expects the layout to contain a list with this id and an adapter already set by setup.
        // Otherwise a null dereference ends the run.
        ListView list = activity.findViewById(R.id.list_items);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Each row is read as a two-line item. The subtitle is printed only when visible, e.g.
            // "Row 1: Title / Sub".
            TextView title = row.findViewById(android.R.id.text1);
            TextView subtitle = row.findViewById(android.R.id.text2);
            System.out.println("Row " + (i + 1) + ": " + title.getText()
                    + (subtitle.getVisibility() == View.VISIBLE ? " / " + subtitle.getText() : ""));
        }
    }
}
