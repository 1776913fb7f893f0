/*
 * Checks the activations log screen: paging and searching the list, then following one entry into
 * ActivationDataActivity. On that screen the user and manager names open their own screens, and
 * the share button sends a PNG of the entry through a chooser. Each started intent is caught with
 * Robolectric's shadow and used to build the next screen by hand, so the same data is walked along
 * the chain. The second test makes the first load fail by pointing both BASE_URL_IN and
 * BASE_URL_OUT where nothing answers, then restores server's base URL. A jump and a refresh must
 * each end with page 2's rows exactly once.
 */
package com.braledor.sas4manager2.Activities.LOG;

import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.idleUntilAnswered;
import static com.braledor.sas4manager2.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.ManagersService.ManagerActivity;
import com.braledor.sas4manager2.Activities.UserService.UserActivity;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.Services.ApiUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SystemActivationsActivityTest extends ScreenTest {

    @Test
    public void pagesAndSearchesTheActivationsAndAnEntryLinksOnAndIsSharedAsAPicture() throws Exception {
        SystemActivationsActivity activity = open(SystemActivationsActivity.class);
        RecyclerView log = activity.findViewById(R.id.recycler_view);
        // 12 activations at 10 a page: page 1 is full and page 2 holds the remaining 2.
        idleUntil(() -> log.getAdapter() != null && log.getAdapter().getItemCount() == 10);
        assertEquals("12", ((TextView) activity.findViewById(R.id.txt_total_records)).getText().toString());
        activity.findViewById(R.id.lay_page).performClick();
        dialogInput().setText("2");
        clickPositive();
        idleUntil(() -> log.getAdapter().getItemCount() == 2);

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.nav_search).getActionView();
        // "samir" narrows the list to one row; clicking it opens the entry screen with that
        // activation's fields as string extras.
        search.setQuery("samir", true);
        idleUntil(() -> log.getAdapter().getItemCount() == 1);
        row(log, 0).performClick();
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals("Weekly 2M", entry.getStringExtra("profile"));
        assertEquals("samir", entry.getStringExtra("user_username"));

        // The screen is built from the captured intent, so it shows exactly the extras the list
        // passed.
        ActivationDataActivity data = Robolectric.buildActivity(ActivationDataActivity.class, entry).setup().get();
        assertEquals("20 ", ((TextView) data.findViewById(R.id.txt_price)).getText().toString());
        data.findViewById(R.id.txt_user_username).performClick();
        Intent user = shadowOf(data).getNextStartedActivity();
        // The username opens UserActivity with the user's id as a string extra; the manager name
        // does the same for ManagerActivity below.
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("11", user.getStringExtra("id"));
        data.findViewById(R.id.txt_manager_name).performClick();
        Intent manager = shadowOf(data).getNextStartedActivity();
        assertEquals(ManagerActivity.class.getName(), manager.getComponent().getClassName());
        assertEquals("2", manager.getStringExtra("id"));

        data.findViewById(R.id.btn_share).performClick();
        // The started intent is the chooser; the send intent itself is carried inside it under
        // EXTRA_INTENT.
        Intent send = shadowOf(data).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is shared as a content URI whose authority is the package name plus
        // ".files".
        assertEquals(data.getPackageName() + ".files", picture.getAuthority());
        byte[] png = Files.readAllBytes(new File(data.getCacheDir(), "shared/picture.png").toPath());
        // Bytes 1 to 3 of a PNG file are the ASCII letters "PNG", so this checks that a PNG was
        // written under the cache's shared folder.
        assertEquals("PNG", new String(png, 1, 3));
    }

    private void jumpTo(SystemActivationsActivity activity, String page) {
        activity.findViewById(R.id.lay_page).performClick();
        dialogInput().setText(page);
        clickPositive();
    }

    @Test
    public void aJumpAfterAFailedLoadShowsThatPageAndARefreshShowsItOnce() throws Exception {
        // Both addresses point where nothing answers, so the first load fails.
        ApiUtils.BASE_URL_IN = ApiUtils.BASE_URL_OUT = "http://127.0.0.1:1/";
        SystemActivationsActivity activity = open(SystemActivationsActivity.class);
        RecyclerView log = activity.findViewById(R.id.recycler_view);
        idleUntilAnswered();
        ApiUtils.BASE_URL_IN = ApiUtils.BASE_URL_OUT = server.baseUrl();
        jumpTo(activity, "2");
        idleUntil(() -> log.getAdapter() != null && log.getAdapter().getItemCount() == 2);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.nav_refresh, 0);
        idleUntilAnswered();
        // A refresh of page 2 must replace its rows rather than add to them, so the count stays at
        // 2.
        assertEquals(2, log.getAdapter().getItemCount());
    }
}
