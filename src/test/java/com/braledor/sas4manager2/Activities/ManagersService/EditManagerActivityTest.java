/*
 * Tests the manager editor, whose data load builds four tabs as fragments. The tab helper waits
 * until a tab's fragment exists with a view. The first test reads and changes fields across tabs,
 * saves with the activity's single button and checks the stored manager record. The second test
 * makes the first load fail against a closed port and dismisses the error. It then points the URLs
 * back at the test server and uses the toolbar refresh, which must still build the tabs.
 */
package com.braledor.sas4manager2.Activities.ManagersService;

import static com.braledor.sas4manager2.TestSupport.choose;
import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.braledor.sas4manager2.Fragments.EditManagerFragments.EditAdvancedManagerFragment;
import com.braledor.sas4manager2.Fragments.EditManagerFragments.EditBasicManagerFragment;
import com.braledor.sas4manager2.Fragments.EditManagerFragments.EditLimitsManagerFragment;
import com.braledor.sas4manager2.Fragments.EditManagerFragments.EditPersonalManagerFragment;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.Services.ApiUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

public class EditManagerActivityTest extends ScreenTest {

    /** The view of the editor's tab of that type, once the load chain has built the tabs. */
    static View tab(FragmentActivity activity, Class<? extends Fragment> type) throws Exception {
        // A fragment can be attached before its view exists, so the wait needs both an instance of
        // the type and a non-null view. The next line takes the first such fragment; get() throws
        // if there is none.
        idleUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    @Test
    public void aManagerIsLoadedIntoTheFourTabsAndItsChangesSaved() throws Exception {
        // The manager id travels as a string extra named "id".
        EditManagerActivity activity = open(EditManagerActivity.class, "id", "3");
        View basic = tab(activity, EditBasicManagerFragment.class);
        View personal = tab(activity, EditPersonalManagerFragment.class);
        View advanced = tab(activity, EditAdvancedManagerFragment.class);
        View limits = tab(activity, EditLimitsManagerFragment.class);
        assertEquals("noor", ((EditText) basic.findViewById(R.id.txt_username)).getText().toString());
        EditText company = personal.findViewById(R.id.txt_company);
        assertEquals("Noor Net", company.getText().toString());
        EditText maxUsers = advanced.findViewById(R.id.txt_max_users);
        assertEquals("100", maxUsers.getText().toString());

        choose(basic.findViewById(R.id.spinner_group), 1);
        company.setText("Noor Fiber");
        maxUsers.setText("150");
        choose(advanced.findViewById(R.id.spinner_site), 2);
        ((CompoundButton) limits.findViewById(R.id.switch_limit_rename)).setChecked(true);
        ((EditText) limits.findViewById(R.id.txt_limit_rename_count)).setText("5");
        // One save sends the changes made in all four tabs, as the checks on the stored record
        // show.
        activity.findViewById(R.id.btn_save).performClick();
        idleUntil(() -> dialogShown(activity.getString(R.string.data_saved)));

        Store.Manager noor = server.store().manager(3);
        assertEquals("Noor Fiber", noor.company);
        assertEquals(150, noor.maxUsers.intValue());
        assertEquals(2, noor.siteId.intValue());
        assertEquals(1, noor.limitRename);
        assertEquals(5, noor.limitRenameCount.intValue());
        // The group id checked here was set by the spinner choice in the basic tab.
        assertEquals(1, noor.aclGroupId.intValue());
        // Values the form did not touch survive the save: the permission list still holds the
        // managers index right, and the password is unchanged.
        assertTrue(noor.permissions.contains("prm_managers_index"));
        assertEquals("noor1", noor.password);
        // A successful save closes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefreshAfterAFailedFirstLoadBuildsTheTabs() throws Exception {
        // Both base URLs point at a port where nothing listens, so the first load ends in a
        // connection error.
        ApiUtils.BASE_URL_IN = ApiUtils.BASE_URL_OUT = "http://127.0.0.1:1/"; // nothing listens there
        EditManagerActivity activity = open(EditManagerActivity.class, "id", "3");
        idleUntil(() -> dialogShown(activity.getString(R.string.con_not_connect_to_server)));
        // The error dialog is cancelled, which leaves the editor open with no tabs built yet.
        ShadowDialog.getLatestDialog().cancel();
        // Both URLs are restored before the refresh, so whichever one the editor uses reaches the
        // test server.
        ApiUtils.BASE_URL_IN = ApiUtils.BASE_URL_OUT = server.baseUrl();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.nav_refresh, 0);
        // These tabs can only come from the load that the refresh started.
        View basic = tab(activity, EditBasicManagerFragment.class);
        assertEquals("noor", ((EditText) basic.findViewById(R.id.txt_username)).getText().toString());
    }
}
