/*
 * Lists Baidu CPU content items by title and runs a reading task over the landing pages they open.
 * NativeCPUManager loads pages of PAGE_SIZE items into an ArrayAdapter, and the next page is asked
 * for when the list is scrolled to its end. The SDK may report a "jump" on a front landing page
 * whose class name contains "AppActivity". The first such jump makes openTask put the progress
 * overlay on that page, and each later jump restarts the ring. onExitLp clears overlay and
 * ringBusy, so the next landing page starts over with a new task request.
 */
package com.evsanix.qhlxx.view.activity.bdnews;

import android.app.Activity;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.baidu.mobads.sdk.api.NativeCPUManager;
import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.custom.CircularProgressView;
import com.evsanix.qhlxx.view.custom.CustomApplication;

import java.util.HashMap;
import java.util.List;

import s7.HttpCallback;
import s7.HttpRequest;

/**
 * The native-list twin of BdNewsListActivity: the Baidu CPU content of the recommended channel as
 * a list of titles, a page more when the end is reached; a tap opens the item's landing page.
 * It runs the same reading task: when a landing page opens an article ("jump") and the task is not
 * done (extra "isfinsh"), the progress overlay (adwall_progresspar) is added to that page and its
 * ring fills over the server's interval; a full ring makes the server count one read, and at max
 * the task is done and the overlay goes.
 */
public class BdNewsCustomListActivity extends BaseActivity {
    /** Baidu's "推荐" channel. */
    private static final int CHANNEL = 1022;
    /**
     * Items per loadAd call.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * onLoad and openTask append "1"; only the end of a ring appends "0".
     */
    private static final String COUNT_URL = "https://api.news-reader.example/api/v2/news/sdk/zhuan/count?isfirstopen=";

    private NativeCPUManager cpuManager;
    private ArrayAdapter<IBasicCPUData> adapter;
    /**
     * The page last asked for; it starts at 1 and only grows, so each scroll to the end asks for
     * the next one.
     */
    private int page = 1;
    /**
     * Set before each loadAd and cleared by either SDK reply, so scrolling to the end during a
     * load asks for nothing more.
     */
    private boolean loading;
    /**
     * Starts from extra "isfinsh" and turns true when a reply shows count at or above max; once
     * true, jumps are ignored for as long as this screen lives.
     */
    private boolean taskDone;
    /**
     * Seconds per read, from openTask's reply; startRing turns it into milliseconds.
     */
    private int readInterval;
    /** The overlay on the landing page in front (null when none), and whether its ring runs or reports. */
    private View overlay;
    /**
     * True from the task request until its reply, when that reply added no overlay, and from a
     * ring's start until its report ends; a jump while it is true does nothing.
     */
    private boolean ringBusy;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_bdnews_custom);
        setStatusBar(R.color.white, false, true);
    }

    @Override
    protected void onLoad(Bundle bundle) {
        setOnClickListener(R.id.back);
        taskDone = getIntent().getBooleanExtra("isfinsh", false);
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // Shows the task progress on this screen before any landing page opens.
                setText(R.id.adwall_task_count, progressText(data));
            }
        }, "GET").execute(COUNT_URL + "1", null);
        adapter = new ArrayAdapter<IBasicCPUData>(mContext, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                IBasicCPUData data = getItem(position);
                view.setText(data.getTitle());
                // Reports the impression each time the row is drawn, including when a recycled
                // view is redrawn for the same item.
                data.onImpression(view);
                return view;
            }
        };
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        // handleClick opens the landing page through the SDK; the reading task starts only from
        // the SDK's later callbacks.
        list.setOnItemClickListener((parent, view, position, id) -> adapter.getItem(position).handleClick(view));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires when the last row is visible: with 10 items, first 4 and 6 visible, 10 >=
                // 10 loads page 2. total > 0 keeps an empty list from asking before the first page
                // arrives, and ++page advances the field before loadAd.
                if (!loading && total > 0 && first + visible >= total) load(++page);
            }
        });
        cpuManager = new NativeCPUManager(mActivity, "", new NativeCPUManager.CPUAdListener() {
            @Override
            public void onAdLoaded(List<IBasicCPUData> items) {
                loading = false;
                // New items go after the current ones, and addAll notifies the ListView.
                adapter.addAll(items);
            }

            @Override
            public void onAdError(String message, int code) {
                // A failed page only clears loading; page has already moved on, so the next scroll
                // to the end asks for the page after it and the failed one is not asked for again.
                loading = false;
            }

            @Override
            public void onDisLikeAdClick(int position, String reason) {
            }

            @Override
            public void onLpCustomEventCallBack(HashMap<String, Object> info, NativeCPUManager.DataPostBackListener postBack) {
                // The landing page is whichever activity CustomApplication reports; the check
                // below needs it to be present and its class name to contain AppActivity.
                Activity lp = CustomApplication.getActivity();
                if (taskDone || !"jump".equals(tostring(info.get("act"))) || lp == null || !lp.getLocalClassName().contains("AppActivity")) return;
                // The first jump on a landing page requests the task and adds the overlay; later
                // jumps on the same page restart the ring, but only while no ring runs or reports.
                if (overlay == null) openTask(lp);
                else if (!ringBusy) startRing(lp);
            }

            @Override
            public void onVideoDownloadFailed() {
            }

            @Override
            public void onVideoDownloadSuccess() {
            }

            @Override
            public void onExitLp() {
                // Leaving the landing page drops the overlay along with that page, so the next
                // landing page asks the server again and gets a fresh overlay.
                overlay = null;
                ringBusy = false;
            }
        });
        cpuManager.setPageSize(PAGE_SIZE);
        // The first page loads once the listener and the page size are set.
        load(page);
    }

    /** Asks the server for the task; below max, puts the overlay on the landing page and starts its ring. */
    private void openTask(Activity lp) {
        // Marked busy before the request, so jumps that arrive while it is out do nothing.
        ringBusy = true;
        new HttpRequest(lp, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // At or above max the task is done and no overlay is added; ringBusy stays set
                // until onFinish clears it.
                if (parseint(data.get("count")) >= parseint(data.get("max"))) {
                    taskDone = true;
                    return;
                }
                // A page that closed while the request was out gets no overlay; onFinish then
                // frees ringBusy because overlay is still null.
                if (lp.isFinishing()) return;
                overlay = LayoutInflater.from(lp).inflate(R.layout.adwall_progresspar, null, false);
                // addContentView lays the overlay over the whole landing page, on top of the
                // page's own content.
                lp.addContentView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                readInterval = parseint(data.get("interval"));
                ((TextView) overlay.findViewById(R.id.adwall_task_tip)).setText("(小提示：每篇文章至少阅读" + readInterval + "秒)");
                ((TextView) overlay.findViewById(R.id.adwall_task_count)).setText(progressText(data));
                startRing(lp);
            }

            @Override
            public void onFinish() {
                // When the request ends without having added an overlay, the ring is freed for the
                // next jump; with an overlay, startRing has already taken over ringBusy.
                if (overlay == null) ringBusy = false;
            }
        }, "GET").execute(COUNT_URL + "1", null);
    }

    /** The ring fills over readInterval seconds; then the server counts one read. */
    private void startRing(Activity lp) {
        ringBusy = true;
        // The overlay is captured, so the report updates the page that ran this ring even if
        // overlay changes meanwhile.
        View shown = overlay;
        TextView percent = shown.findViewById(R.id.circular_progress_text);
        CircularProgressView ring = shown.findViewById(R.id.circular_progress);
        // Emptied first, so each ring fills from 0 to 100 over the whole interval; an interval of
        // 15 gives 15000 ms.
        ring.setProgress(0);
        ring.startProgress(100, readInterval * 1000, new CircularProgressView.ProgressEndListener() {
            @Override
            public void onProgress(int progress) {
                percent.setText(progress + "%");
            }

            @Override
            public void onEnd() {
                new HttpRequest(lp, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> data) {
                        ((TextView) shown.findViewById(R.id.adwall_task_count)).setText(progressText(data));
                        // One reply updates both the overlay's count line and this screen's.
                        setText(R.id.adwall_task_count, progressText(data));
                        if (parseint(data.get("count")) >= parseint(data.get("max"))) {
                            taskDone = true;
                            // Only the task part of the overlay hides at max; the overlay itself
                            // stays until the page closes.
                            shown.findViewById(R.id.adwall_task_view).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Freed only after the report ends, so a jump during the report does not
                        // start a second ring.
                        ringBusy = false;
                    }
                }, "GET").execute(COUNT_URL + "0", null);
            }
        });
    }

    private static String progressText(ArrayMap<String, Object> data) {
        return "看" + data.get("max") + "篇可完成任务，已看" + data.get("count") + "篇，加油！";
    }

    private void load(int page) {
        loading = true;
        cpuManager.loadAd(page, CHANNEL, true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) finish();
    }
}
