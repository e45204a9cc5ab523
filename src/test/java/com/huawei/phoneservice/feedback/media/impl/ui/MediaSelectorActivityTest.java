/*
 * Drives the media picker and its preview screen against FakeMediaStore. The store holds rows 1 to
 * 50, of which only rows 2 and 4 are videos, and the picker uses pages of 40 and allows at most
 * three picks, one of them a video. Background loads go through the RxJava io scheduler, which
 * setUp makes run inline; the last two tests swap in a TestScheduler to decide when a page
 * arrives. After each UI step the main looper is idled so posted work runs. Picks reach result
 * through the callback on MediaSelectorManager; as the assertions show, grid position p holds row
 * p+1.
 */
package com.huawei.phoneservice.feedback.media.impl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.huawei.phoneservice.feedback.R;
import com.huawei.phoneservice.feedback.media.api.exception.MediaException;
import com.huawei.phoneservice.feedback.media.api.model.MediaModel;
import com.huawei.phoneservice.feedback.media.api.result.MediaResultCallback;
import com.huawei.phoneservice.feedback.media.impl.Builder;
import com.huawei.phoneservice.feedback.media.impl.MediaConfigs;
import com.huawei.phoneservice.feedback.media.impl.MediaSelectorManager;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaSelectorActivityTest {
    /**
     * Filled by the callback's onSuccess; JUnit creates a new instance per test, so it starts
     * empty each time.
     */
    private final List<MediaModel> result = new ArrayList<>();

    /** Background work that waits until a test runs it. */
    private final TestScheduler io = new TestScheduler();

    @Before
    public void setUp() {
        // Trampoline runs each io task on the subscribing thread at once, so a page is loaded
        // before open returns; tests that need control install their own handler after this one.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        FakeMediaStore store = FakeMediaStore.install();
        for (int id = 1; id <= 50; id++) {
            // Even ids go to bucket 8 and odd ones to bucket 7; for example row 2 is a video in
            // bucket 8 and row 3 an image in bucket 7.
            store.add(id, id % 2 == 0 ? 8 : 7, id == 2 || id == 4);
        }
        Builder builder = new Builder();
        // Forty per page splits the 50 rows into a page of 40 and a page of 10.
        builder.pageSize = 40;
        builder.maxSelectNum = 3;
        builder.maxSelectVideoNum = 1;
        // The manager is a singleton the activity reads, so configs and callback must be set
        // before any activity is built.
        MediaSelectorManager.getInstance().setMediaConfigs(new MediaConfigs(builder));
        MediaSelectorManager.getInstance().setSelectResult(new MediaResultCallback() {
            @Override
            public void onSuccess(List<MediaModel> medias) {
                result.addAll(medias);
            }

            @Override
            public void onError(MediaException exception) {
            }
        });
    }

    @After
    public void tearDown() {
        // Restores the default schedulers so a handler set here, including a TestScheduler, does
        // not reach later tests in the same JVM.
        RxJavaPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MediaSelectorActivity open() {
        // setup runs the activity through create, start and resume; the idle then runs work posted
        // meanwhile, such as delivering the first page.
        MediaSelectorActivity activity = Robolectric.buildActivity(MediaSelectorActivity.class).setup().get();
        idle();
        return activity;
    }

    private static View cell(MediaSelectorActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.container);
        // RecyclerView has holders only for laid-out positions, so the scroll and idle must come
        // first or findViewHolderForAdapterPosition returns null; scrolling is also what prompts
        // the next page near the end.
        grid.scrollToPosition(position);
        idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void check(MediaSelectorActivity activity, int position) {
        // The check area is clicked rather than the cell itself, since a plain cell click opens
        // the preview.
        cell(activity, position).findViewById(R.id.ll_check_host).performClick();
        idle();
    }


    @Test
    public void listsCurrentAlbumAndLoadsNextPageOnScroll() {
        MediaSelectorActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.container);
        // Only the first page of 40 is shown after opening.
        assertEquals(40, grid.getAdapter().getItemCount());

        // Bringing position 39, the last loaded one, into view loads the remaining 10.
        cell(activity, 39);
        assertEquals(50, grid.getAdapter().getItemCount());
    }

    @Test
    public void selectingPastMaximumOrVideoLimitIsRefused() {
        MediaSelectorActivity activity = open();
        // Position 1 is row 2, a video, so position 3, row 4, would be a second video past
        // maxSelectVideoNum 1; it stays unchecked and a toast gives the video count reminder.
        check(activity, 1);
        check(activity, 3);
        assertFalse(cell(activity, 3).findViewById(R.id.iv_check).isSelected());
        assertEquals(activity.getString(R.string.feedback_sdk_upload_video_count_remind), ShadowToast.getTextOfLatestToast());

        // Rows 1 and 3 join row 2 for three picks, so row 5 at position 4 would pass maxSelectNum
        // 3 and is refused, and the title counts 3.
        check(activity, 0);
        check(activity, 2);
        check(activity, 4);
        assertTrue(cell(activity, 2).findViewById(R.id.iv_check).isSelected());
        assertFalse(cell(activity, 4).findViewById(R.id.iv_check).isSelected());
        assertEquals("3 items selected", ((TextView) activity.findViewById(R.id.tvw_title)).getText().toString());
    }

    @Test
    public void submitHandsChosenItemsToCallback() {
        MediaSelectorActivity activity = open();
        check(activity, 1);
        check(activity, 2);
        // The submit control hands the picks to the callback and finishes the picker.
        activity.findViewById(R.id.ivw_select).performClick();
        idle();

        assertEquals(2, result.size());
        // Row 2 is a video and row 3 an image, so their URIs use the video and images paths with
        // the row id; here the order checked and the grid order agree.
        assertEquals("content://media/external/video/media/2", result.get(0).getUri());
        assertEquals("content://media/external/images/media/3", result.get(1).getUri());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOpensPreviewOnItemAndSwipingNearEndLoadsMore() {
        MediaSelectorActivity activity = open();
        // A plain click starts the preview for a result with request code 1003; Robolectric
        // records it instead of launching, so the test builds the preview from the recorded
        // intent.
        cell(activity, 5).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1003, started.requestCode);

        MediaExtendPreviewActivity preview = Robolectric.buildActivity(MediaExtendPreviewActivity.class,
                started.intent).setup().get();
        idle();
        ViewPager2 pager = preview.findViewById(R.id.container);
        // The preview opens at the tapped position and holds the same 40 loaded items.
        assertEquals(5, pager.getCurrentItem());
        assertEquals(40, pager.getAdapter().getItemCount());

        // Moving to 38, two before the end of the loaded 40, loads the next page inside the
        // preview.
        pager.setCurrentItem(38, false);
        idle();
        assertEquals(50, pager.getAdapter().getItemCount());

        preview.onBackPressed();
        // receiveResult passes the preview's result to the picker as onActivityResult, after which
        // the picker's grid also holds all 50 rows.
        shadowOf(activity).receiveResult(started.intent, shadowOf(preview).getResultCode(),
                shadowOf(preview).getResultIntent());
        idle();
        assertEquals(50, activity.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void swipingOverTheLastItemsBeforeTheNextPageArrivesLoadsItOnce() {
        // Io work now waits in the TestScheduler until triggerActions, here once for the first
        // page and once after the swipes.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        MediaSelectorActivity activity = open();
        io.triggerActions();
        idle();
        cell(activity, 5).performClick();
        MediaExtendPreviewActivity preview = Robolectric.buildActivity(MediaExtendPreviewActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        idle();
        ViewPager2 pager = preview.findViewById(R.id.container);
        // Both swipes reach the end zone while the next page is still queued; after a single
        // triggerActions the count of 50, not more, shows the page was added once.
        pager.setCurrentItem(37, false);
        pager.setCurrentItem(38, false);
        io.triggerActions();
        idle();
        assertEquals(50, pager.getAdapter().getItemCount());

        preview.onBackPressed();
        // The back result must carry 3 under key_preview_folder; the default 0 makes a missing
        // extra fail.
        assertEquals(3, shadowOf(preview).getResultIntent().getIntExtra("key_preview_folder", 0));
    }

    @Test
    public void firstPageArrivingBeforeTheAlbumIsShownIsFollowedByOneNextPage() throws InterruptedException {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        // The first frame waits, as on a device: the posted album refresh waits behind it, while
        // the loaded first page is delivered at once.
        ShadowChoreographer.setPaused(true);
        MediaSelectorActivity activity = open();
        // Running the queued load on another thread makes the page arrive off the main thread, as
        // on a device; join waits for it before the looper is idled.
        Thread worker = new Thread(io::triggerActions);
        worker.start();
        worker.join();
        idle();
        // Releasing the frame and advancing 100 ms lets the paused first frame and the album
        // refresh queued behind it run.
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Reaching position 39 queues the next page and triggerActions runs it; a repeated first
        // page or a second next page would push the count past 50.
        cell(activity, 39);
        io.triggerActions();
        idle();
        assertEquals(50, activity.recyclerView.getAdapter().getItemCount());
    }
}
