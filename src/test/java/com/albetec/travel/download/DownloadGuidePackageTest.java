/*
 * Downloads free package 1 for offline use and follows it through the downloads screen's two tabs
 * to its deletion, then checks the refusals. The local record, looked up with the package id as
 * key, shows its state and whether it finished. Robolectric only records the app's start of
 * FileDownloader's service, so runDownloadService creates and starts it by hand, and the download
 * progresses only after that call. Each tab's list is found through the fragment whose PAGE_TYPE
 * argument matches.
 */
package com.albetec.travel.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.MyDownloadActivity;
import com.albetec.travel.activity.TravelPackageDetailsActivity;
import com.albetec.travel.fragment.DownloadFragment;
import com.albetec.travel.global.AppConstants;
import com.albetec.travel.model.local.DownloadModel;
import com.albetec.travel.shop.Shop;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Job 23: downloading a guide package for offline use, and the downloads screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadGuidePackageTest {

    // "西湖经典导览", free
    private static final long PACKAGE = 1;

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    /** The list of the downloads screen's tab: 14 downloading, 15 downloaded. */
    private static RecyclerView list(MyDownloadActivity downloads, int pageType) {
        // Each download fragment carries its tab in the PAGE_TYPE argument; the first one that
        // matches gives its recycler view, and no match fails the test.
        for (Fragment fragment : downloads.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DownloadFragment && fragment.getArguments().getInt("PAGE_TYPE") == pageType) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no tab " + pageType);
    }

    /** Runs FileDownloader's service (in the app's process) as Android would on the app's start of it. */
    private static void runDownloadService() {
        // The next recorded service start, if any, is used to create the shared main-process
        // service and send it one start command, as the system would.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (start != null) {
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, start).create().startCommand(0, 1);
        }
    }

    private static DownloadModel record() {
        // The package's local download record, keyed by the package id; null once it is taken off
        // the queue or deleted.
        return SugarRecord.findById(DownloadModel.class, PACKAGE);
    }

    @Test
    public void downloadPauseResumeFinishAndDelete() {
        Shop.logInNewUser("下载", 0, 0);
        TravelPackageDetailsActivity details = Shop.details(PACKAGE);
        assertEquals("未下载", ((TextView) details.findViewById(R.id.text_download)).getText().toString());
        details.findViewById(R.id.ll_immediately_download).performClick();
        assertEquals("已将导游包加入下载列表", AppTestSupport.confirmation());
        AppTestSupport.confirm();
        MyDownloadActivity downloads = AppTestSupport.next(details, MyDownloadActivity.class);
        RecyclerView downloading = list(downloads, 14);
        RecyclerView downloaded = list(downloads, 15);
        assertTrue(AppTestSupport.waitFor(() -> downloading.getChildCount() == 1, 10_000));

        // pause, then resume
        downloading.getChildAt(0).findViewById(R.id.ll_play_pause).performClick();
        // Pausing sets the record's state to 1, and resuming sets it back to 0.
        assertEquals(1, record().getState());
        AppTestSupport.pass(100);
        downloading.getChildAt(0).findViewById(R.id.ll_play_pause).performClick();
        assertEquals(0, record().getState());

        // Only now does the download service run, so the file transfer starts here.
        runDownloadService();
        // Done means the record's download flag is 1 and the item has moved to the downloaded tab;
        // up to 20 seconds are allowed.
        assertTrue(AppTestSupport.waitFor(() -> record().getDownload() == 1 && downloaded.getChildCount() == 1, 20_000));
        assertEquals(0, downloading.getAdapter().getItemCount());
        assertEquals("已下载", ((TextView) details.findViewById(R.id.text_download)).getText().toString());
        // Files land in a folder named after the package id, and their number must equal the
        // record's file count.
        File folder = new File(AppConstants.guidePackagesPath, "" + PACKAGE);
        assertTrue(new File(folder, "guide.wav").length() > 0);
        assertEquals(record().getFileCount(), folder.list().length);

        // delete it in the downloaded tab's edit mode
        ((TabLayout) downloads.findViewById(R.id.tabLayout)).getTabAt(1).select();
        downloads.findViewById(R.id.text_right).performClick();
        AppTestSupport.pass(100);
        downloaded.getChildAt(0).findViewById(R.id.ll_download_item).performClick();
        ((View) downloaded.getParent()).findViewById(R.id.btn_delete_download).performClick();
        assertEquals("删除后需再次下载才能使用，确认删除吗？", AppTestSupport.confirmation());
        AppTestSupport.confirm();
        assertTrue(AppTestSupport.waitFor(() -> downloaded.getAdapter().getItemCount() == 0, 10_000));
        // Deleting removes both the record and the package's folder.
        assertNull(record());
        assertFalse(folder.exists());
    }

    @Test
    public void unboughtOrQueuedPackagesAreNotDownloadedAgainAndDeletesNeedASelection() {
        Shop.logInNewUser("不下载", 0, 0);
        // "故宫宫殿讲解" is charged and not bought
        Shop.details(3).findViewById(R.id.ll_immediately_download).performClick();
        // A charged, unbought package is refused with a toast asking to buy it first.
        assertTrue(AppTestSupport.waitFor(() -> "请先购买该导游包".equals(AppTestSupport.toast()), 10_000));

        TravelPackageDetailsActivity details = Shop.details(PACKAGE);
        details.findViewById(R.id.ll_immediately_download).performClick();
        AppTestSupport.confirm();
        // A second click on a package already in the queue is refused without asking again.
        details.findViewById(R.id.ll_immediately_download).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "已在下载列表".equals(AppTestSupport.toast()), 10_000));

        // taken off the queue before it ran
        MyDownloadActivity downloads = AppTestSupport.next(details, MyDownloadActivity.class);
        RecyclerView downloading = list(downloads, 14);
        assertTrue(AppTestSupport.waitFor(() -> downloading.getChildCount() == 1, 10_000));
        downloading.getChildAt(0).findViewById(R.id.ll_delete).performClick();
        assertEquals("是否从下载队列中删除？", AppTestSupport.confirmation());
        AppTestSupport.confirm();
        // Taking the item off the queue empties the list and removes its record at once, with no
        // waiting.
        assertEquals(0, downloading.getAdapter().getItemCount());
        assertNull(record());

        // nothing selected in the downloaded tab
        ((TabLayout) downloads.findViewById(R.id.tabLayout)).getTabAt(1).select();
        downloads.findViewById(R.id.text_right).performClick();
        ((View) list(downloads, 15).getParent()).findViewById(R.id.btn_delete_download).performClick();
        assertEquals("没有可删除的文件", AppTestSupport.confirmation());
    }
}
