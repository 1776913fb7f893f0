/*
 * Tests the user editor, whose tabs are the basic and personal fragments found through the
 * fragment manager. Creating a user needs a parent and a profile as well as a username and
 * password, and each missing pick is refused by a toast. Once all are given, the save also takes
 * the first name from the personal tab, finishes with RESULT_OK, and the user then exists in the
 * store. Editing user 1 loads both tabs, and a save from the personal tab changes only the first
 * name.
 */
package com.braledor.sas4manager2.Activities.UserService;

import static com.braledor.sas4manager2.TestSupport.choose;
import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.braledor.sas4manager2.Fragments.EditBasicUserFragment;
import com.braledor.sas4manager2.Fragments.EditPersonalUserFragment;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EditUserActivityTest extends ScreenTest {

    /**
     * Waits until a fragment of the given type exists and has an inflated view, then returns the
     * first match's view; the fragment list is read again after the wait because tabs are created
     * later.
     */
    private View tab(EditUserActivity activity, Class<? extends Fragment> type) throws Exception {
        idleUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    @Test
    public void aNewUserNeedsParentProfileUsernameAndPasswordAndIsCreated() throws Exception {
        EditUserActivity activity = open(EditUserActivity.class, "new", true);
        View basic = tab(activity, EditBasicUserFragment.class);
        ((EditText) basic.findViewById(R.id.txt_username)).setText("karim");
        ((EditText) basic.findViewById(R.id.txt_password)).setText("karim1");
        basic.findViewById(R.id.btn_save).performClick();
        // With username and password set, the parent is reported missing before the profile is
        // checked.
        assertEquals(activity.getString(R.string.please_select_parent), ShadowToast.getTextOfLatestToast());
        choose(basic.findViewById(R.id.spinner_parent), 1);
        basic.findViewById(R.id.btn_save).performClick();
        assertEquals(activity.getString(R.string.please_select_profile), ShadowToast.getTextOfLatestToast());
        // Neither refused save reached the server.
        assertNull(server.store().user("karim"));

        choose(basic.findViewById(R.id.spinner_profile), 2);
        ((EditText) tab(activity, EditPersonalUserFragment.class).findViewById(R.id.txt_first_name)).setText("Karim");
        basic.findViewById(R.id.btn_save).performClick();
        idleUntil(activity::isFinishing);
        assertNotNull(server.store().user("karim"));
        assertEquals(2, server.store().profileId(server.store().user("karim").id));
        assertEquals("Karim", server.store().user("karim").firstname);
        // The activity finishes itself and reports RESULT_OK to whatever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anExistingUserIsLoadedAndItsChangesSaved() throws Exception {
        EditUserActivity activity = open(EditUserActivity.class, "id", "1");
        View personal = tab(activity, EditPersonalUserFragment.class);
        EditText firstName = personal.findViewById(R.id.txt_first_name);
        assertEquals("Ahmed", firstName.getText().toString());
        assertEquals("ahmed", ((EditText) tab(activity, EditBasicUserFragment.class).findViewById(R.id.txt_username)).getText().toString());

        firstName.setText("Ahmad");
        personal.findViewById(R.id.btn_save).performClick();
        // The save is done once the data_saved dialog shows; the store is read only after that.
        idleUntil(() -> dialogShown(activity.getString(R.string.data_saved)));
        assertEquals("Ahmad", server.store().user(1).firstname);
        // The username stays ahmed: saving from the personal tab leaves the basic fields as they
        // were.
        assertEquals("ahmed", server.store().username(1));
    }
}
