/*
 * Checks the school picker against the test server's list of three schools. Typing in the search
 * box filters the list, ticking rows works as a single choice that can also be cleared, and
 * confirming writes the chosen school's name and id into the LoginActivity's text_school view.
 * Entering the loading page state fetches getSchoolList again, and the refresh spinner stops both
 * after a success and after a failed request.
 */
package com.seltavex.exam.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seltavex.exam.R;
import com.seltavex.exam.ServerTestBase;
import com.seltavex.exam.login.LoginActivity;
import com.seltavex.librarybase.mvp.PageType;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectSchoolActivityTest extends ServerTestBase {

    /**
     * Idling 100 ms lets the RecyclerView bind its rows first; findViewHolderForAdapterPosition
     * gives null for a row that is not bound, and that would throw here.
     */
    private View row(SelectSchoolActivity activity, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.rvList.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean ticked(SelectSchoolActivity activity, int position) {
        return ((CheckBox) row(activity, position).findViewById(R.id.select_school)).isChecked();
    }

    @Test
    public void searchTickAndConfirmSendsTheSchoolToLogin() {
        // LoginActivity is built first so it is open to receive the chosen school when the picker
        // confirms.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SelectSchoolActivity activity = Robolectric.buildActivity(SelectSchoolActivity.class).setup().get();
        idleUntil(() -> activity.rvList.getAdapter().getItemCount() == 3);
        // Searching for "中" narrows the three schools to two, with 第一中学 first.
        activity.searchEdit.setText("中");
        idleUntil(() -> activity.rvList.getAdapter().getItemCount() == 2);
        assertEquals("第一中学", ((CheckBox) row(activity, 0).findViewById(R.id.select_school)).getText().toString());

        click(row(activity, 0));
        assertTrue(ticked(activity, 0));
        // Ticking a second row unticks the first, and clicking a ticked row unticks it again,
        // leaving nothing chosen.
        click(row(activity, 1));
        assertFalse(ticked(activity, 0));
        assertTrue(ticked(activity, 1));
        click(row(activity, 1));
        assertFalse(ticked(activity, 1));

        click(activity.findViewById(R.id.confirm));
        // Confirming with no school ticked only shows a toast and keeps the picker open.
        assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        click(row(activity, 1));
        click(activity.findViewById(R.id.confirm));
        assertTrue(activity.isFinishing());
        TextView school = login.findViewById(R.id.text_school);
        assertEquals("第二中学", school.getText().toString());
        // The school's id travels as the view's tag; LoginActivityTest sets the same tag to stand
        // for this choice.
        assertEquals("2", school.getTag());
    }

    @Test
    public void openingAndRefreshLoadEverySchoolAndStopTheSpinner() {
        SelectSchoolActivity activity = Robolectric.buildActivity(SelectSchoolActivity.class).setup().get();
        idleUntil(() -> activity.rvList.getAdapter().getItemCount() == 3);
        assertFalse(activity.refresh.isRefreshing());
        assertEquals("/portal/login/getSchoolList", server.lastPath);

        // Clearing lastPath means the next assertion can only pass if a new request was sent.
        server.lastPath = null;
        activity.setCurrentPage(PageType.loading);
        // The spinner is already turning when setCurrentPage returns, before the request
        // completes.
        assertTrue(activity.refresh.isRefreshing());
        idleUntil(() -> !activity.refresh.isRefreshing());
        assertEquals("/portal/login/getSchoolList", server.lastPath);
        assertEquals(3, activity.rvList.getAdapter().getItemCount());
    }

    @Test
    public void failedLoadStopsTheSpinnerAndShowsTheError() {
        SelectSchoolActivity activity = Robolectric.buildActivity(SelectSchoolActivity.class).setup().get();
        idleUntil(() -> !activity.refresh.isRefreshing());
        // The server is stopped only after the first load has finished, so only the refresh fails.
        server.stop();
        activity.setCurrentPage(PageType.loading);
        // BaseObserver gives ErrorHint the ResponseThrowable that RxUtils made, not the
        // connection error.
        idleUntil(() -> "网络连接超时，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.refresh.isRefreshing());
    }
}
