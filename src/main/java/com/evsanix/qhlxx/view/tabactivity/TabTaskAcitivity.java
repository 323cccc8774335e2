/*
 * Runs the task page. It fetches the task list from the server, draws one row per task with a
 * button that depends on the row's status, and binds each row's click by task id. Most flows show
 * an ad or a dialog and then post a ticket to the server to claim coins. Task 27 (install during
 * an ad) and tasks 30/31 (install, then keep using the app) share the fields below across
 * callbacks, two broadcast receivers and lifecycle calls. On each return to the page, onResume
 * redraws the cached list, reloads it, and then finishes any claim that was waiting for the user
 * to come back.
 */
package com.evsanix.qhlxx.view.tabactivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.WxLoginActivity;
import com.evsanix.qhlxx.view.activity.CsjNewsActivity;
import com.evsanix.qhlxx.view.activity.DetailActivity;
import com.evsanix.qhlxx.view.activity.SettingPhoneActivity;
import com.evsanix.qhlxx.view.activity.TiXianNewActivity;
import com.evsanix.qhlxx.view.activity.VideoActivity;
import com.evsanix.qhlxx.view.activity.WaiMaiActivity;
import com.evsanix.qhlxx.view.activity.WebDouYinActivity;
import com.evsanix.qhlxx.view.activity.ZhuanPanActivity;
import com.evsanix.qhlxx.view.activity.bdnews.BdNewsCustomListActivity;
import com.evsanix.qhlxx.view.activity.bdnews.BdNewsListActivity;
import com.evsanix.qhlxx.view.custom.CustomApplication;
import com.evsanix.qhlxx.view.dialog.QianDaoDialog;
import com.evsanix.qhlxx.view.dialog.RewardDialog;
import com.evsanix.qhlxx.view.dialog.ShareDialog;
import com.fendasz.moku.planet.entity.MokuOptions;
import com.fendasz.moku.planet.helper.MokuHelper;
import com.evsanix.qhlxx.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ad.AdManager;

import n7.AppConfig;

import s7.HttpCallback;
import s7.HttpRequest;

import p7.PrefsHelper;

import util.CalendarHelper;
import v7.AppUtils;

@SuppressLint("ValidFragment")
public class TabTaskAcitivity extends BaseActivity {

  /**
   * Set only once the task-27 click ticket has arrived during the ad. onAdEnd claims the reward
   * only while this is true, so an ad that ends before that response counts as not done.
   */
  private boolean receiverRegistered = false;
  /**
   * Package name caught by InstallBroadcastReceiver during the task-27 ad. It is used to relaunch
   * that app and to show its label, and it is cleared once the reward is fully paid or given up.
   */
  private String installedPackage = "";
  /**
   * Ticket from the task-27 click request, sent with the claim when the ad ends and then cleared.
   */
  private String videoTicket = "";
  /**
   * Ticket from videodown2/start, set after the task-27 app is relaunched. requestVideoEndReward
   * does nothing while it is empty.
   */
  private String taskTicket = "";
  /**
   * Static ticket for the task 30/31 flow, shared by startVideoTask, claimPendingReward and the
   * dialogs that give up the task.
   */
  private static String ticket = "";
  /**
   * Static package installed while the task 30/31 ad shows. Empty means nothing was installed, and
   * the ad-end check then rejects the task.
   */
  private static String targetPackage = "";
  /**
   * The "one more step" dialog of tasks 30/31. While it exists, showCountdownDialog only rewrites
   * its text instead of stacking a new dialog.
   */
  private AlertDialog waitDialog;
  /**
   * Baseline for tasks 30/31. For 31 it holds wall-clock milliseconds at install or launch. For 30
   * it holds the new app's foreground total from usage stats at install time.
   */
  private static long startTime;
  private PackageAddReceiver packageReceiver;
  /**
   * Task to open on arrival, read from the launch intent or from a result with request code 69. -1
   * means none.
   */
  private int taskId;
  /**
   * Set to 30 or 31 by startVideoTask before anything else reads it. It picks the ad slot, the
   * timing method and the dialog wording.
   */
  private int taskType = 0;
  private InstallBroadcastReceiver installReceiver;
  /**
   * Set after the task-27 app is launched from a reward dialog. The next onResume clears it and
   * calls requestVideoEndReward exactly once.
   */
  private boolean pendingTask = false;
  /**
   * Running foreground time of task 31 across reports. The ad-end report resets it, and each later
   * claimPendingReward adds to it.
   */
  private static long totalDuration;
  /**
   * Static flag meaning the user left to use the target app. claimPendingReward acts only while it
   * is set and clears it first.
   */
  private static boolean awaitingReturn;
  /** The countdowns of the rows on screen; a new list or the page's end cancels them. */
  private final List<CountDownTimer> taskTimers = new ArrayList<>();

  /**
   * Row click for task 30: starts the register-and-try flow.
   */
  private void startRegisterTask(View v) {
    startVideoTask(30);
  }

  /**
   * Row click for task 31: starts the same flow, but time is measured by wall clock.
   */
  private void startWatchTask(View v) {
    startVideoTask(31);
  }

  private void closeActivity(View v) {
    finish();
  }

  private void openWxLogin(View v) {
    startActivity(WxLoginActivity.class);
  }

  private void openShareDialog(View v) {
    startActivity(new Intent(mActivity, ShareDialog.class));
  }

  private void openSettingPhone(View v) {
    startActivity(new Intent(mActivity, SettingPhoneActivity.class));
  }

  private void showPermissionDialog(View v) {
    showCalendarPermissionDialog();
  }

  private void openShareDialogFromMenu(View v) {
    startActivity(new Intent(mActivity, ShareDialog.class));
  }

  private void openSpinWheel(View v) {
    startActivity(new Intent(mActivity, ZhuanPanActivity.class));
  }

  private void openSVideo(View v) {
    startActivity(AppConfig.sdkMode ? TabSVideoSdkAcitivity.class : TabSVideoActivity.class);
  }

  private void openHome(View v) {
    startActivity(AppConfig.sdkMode ? TabHomeSdkActivity.class : TabHomeActivity.class);
  }

  private void openDouyinWeb(View v) {
    startActivity(WebDouYinActivity.class);
  }

  /**
   * Asks the server for a URL and opens it with ACTION_VIEW. If no app can handle it, or anything
   * else throws, a toast asks the user to install the needed app.
   */
  private void openAlipayTransfer(View v) {
    new HttpRequest(mActivity, new HttpCallback() {
      @Override
      public void onSuccess(ArrayMap<String, Object> data) {
        try {
          Uri uri = Uri.parse(tostring(data.get("url")));
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        } catch (Exception e) {
          AppUtils.showToast(mActivity, "请先安装支付宝App");
        }
      }
    }, "GET").execute("https://task-server.example/api/v2/zhuan/aliaaa", null);
  }

  private void openMeituanTask(View v) {
    new HttpRequest(mActivity, new HttpCallback() {
      @Override
      public void onSuccess(ArrayMap<String, Object> data) {
        try {
          Uri uri = Uri.parse(tostring(data.get("url")));
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        } catch (Exception e) {
          AppUtils.showToast(mActivity, "请先安装美团App");
        }
      }
    }, "GET").execute("https://task-server.example/api/v2/zhuan/mt", null);
  }

  private void openDetailKankan(View v) {
    Intent intent = new Intent(mActivity, DetailActivity.class);
    intent.putExtra("act", "kankan");
    startActivity(intent);
  }

  private void openVideoPage(View v) {
    Intent intent = new Intent(mActivity, VideoActivity.class);
    intent.putExtra("isfinsh", true);
    startActivity(intent);
  }

  private void openBdNewsList(View v) {
    Intent intent = new Intent(mActivity, AppConfig.customNewsEnabled ? BdNewsCustomListActivity.class : BdNewsListActivity.class);
    intent.putExtra("isfinsh", true);
    startActivity(intent);
  }

  /**
   * Keeps calendar events in step with the server's list, matching events by title. It needs
   * login, both calendar permissions and API 24 or higher; otherwise it does nothing. The server's
   * times are in seconds and are multiplied by 1000.
   */
  private void syncCalendarReminders() {
    if (!AppConfig.loggedIn) {
      return;
    }
    if (hasCalendarPermission() && Build.VERSION.SDK_INT > 23) {
      new HttpRequest(mActivity, new HttpCallback() {
        @Override
        public void onSuccess(ArrayMap<String, Object> data) {
          List calendars = (List) data.get("data");

          for (int i = 0; i < calendars.size(); i++) {
            // Entries flagged is_del == 1 remove the event that has this title.
            if (parseint(((ArrayMap) calendars.get(i)).get("is_del")) == 1) {
              CalendarHelper.deleteEvent(mActivity, tostring(((ArrayMap) calendars.get(i)).get("title")));
            } else {
              long start = CalendarHelper.queryEventTime(mActivity, tostring(((ArrayMap) calendars.get(i)).get("title")));
              // A stored start of 0 means no event with this title exists yet, so the event is
              // added.
              if (start == 0) {
                CalendarHelper.addEvent(mActivity, tostring(((ArrayMap) calendars.get(i)).get("title")), tostring(((ArrayMap) calendars.get(i)).get("description")), Long.parseLong(tostring(((ArrayMap) calendars.get(i)).get("remindertime"))) * 1000, Long.parseLong(tostring(((ArrayMap) calendars.get(i)).get("enddate"))) * 1000, parseint(((ArrayMap) calendars.get(i)).get("previousdate")), parseint(((ArrayMap) calendars.get(i)).get("is_repeat")));
              } else {
                long end = Long.parseLong(tostring(((ArrayMap) calendars.get(i)).get("remindertime"))) * 1000;
                // repeating reminders are re-added once 13 days have passed
                if (parseint(((ArrayMap) calendars.get(i)).get("is_repeat")) == 1) {
                  start += 13L * 24 * 60 * 60 * 1000;
                }

                // The event is added again only when the server's reminder time is later than the
                // existing start (pushed 13 days forward for repeating events). For example, with
                // an existing start on day 0, a repeating event and a reminder on day 14, the
                // shifted start is day 13, so it is added again. A reminder on day 10 is skipped.
                if (end > start) {
                  CalendarHelper.addEvent(mActivity, tostring(((ArrayMap) calendars.get(i)).get("title")), tostring(((ArrayMap) calendars.get(i)).get("description")), Long.parseLong(tostring(((ArrayMap) calendars.get(i)).get("remindertime"))) * 1000, Long.parseLong(tostring(((ArrayMap) calendars.get(i)).get("enddate"))) * 1000, parseint(((ArrayMap) calendars.get(i)).get("previousdate")), parseint(((ArrayMap) calendars.get(i)).get("is_repeat")));
                }
              }
            }
          }
        }
      }, "GET").execute("https://task-server.example/api/v2/calendar/index", null);
    }
  }

  private void startScreenshotTask(View v) {
    startScreenshotSdk();
  }

  /**
   * True only if both read and write calendar permissions are granted.
   */
  private boolean hasCalendarPermission() {
    return ContextCompat.checkSelfPermission(mActivity, "android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mActivity, "android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED;
  }

  private void openCsjNews(View v) {
    startActivity(CsjNewsActivity.class);
  }

  /**
   * Reports the end of the task-27 trial with taskTicket. A response without budget_coin means the
   * reward is paid: installedPackage is cleared and the coin dialog is shown. Otherwise the
   * still-pending budget and the seconds played are shown so the user can go back to the app.
   */
  private void requestVideoEndReward() {
    if (strempty(taskTicket))
      return;
    new HttpRequest(mActivity, new HttpCallback() {
      @Override
      public void onSuccess(ArrayMap<String, Object> data) {
        if (!data.containsKey("budget_coin")) {
          installedPackage = "";
          RewardDialog.getInstance().show(mActivity, 0, parseint(data.get("coin")), 0, 0, "", "完成任务", new RewardDialog.Callback() {
            @Override
            public void onComplete() {
              // Closing the reward dialog re-runs onResume so the profile and task list refresh.
              onResume();
            }
          });
        } else {
          showPendingRewardDialog(parseint(data.get("budget_coin")), parseint(data.get("budget_coupon")), parseint(data.get("time")));
        }
      }
    }).execute("https://task-server.example/api/v2/videodown2/end", "id=27&ticket=" + taskTicket);
  }

  /**
   * Catches the first package installed while the task-27 ad shows. The data string has the form
   * "package:<name>", so the part after the colon is the name. It reports the download and then
   * unregisters itself, so later installs are ignored.
   */
  public class InstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String packageName = intent.getDataString().split(":")[1];

      if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
        installedPackage = packageName;
        new HttpRequest(mActivity, null, "GET").execute("https://task-server.example/api/v2/videodown2/down?id=27", null);

        // Clearing the field lets onAdEnd and onDestroy see that the receiver is already
        // unregistered and skip a second unregister.
        if (installReceiver != null) {
          mActivity.unregisterReceiver(installReceiver);
          installReceiver = null;
        }
      }
    }
  }

  /**
   * Request code 69 makes onActivityResult read a "taskid" extra from the sign-in dialog and open
   * that task.
   */
  private void onQianDaoClick(View v) {
    if (AppConfig.loggedIn) {
      Intent intent = new Intent(mContext, QianDaoDialog.class);
      startActivityForResult(intent, 69);
    } else {
      startActivity(WxLoginActivity.class);
    }
  }

  /**
   * Second report of the task 30/31 trial, run from onResume after the user comes back from the
   * target app. It measures the time since startTime, sends it with the ticket, and then either
   * updates the countdown dialog or pays out and clears the shared state.
   */
  private void claimPendingReward() {
    if (!awaitingReturn)
      return;
    // Cleared before the request so a second onResume cannot send a duplicate report.
    awaitingReturn = false;
    long nowTime = taskType == 31 ? System.currentTimeMillis() : getForegroundTime(targetPackage);
    long duration = nowTime - startTime;

    // task 31 accumulates the time of all visits
    if (taskType == 31) {
      // Example for task 31: the ad-end report stored 20,000 ms, and launchTargetApp reset
      // startTime. After 45,000 ms in the app, the duration becomes 65,000, and that sum is stored
      // for the next visit.
      duration += totalDuration;
      totalDuration = duration;
    }

    // The t parameter joins three parts: the duration, a zero-padded two-digit random number from
    // 0 to 98, and the user's uuid. For example, 65000 and 7 give "6500007" followed by the uuid.
    new HttpRequest(mActivity, new HttpCallback() {
      @Override
      public void onSuccess(ArrayMap<String, Object> data) {
        // A "time" key means the trial is still too short. Its value is the seconds already
        // counted, and the wait dialog shows how many remain.
        if (data.containsKey("time")) {
          showCountdownDialog(parseint(data.get("time")));
        } else {
          if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
          }

          startTime = 0;
          ticket = "";
          targetPackage = "";

          RewardDialog.getInstance().show(mActivity, 0, parseint(data.get("coin")), 0, Float.parseFloat(tostring(data.get("redbag"))), "", "完成任务", new RewardDialog.Callback() {
            @Override
            public void onComplete() {
              onResume();
            }
          });
        }
      }
    }).execute("https://task-server.example/api/v3/videodown3/index?id=" + taskType + "&ticket=" + ticket + "&t=" + duration + String.format("%02d", new Random().nextInt(99)) + AppConfig.userInfo.get("uuid"), null);
  }

  private void onClaimClick(int taskid, View v) {
    submitTaskDone(taskid);
  }

  /**
   * Explains an ad-watch task (ids 6, 11, 13 or one opened by id) using the reward values from
   * videodown/index. Its action button runs the ad through runPhoneTask. Any exception while
   * building the dialog is only printed.
   */
  private void showTaskRewardDialog(int taskid, ArrayMap<String, Object> data) {
    try {
      if (mActivity.isFinishing()) return;
      AlertDialog dialog = (new AlertDialog.Builder(mActivity)).create();
      Window window = dialog.getWindow();
      // The window content is replaced after show(), because AlertDialog installs its own layout
      // when it is first shown.
      dialog.show();
      window.setContentView(R.layout.dialog_task_usage);
      dialog.setCancelable(false);
      this.setText(window, R.id.coin_new, "+" + data.get("coin"));
      this.setText(window, R.id.coupon, "+" + data.get("coupon"));
      this.setText(window, R.id.task_title, "任务要求");
      this.setText(window, R.id.content, "点击下面按钮观看完整视频，并下载视频里面的APP试玩60秒，如果视频里不是APP则点进去体验60秒。");
      window.findViewById(R.id.btn_notice).setVisibility(View.VISIBLE);
      window.findViewById(R.id.btn_action).setOnClickListener((view) -> {
        runPhoneTask(taskid, dialog, view);
      });
      window.findViewById(R.id.btn_close).setOnClickListener((view) -> {
        dismissRewardDialog(dialog, view);
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * On API 24 or higher, the first tap asks for the calendar permissions. Once "calendarpre" is
   * stored, which happens when a denial also hides the rationale, the tap opens this app's
   * settings page with request code 0 instead. onActivityResult then checks the permissions again.
   * Lower versions only get a toast.
   */
  private void onCalendarPermissionClick(AlertDialog dialog, View view) {
    if (Build.VERSION.SDK_INT > 23) {
      if (strempty(PrefsHelper.getInstance(mActivity).getString("calendarpre"))) {
        this.requestPermissions(new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"}, 1);
      } else {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        startActivityForResult(intent, 0);
      }

      dialog.dismiss();
    } else {
      AppUtils.showToast(mActivity, "您当前安卓版本较低，无法添加");
    }
  }

  private static void dismissCalendarClose(AlertDialog dialog, View view) {
    dialog.dismiss();
  }

  /**
   * Returns the total foreground milliseconds of the package, taken from usage stats aggregated
   * over the last month up to now. It returns 0 when the package has no entry. The result is
   * compared only as a difference against an earlier reading.
   */
  private long getForegroundTime(String packageName) {
    long end = Calendar.getInstance().getTimeInMillis();
    Calendar calendar = Calendar.getInstance();
    // The range starts one month back.
    calendar.add(Calendar.MONTH, -1);
    long begin = calendar.getTimeInMillis();

    UsageStatsManager usageStatsManager = (UsageStatsManager) mActivity.getSystemService(Context.USAGE_STATS_SERVICE);
    Map<String, UsageStats> stats = usageStatsManager.queryAndAggregateUsageStats(begin, end);

    long totalTime = 0;
    for (String key : stats.keySet()) {
      if (key.equals(packageName)) {
        UsageStats value = stats.get(key);

        if (value != null) {
          totalTime = value.getTotalTimeInForeground();
        }
      }
    }

    return totalTime;
  }

  private static void dismissCalendarCancel(AlertDialog dialog, View view) {
    dialog.dismiss();
  }

  /**
   * Reloads the task list, with POST when logged in and GET otherwise. The response is kept in
   * AppConfig.cachedData so that onResume can draw the old list at once while the new one loads.
   */
  private void loadTaskList() {
    new HttpRequest(mActivity, new HttpCallback() {
      @Override
      public void onSuccess(ArrayMap<String, Object> data) {
        AppConfig.cachedData = data;
        renderTaskList(data);
      }
    }, AppConfig.loggedIn ? "POST" : "GET").execute("https://task-server.example/api/v3/zhuan2/index", null);
  }


  private void launchTargetApp(View view) {
    // Set before launching, so the onResume that follows the user's return calls
    // claimPendingReward.
    awaitingReturn = true;
    // Task 31 restarts its wall clock here, so claimPendingReward counts only this visit and adds
    // the earlier total to it.
    if (taskType == 31)
      startTime = System.currentTimeMillis();
    try {
      startActivity(mActivity.getPackageManager().getLaunchIntentForPackage(targetPackage));
    } catch (Exception e) {
      awaitingReturn = false;
      AppUtils.showToast(mActivity, "找不到该APP，请勿卸载");
    }
  }

  /**
   * On KITKAT and below the check is skipped and the method returns true.
   */
  private boolean hasUsageStatsPermission() {
    AppOpsManager appOps = (AppOpsManager) mActivity.getSystemService(Context.APP_OPS_SERVICE);
    int mode = AppOpsManager.MODE_ALLOWED;
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
      // Checks the usage-stats app-op for this app's uid. Only MODE_ALLOWED counts as granted;
      // ignored, errored or default modes all count as denied.
      mode = appOps.checkOpNoThrow("android:get_usage_stats",
          Process.myUid(), mActivity.getPackageName());
    }

    return mode == AppOpsManager.MODE_ALLOWED;
  }

  /**
   * Gives up the task 30/31 reward from the wait dialog. It closes that dialog and clears the
   * shared ticket, package and start time, so a later claim has nothing to report.
   */
  private void cancelWaitDialog(View view) {
    waitDialog.dismiss();
    waitDialog = null;
    startTime = 0;
    ticket = "";
    targetPackage = "";
  }

  /**
   * Shows the ad for a phone task and claims it with AppConfig.ticket when the ad ends. Task 11
   * uses ad slot 16, task 13 uses slot 20, and any other task uses slot 11.
   */
  private void runPhoneTask(int taskId, AlertDialog dialog, View view) {
    AdManager.getInstance().showAd(mActivity, taskId == 11 ? 16 : (taskId == 13 ? 20 : 11), "", new AdManager.AdCallback() {
      private boolean finished = false;

      @Override
      public void onAdEnd() {
        // Makes the claim run at most once, even if the ad manager reports the end more than once.
        if (finished) return;
        finished = true;
        if (strempty(AppConfig.ticket)) {
          AppUtils.showToast(mActivity, "请按要求完成任务");
          return;
        }

        new HttpRequest(mActivity, new HttpCallback() {
          @Override
          public void onSuccess(ArrayMap<String, Object> data) {
            if (dialog != null) {
              dialog.dismiss();
            }

            // The list reloads as soon as the claim succeeds, so the row shows its new status
            // behind the reward dialog.
            loadTaskList();
            RewardDialog.getInstance().show(mActivity, 0, parseint(data.get("coin")), 0, 0, "", "完成任务", new RewardDialog.Callback() {
              @Override
              public void onComplete() {
                onResume();
              }
            });
          }
        }).execute("https://task-server.example/api/v2/videodown/index", "id=" + taskId + "&ticket=" + AppConfig.ticket);
        // The ticket is cleared right after the request string is built, so it cannot be sent for
        // a second claim.
        AppConfig.ticket = "";
      }
    });
  }

  /**
   * Same as cancelWaitDialog, bound to the dialog's close button.
   */
  private void closeWaitDialog(View view) {
    waitDialog.dismiss();
    waitDialog = null;
    startTime = 0;
    ticket = "";
    targetPackage = "";
  }

  private static void dismissRewardDialog(AlertDialog dialog, View view) {
    dialog.dismiss();
  }

  private void onCompleteDialogClick(AlertDialog dialog, View v) {
    closeDialogWithApp(dialog);
  }

  private void onBackClick(View v) {
    finish();
  }

  /**
   * Closing the result dialog does not drop the task. It opens the pending-reward dialog with the
   * same budget and seconds played.
   */
  private void onRewardConfirm(AlertDialog dialog, int budgetCoin, int budgetCoupon, int time, View v) {
    dialog.dismiss();
    showPendingRewardDialog(budgetCoin, budgetCoupon, time);
  }

  /**
   * If the withdraw page is already open further back, this page simply finishes to return to it.
   * Otherwise the page opens with request code 69, so a returned taskid can start a task here.
   */
  private void onWithdrawClick(View v) {
    if (((CustomApplication) getApplicationContext()).isActivityOpen(TiXianNewActivity.class)) {
      finish();
    } else {
      Intent intent = new Intent(mContext, TiXianNewActivity.class);
      intent.putExtra("act", "jinbi");
      startActivityForResult(intent, 69);
    }
  }

  private void onRedeemDialogClick(AlertDialog dialog, View view) {
    closeDialogWithApp(dialog);
  }

  private void onWithdrawDialogClick(View v) {
    if (((CustomApplication) getApplicationContext()).isActivityOpen(TiXianNewActivity.class)) {
      finish();
    } else {
      Intent intent = new Intent(mContext, TiXianNewActivity.class);
      intent.putExtra("act", "jinbi");
      startActivityForResult(intent, 69);
    }
  }

  /**
   * Giving up the pending reward forgets the installed package.
   */
  private void onCancelRewardDialog(AlertDialog dialog, View view) {
    dialog.dismiss();
    installedPackage = "";
  }

  private void openSuipianDetail(View v) {
    if (AppConfig.loggedIn) {
      Intent intent = new Intent(mActivity, DetailActivity.class);
      intent.putExtra("act", "suipian");
      startActivity(intent);
    } else {
      startActivity(WxLoginActivity.class);
    }
  }

  /**
   * Claims a finished row (status 1 with no time left). On success it refreshes the user and the
   * list and shows the reward dialog with the server's double, coin, redbag and ticket values.
   */
  private void submitTaskDone(int taskid) {
    new HttpRequest(mActivity, new HttpCallback() {
      @Override
      public void onSuccess(ArrayMap<String, Object> data) {
        updateuser();
        loadTaskList();
        RewardDialog.getInstance().show(mActivity, parseint(data.get("double")), parseint(data.get("coin")), 0, Float.parseFloat(tostring(data.get("redbag"))), tostring(data.get("ticket")), "完成任务", new RewardDialog.Callback() {
          @Override
          public void onComplete() {
            onResume();
          }
        });
      }
    }).execute("https://task-server.example/api/v3/zhuan2/done", "id=" + taskid);
  }

  private void openUsageSettings(AlertDialog dialog, View view) {
    startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
    dialog.dismiss();
  }

  /**
   * Starts the Moku screenshot-task SDK for the current user. It sends the oaid when there is one
   * and the imei otherwise, along with title and colour options. Any exception is only printed.
   */
  private void startScreenshotSdk() {
    try {
      MokuOptions options = new MokuOptions();
      options.putString("userId", tostring(AppConfig.userInfo.get("uuid")));
      options.putString("appId", "");
      options.putString("appSecret", "");
      if (!strempty(AppConfig.oaid)) {
        options.putString("oaid", AppConfig.oaid);
      } else {
        options.putString("imei", AppConfig.imei);
      }
      options.putInteger("cutInType", 0);
      options.putString("titleText", "截图任务");
      options.putString("titleColor", "#1B4CCD");
      options.putString("statusBarColor", "#1B4CCD");
      options.putString("titleBackColor", "#ffffff");
      options.putString("titleTextColor", "#ffffff");
      MokuHelper.startSdk(mActivity, options);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void dismissUsageCancel(AlertDialog dialog, View view) {
    dialog.dismiss();
  }

  /**
   * Explains how to grant usage access, which task 30 needs to measure time in the installed app.
   * The action button opens the system usage-access list.
   */
  private void showUsageAccessDialog() {
    if (mActivity.isFinishing()) return;
    AlertDialog dialog = (new AlertDialog.Builder(mActivity)).create();
    Window window = dialog.getWindow();
    dialog.show();
    window.setContentView(R.layout.dialog_task_usage);
    dialog.setCancelable(false);
    this.setText(window, R.id.title, "开启系统权限");
    this.setText(window, R.id.btn_action, "立即开启");
    this.setText(window, R.id.usage_tip, "1、在列表中找到<b>“" + getString(R.string.app_name) + "”</b><br/>2、开启<b>允许查看使用情况</b>访问权限<br/>3、返回本APP完成任务");
    window.findViewById(R.id.usage_tip).setVisibility(View.VISIBLE);
    window.findViewById(R.id.btn_action).setOnClickListener((view) -> {
      openUsageSettings(dialog, view);
    });
    window.findViewById(R.id.cancelIcon).setOnClickListener((view) -> {
      dismissUsageCancel(dialog, view);
    });
    window.findViewById(R.id.cancelIcon).setVisibility(View.VISIBLE);
    window.findViewById(R.id.btn_close).setOnClickListener((view) -> {
      dismissUsageClose(dialog, view);
    });
  }

  private static void dismissUsageClose(AlertDialog dialog, View view) {
    dialog.dismiss();
  }

  /**
   * Binds the click of a row with status 0 (to do) by task id. Logged-out users get a login click
   * on every row. Ids not listed get no listener, and id 5 gets a listener that does nothing.
   */
  private void bindTaskClick(int taskid, View item) {
    if (!AppConfig.loggedIn) {
      item.setOnClickListener((v) -> {
        openWxLogin(v);
      });
      return;
    }

    switch (taskid) {
      case 1:
        item.setOnClickListener((v) -> {
          openShareDialog(v);
        });
        break;
      case 2:
        item.setOnClickListener((v) -> {
          openSettingPhone(v);
        });
        break;
      case 3:
        item.setOnClickListener((v) -> {
          showPermissionDialog(v);
        });
        break;
      case 4:
        item.setOnClickListener((v) -> {
          openSpinWheelFromList(v);
        });
        break;
      case 5:
        item.setOnClickListener((v) -> {
          noOp(v);
        });
        break;
      case 11:
      case 13:
      case 6:
        item.setOnClickListener((v) -> {
          onVideoTaskClick(taskid, v);
        });
        break;
      case 9:
        item.setOnClickListener((v) -> {
          requestVideoReward(v);
        });
        break;
      case 15:
        item.setOnClickListener((v) -> {
          onVoiceTaskClick(v);
        });
        break;
      case 7:
        item.setOnClickListener((v) -> {
          openSVideoFromList(v);
        });
        break;
      case 8:
        item.setOnClickListener((v) -> {
          openHomeFromList(v);
        });
        break;
      case 14:
        item.setOnClickListener((v) -> {
          openDouyinWebFromList(v);
        });
        break;
      case 30:
        item.setOnClickListener((v) -> {
          startRegisterTask(v);
        });
        break;
      case 31:
        item.setOnClickListener((v) -> {
          startWatchTask(v);
        });
        break;
      case 16:
        item.setOnClickListener((v) -> {
          openAlipayFromList(v);
        });
        break;
      case 17:
        item.setOnClickListener((v) -> {
          openWaiMai(v);
        });
        break;
      case 18:
        item.setOnClickListener((v) -> {
          openMeituanFromList(v);
        });
        break;
      case 21:
        item.setOnClickListener((v) -> {
          openDetailFromList(v);
        });
        break;
      case 22:
        item.setOnClickListener((v) -> {
          openVideoFromList(v);
        });
        break;
      case 24:
        item.setOnClickListener((v) -> {
          openBdNewsFromList(v);
        });
        break;
      case 25:
        item.setOnClickListener((v) -> {
          startScreenshotFromList(v);
        });
        break;
      case 26:
        item.setOnClickListener((v) -> {
          openCsjNewsFromList(v);
        });
        break;
      case 27:
        item.setOnClickListener((v) -> {
          showNewbieTaskDialog(v);
        });
        break;
      // Rows 32 to 34 just close this page.
      case 32:
      case 33:
      case 34:
        item.setOnClickListener((v) -> {
          closeActivity(v);
        });
    }

  }

  private void openSpinWheelFromList(View v) {
    startActivity(new Intent(mActivity, ZhuanPanActivity.class));
  }

  /**
   * Binds the click of a row whose status is neither 0, 1 nor 3, for the ids listed here only.
   * Other ids stay inert. Unlike the status-0 mapping, ids 22 and 24 open their pages with
   * "isfinsh" set to true.
   */
  private void bindTaskClickByType(int taskId, View item) {
    switch (taskId) {
      case 4:
        item.setOnClickListener((v) -> {
          openSpinWheel(v);
        });
        break;
      case 1:
        item.setOnClickListener((v) -> {
          openShareDialogFromMenu(v);
        });
        break;
      case 18:
        item.setOnClickListener((v) -> {
          openMeituanTask(v);
        });
        break;
      case 16:
        item.setOnClickListener((v) -> {
          openAlipayTransfer(v);
        });
        break;
      case 24:
        item.setOnClickListener((v) -> {
          openBdNewsList(v);
        });
        break;
      case 26:
        item.setOnClickListener((v) -> {
          openCsjNews(v);
        });
        break;
      case 22:
        item.setOnClickListener((v) -> {
          openVideoPage(v);
        });
        break;
      case 21:
        item.setOnClickListener((v) -> {
          openDetailKankan(v);
        });
        break;
      case 25:
        item.setOnClickListener((v) -> {
          startScreenshotTask(v);
        });
        break;
      case 14:
        item.setOnClickListener((v) -> {
          openDouyinWeb(v);
        });
        break;
      case 7:
        item.setOnClickListener((v) -> {
          openSVideo(v);
        });
        break;
      case 8:
        item.setOnClickListener((v) -> {
          openHome(v);
        });
    }
  }

  /**
   * Rebuilds the task list from data.get("items"). Each entry's "st" gives its status: 0 means to
   * do, 1 means counting down or ready to claim, 3 means hidden, and any other value means done.
   * Any exception stops the loop and is printed, and rows already added stay on screen.
   */
  private void renderTaskList(ArrayMap<String, Object> data) {
    try {
      ArrayList<ArrayMap<String, Object>> items = (ArrayList<ArrayMap<String, Object>>) data.get("items");
      LinearLayout container = (LinearLayout) findViewById(R.id.content);
      container.removeAllViews();
      // Old countdowns are cancelled before new rows are made. Otherwise they would keep writing
      // into removed rows and trigger extra reloads when they finish.
      for (CountDownTimer timer : taskTimers) timer.cancel();
      taskTimers.clear();

      for (int i = 0; i < items.size(); i++) {
        ArrayMap<String, Object> d = items.get(i);
        int st = parseint(d.get("st"));
        int taskId = parseint(d.get("id"));
        if (st == 3) {
          continue;
        }

        View item = View.inflate(mActivity, R.layout.listitem_task_by, null);
        // The index still counts hidden rows, so the "first" and "last" line styles follow
        // positions in the server list, not the rows that are shown.
        if (i == 1) {
          item.findViewById(R.id.line_up).setBackgroundResource(R.drawable.shape_line_p);
        } else if (i == items.size() - 1) {
          item.findViewById(R.id.line).setVisibility(View.INVISIBLE);
          item.findViewById(R.id.line_up).setBackgroundResource(R.drawable.shape_line_p2);
        }

        // Task 10 uses the download-style layout and always opens the sign-in dialog, whatever its
        // status. Its icon shows whether st is 0.
        if (taskId == 10) {
          this.setText(item, R.id.title_downapp, d.get("title"));
          this.setText(item, R.id.content_downapp, d.get("desc"));
          item.setOnClickListener((v) -> {
            onQianDaoClick(v);
          });
          ((ImageView) item.findViewById(R.id.icon_downapp)).setImageResource(st == 0 ? R.drawable.ic_download_1 : R.drawable.ic_download_2);
          item.findViewById(R.id.group_downapp).setVisibility(View.VISIBLE);
        } else {
          this.setText(item, R.id.title, d.get("title"));
          this.setText(item, R.id.desc, d.get("desc"));

          // A whole-number redbag is shown as "+n", with its badge visible only when n > 0. Any
          // other text is shown as it is and visible when not empty. For example, "5" gives "+5",
          // "0" is hidden and "1.5" is shown raw. jinbi below follows the same rule.
          try {
            int redbag = Integer.parseInt(tostring(d.get("redbag")));
            this.setText(item, R.id.coupon_text, "+" + redbag);
            item.findViewById(R.id.coupon).setVisibility(redbag > 0 ? View.VISIBLE : View.GONE);
          } catch (Exception e) {
            this.setText(item, R.id.coupon_text, d.get("redbag"));
            item.findViewById(R.id.coupon).setVisibility(!strempty(d.get("redbag")) ? View.VISIBLE : View.GONE);
          }

          item.findViewById(R.id.icon_freq).setVisibility(d.containsKey("high") && parseint(d.get("high")) == 1 ? View.VISIBLE : View.INVISIBLE);
          item.findViewById(R.id.content_freq).setVisibility(d.containsKey("high") && parseint(d.get("high")) == 1 ? View.VISIBLE : View.INVISIBLE);

          try {
            int jinbi = Integer.parseInt(tostring(d.get("jinbi")));
            this.setText(item, R.id.jinbi, "+" + jinbi);
            item.findViewById(R.id.jinbi2).setVisibility(jinbi > 0 ? View.VISIBLE : View.GONE);
          } catch (Exception e) {
            this.setText(item, R.id.jinbi, d.get("jinbi"));
            item.findViewById(R.id.jinbi2).setVisibility(!strempty(d.get("jinbi")) ? View.VISIBLE : View.GONE);
          }

          String rate;
          // rate is "done$total"
          if (!strempty(d.get("rate")) && tostring(d.get("rate")).contains("$")) {
            rate = tostring(d.get("rate"));
            String[] parts = rate.split("\\$");

            if (taskId == 23) {
              this.setText(item, R.id.progress_txt, AppUtils.formatCount(this.parseint(parts[0])) + "/" + AppUtils.formatCount(this.parseint(parts[1])));
            } else {
              this.setText(item, R.id.progress_txt, parts[0] + "/" + parts[1]);
            }

            ProgressBar progressBar = (ProgressBar) item.findViewById(R.id.progress);
            progressBar.setMax(this.parseint(parts[1]));
            progressBar.setProgress(this.parseint(parts[0]));
            item.findViewById(R.id.group_progress).setVisibility(View.VISIBLE);
          }

          if (st == 0) {
            this.setText(item, R.id.btn_action, tostring(d.get("text")));
            item.findViewById(R.id.btn_action).setBackgroundResource(R.drawable.shape_corner3);
            item.findViewById(R.id.btn_action).setVisibility(View.VISIBLE);
            item.findViewById(R.id.btn_time).setVisibility(View.GONE);
            bindTaskClick(taskId, item);
          } else if (st == 1) {
            int time = parseint(d.get("time"));
            if (time > 0) {
              // A countdown row ticks once a second and reloads the list when it ends, which makes
              // the row claimable.
              CountDownTimer taskTimer = new CountDownTimer(time * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                  // One second is added before formatting, so 4,600 ms left is passed as 5,600.
                  setText(item, R.id.btn_action, AppUtils.formatCountdown((int) (millisUntilFinished + 1000)));
                }

                @Override
                public void onFinish() {
                  loadTaskList();
                }
              };
              taskTimer.start();
              taskTimers.add(taskTimer);
              item.findViewById(R.id.btn_action).setBackgroundResource(R.drawable.shape_time);
              item.findViewById(R.id.btn_action).setVisibility(View.VISIBLE);
              item.findViewById(R.id.btn_time).setVisibility(View.GONE);
            } else {
              // A status-1 row with no time left is claimed by tapping it.
              item.setOnClickListener((v) -> {
                onClaimClick(taskId, v);
              });
              this.setText(item, R.id.btn_action, "去领取");
              item.findViewById(R.id.btn_time).setVisibility(View.VISIBLE);
              item.findViewById(R.id.btn_action).setVisibility(View.GONE);
            }
          } else {
            bindTaskClickByType(taskId, item);
            this.setText(item, R.id.btn_action, tostring(d.get("text")));
            item.findViewById(R.id.btn_action).setBackgroundResource(R.drawable.shape_time);
            item.findViewById(R.id.btn_action).setVisibility(View.VISIBLE);
            item.findViewById(R.id.btn_time).setVisibility(View.GONE);
          }

          item.findViewById(R.id.line_up).setVisibility(View.VISIBLE);
        }

        container.addView(item);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Fetches the reward values of an ad-watch task and then shows its explanation dialog.
   */
  private void onVideoTaskClick(int taskid, View v) {
    new HttpRequest(mActivity, new HttpCallback() {
      @Override
      public void onSuccess(ArrayMap<String, Object> data) {
        showTaskRewardDialog(taskid, data);
      }
    }, "GET").execute("https://task-server.example/api/v2/videodown/index?id=" + taskid, null);
  }

  /**
   * Task-27 install flow. The ad shows in slot 25. When the ad starts, a click ticket is fetched
   * and the install receiver is registered. When the ad ends, the receiver is removed and the
   * reward is claimed with that ticket. The state is reset first so an earlier attempt cannot
   * carry over.
   */
  private void startInstallTask(AlertDialog dialog) {
    receiverRegistered = false;
    videoTicket = "";
    installedPackage = "";
    AdManager.getInstance().showAd(mActivity, 25, "", new AdManager.AdCallback() {
      @Override
      public void onAdStart() {
        // Fetches the ticket only once, even if the ad reports its start again.
        if (strempty(videoTicket)) {
          new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
              videoTicket = tostring(data.get("ticket"));
              receiverRegistered = true;
              // Registers the receiver only once. It unregisters itself on the first install.
              if (installReceiver == null) {
                installReceiver = new InstallBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                intentFilter.addDataScheme("package");
                mActivity.registerReceiver(installReceiver, intentFilter);
              }
            }
          }, "GET").execute("https://task-server.example/api/v2/videodown2/click?id=27", null);
        }
      }

      @Override
      public void onAdEnd() {
        if (receiverRegistered) {
          receiverRegistered = false;
          if (installReceiver != null) {
            mActivity.unregisterReceiver(installReceiver);
            installReceiver = null;
          }

          new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
              dialog.dismiss();
              // No budget_coin means the full reward is paid. Otherwise the result dialog shows
              // what was paid now and what is still pending after the 60-second trial.
              if (!data.containsKey("budget_coin")) {
                installedPackage = "";
                RewardDialog.getInstance().show(mActivity, 0, parseint(data.get("coin")), 0, 0, "", "完成任务", new RewardDialog.Callback() {
                  @Override
                  public void onComplete() {
                    onResume();
                  }
                });
              } else {
                showRewardResultDialog(parseint(data.get("coin")), parseint(data.get("coupon")), parseint(data.get("budget_coin")), parseint(data.get("budget_coupon")), parseint(data.get("time")));
              }
            }
          }).execute("https://task-server.example/api/v2/videodown2/index", "id=27&ticket=" + videoTicket);
          videoTicket = "";
        } else {
          AppUtils.showToast(mActivity, "请按要求完成任务");
        }

      }
    });
    // This second request goes out right after the ad is shown, and its response is ignored.
    new HttpRequest(mActivity, null, "GET").execute("https://task-server.example/api/v2/videodown2/index?id=27", null);
  }

  private void openSVideoFromList(View v) {
    startActivity(AppConfig.sdkMode ? TabSVideoSdkAcitivity.class : TabSVideoActivity.class);
  }

  /**
   * Shows the prompt that offers calendar reminders. The sign icon leads into the permission
   * steps, and both close icons just dismiss it.
   */
  private void showCalendarPermissionDialog() {
    try {
      if (mActivity.isFinishing()) return;
      AlertDialog dialog = (new AlertDialog.Builder(mActivity)).create();
      Window window = dialog.getWindow();
      dialog.show();
      window.setContentView(R.layout.dialog_calendar_tip);
      dialog.setCancelable(false);
      window.findViewById(R.id.signIcon).setOnClickListener((v) -> {
        onCalendarPermissionClick(dialog, v);
      });
      window.findViewById(R.id.btn_close).setOnClickListener((v) -> {
        dismissCalendarClose(dialog, v);
      });
      window.findViewById(R.id.cancelIcon).setOnClickListener((v) -> {
        dismissCalendarCancel(dialog, v);
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void openHomeFromList(View v) {
    startActivity(AppConfig.sdkMode ? TabHomeSdkActivity.class : TabHomeActivity.class);
  }

  /**
   * Fetches the task-27 reward values and shows them in a dialog. Its action button starts the
   * install flow and passes the dialog along, so the flow can dismiss it once the claim succeeds.
   */
  private void showInstallPrompt() {
    new HttpRequest(mActivity, new HttpCallback() {
      private void onInstallClick(AlertDialog dialog, View view) {
        startInstallTask(dialog);
      }

      private void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
      }

      private void closeDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
      }

      @Override
      public void onSuccess(ArrayMap<String, Object> data) {
        AlertDialog dialog = (new AlertDialog.Builder(mActivity)).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_task_reward);
        dialog.setCancelable(false);
        setText(window, R.id.coin_new, "+" + data.get("coin"));
        setText(window, R.id.coupon, "+" + data.get("coupon"));
        window.findViewById(R.id.btn_action).setOnClickListener((v) -> {
          onInstallClick(dialog, v);
        });
        window.findViewById(R.id.cancelIcon).setOnClickListener((v) -> {
          dismissDialog(dialog, v);
        });
        window.findViewById(R.id.btn_close).setOnClickListener((v) -> {
          closeDialog(dialog, v);
        });
      }
    }, "GET").execute("https://task-server.example/api/v2/videodown2/index?id=27", null);
  }

  /**
   * Gets a ticket with type=1 and shows ad slot 9 with it. The ad callback's data carries the
   * reward, read from "reward" and "redbag".
   */
  private void requestVideoReward(View v) {
    new HttpRequest(mActivity, new HttpCallback() {
      @Override
      public void onSuccess(ArrayMap<String, Object> data) {
        AdManager.getInstance().showAd(mActivity, 9, tostring(data.get("ticket")), new AdManager.AdCallback() {
          @Override
          public void onSuccess(ArrayMap<String, Object> data) {
            updateuser();
            loadTaskList();
            RewardDialog.getInstance().show(mActivity, 0, parseint(data.get("reward")), 0, Float.parseFloat(tostring(data.get("redbag"))), "", "", new RewardDialog.Callback() {
              @Override
              public void onComplete() {
                onResume();
              }
            });
          }
        });
      }
    }).execute("https://task-server.example/api/v3/zhuan2/video", "type=1");
  }

  /**
   * Shows or updates the wait dialog. elapsed is the number of seconds the server has counted, and
   * the text asks for 60 - elapsed more; for example, 25 gives 35 seconds. The app label falls
   * back to a generic name when the package cannot be found.
   */
  private void showCountdownDialog(int elapsed) {
    String appName = "刚才下载的APP";
    try {
      PackageManager pm = mActivity.getPackageManager();
      appName = pm.getApplicationLabel(pm.getApplicationInfo(targetPackage, PackageManager.GET_META_DATA)).toString();
    } catch (PackageManager.NameNotFoundException e) {
      // keep the default label
    }
    String tip;
    if (taskType == 30) {
      tip = "1、打开<b>“" + appName + "”</b>并注册<br/>2、完成注册后体验<font color='#f32626'>" + (60 - elapsed) + "秒</font>";
    } else {
      tip = "1、点击下方按钮打开<b>“" + appName + "”</b><br/>2、完成注册后体验<font color='#f32626'>" + (60 - elapsed) + "秒</font>";
    }
    // An existing dialog only gets its text replaced, so repeated reports update a single dialog.
    if (waitDialog != null) {
      this.setText(waitDialog.getWindow(), R.id.task_desc, tip);
    } else {
      if (mActivity.isFinishing()) return;
      waitDialog = (new AlertDialog.Builder(mActivity)).create();
      Window window = waitDialog.getWindow();
      waitDialog.show();
      window.setContentView(R.layout.dialog_task_usage);
      waitDialog.setCancelable(false);
      this.setText(window, R.id.title, "还差一步◎即可领奖");
      this.setText(window, R.id.btn_action, "前往注册并体验");
      this.setText(window, R.id.cancelIcon, "放弃奖励");
      this.setText(window, R.id.task_desc, tip);
      window.findViewById(R.id.app_Icon).setVisibility(View.VISIBLE);
      window.findViewById(R.id.btn_action).setOnClickListener((view) -> {
        launchTargetApp(view);
      });
      window.findViewById(R.id.cancelIcon).setOnClickListener((view) -> {
        cancelWaitDialog(view);
      });
      window.findViewById(R.id.cancelIcon).setVisibility(View.VISIBLE);
      window.findViewById(R.id.btn_close).setOnClickListener((view) -> {
        closeWaitDialog(view);
      });
    }
  }

  private void openDouyinWebFromList(View v) {
    startActivity(WebDouYinActivity.class);
  }

  /**
   * Tasks 30/31. First an intro dialog is shown with the reward values. Start fetches a ticket,
   * listens for an install and shows the ad. When the ad ends, the first report goes out with the
   * time since install. Further reports happen in claimPendingReward after visits to the app.
   * taskType is set first because every callback and the receiver read it.
   */
  private void startVideoTask(int type) {
    this.taskType = type;
    new HttpRequest(mActivity, new HttpCallback() {
      private void onStartClick(AlertDialog dialog, View view) {
        // task 31 measures wall time, the others need usage access
        if (taskType != 31 && !hasUsageStatsPermission()) {
          showUsageAccessDialog();
        } else {
          new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
              ticket = tostring(data.get("ticket"));
              if (packageReceiver == null) {
                packageReceiver = new PackageAddReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                intentFilter.addDataScheme("package");
                mActivity.registerReceiver(packageReceiver, intentFilter);
              }
              // Task 31 uses ad slot 30, and task 30 uses slot 29.
              AdManager.getInstance().showAd(mActivity, taskType == 31 ? 30 : 29, "", new AdManager.AdCallback() {
                @Override
                public void onAdEnd() {
                  // The receiver may already have unregistered itself after catching an install,
                  // so the field is checked before unregistering.
                  if (packageReceiver != null) {
                    mActivity.unregisterReceiver(packageReceiver);
                    packageReceiver = null;
                  }
                  if (strempty(targetPackage)) {
                    AppUtils.showToast(mActivity, "请按要求完成任务");
                  } else {
                    // For task 30 this is the app's foreground total now minus its total at
                    // install. For task 31 it is the wall-clock time since install. Storing it
                    // resets the running total of task 31.
                    long duration = (taskType == 31 ? System.currentTimeMillis() : getForegroundTime(targetPackage)) - startTime;
                    totalDuration = duration;
                    new HttpRequest(mActivity, new HttpCallback() {
                      @Override
                      public void onSuccess(ArrayMap<String, Object> result) {
                        dialog.dismiss();
                        if (result.containsKey("time")) {
                          showCountdownDialog(parseint(result.get("time")));
                        } else {
                          if (waitDialog != null) {
                            waitDialog.dismiss();
                            waitDialog = null;
                          }

                          startTime = 0;
                          ticket = "";
                          targetPackage = "";

                          RewardDialog.getInstance().show(mActivity, 0, parseint(result.get("coin")), 0, Float.parseFloat(tostring(result.get("redbag"))), "", "完成任务", new RewardDialog.Callback() {
                            @Override
                            public void onComplete() {
                              onResume();
                            }
                          });
                        }
                      }
                    }).execute("https://task-server.example/api/v3/videodown3/index?id=" + taskType + "&ticket=" + ticket + "&t=" + duration + String.format("%02d", new Random().nextInt(99)) + AppConfig.userInfo.get("uuid"), null);
                  }
                }
              });
            }
          }, "GET").execute("https://task-server.example/api/v3/videodown3/start?id=" + taskType, null);
        }
      }

      // Giving up from the intro dialog removes any waiting receiver and clears the shared ticket,
      // package and start time.
      private void onCancelClick(AlertDialog dialog, View view) {
        dialog.dismiss();
        if (packageReceiver != null) {
          mActivity.unregisterReceiver(packageReceiver);
          packageReceiver = null;
        }
        startTime = 0;
        ticket = "";
        targetPackage = "";
      }

      @Override
      public void onSuccess(ArrayMap<String, Object> data) {
        AlertDialog dialog = (new AlertDialog.Builder(mActivity)).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_task_usage);
        dialog.setCancelable(false);
        setText(window, R.id.coin_new, "+" + data.get("coin"));
        setText(window, R.id.coupon, "+" + data.get("redbag"));
        setText(window, R.id.content, "点击下方按钮观看完整广告视频，再下载视频内推荐的APP并注册体验60秒以上，最后回到本页领取奖励。");
        setText(window, R.id.notice, "<font color='#FC0C0C'>注：</font>若无APP下载请重新开始任务");
        window.findViewById(R.id.notice).setVisibility(View.VISIBLE);
        window.findViewById(R.id.btn_notice).setVisibility(View.VISIBLE);
        window.findViewById(R.id.btn_action).setOnClickListener((v) -> {
          onStartClick(dialog, v);
        });
        window.findViewById(R.id.btn_close).setOnClickListener((v) -> {
          onCancelClick(dialog, v);
        });
      }
    }, "GET").execute("https://task-server.example/api/v3/videodown3/index?id=" + this.taskType, null);
  }

  private void onVoiceTaskClick(View view) {
    loadVoiceAd();
  }

  /**
   * Shows what the task-27 claim paid now (coin, coupon), the budget still pending and the seconds
   * played. The action button relaunches the installed app to finish the trial, and closing moves
   * to the pending-reward dialog.
   */
  private void showRewardResultDialog(int coin, int coupon, int budgetCoin, int budgetCoupon, int time) {
    if (mActivity.isFinishing()) return;

    AlertDialog dialog = (new AlertDialog.Builder(mActivity)).create();
    Window window = dialog.getWindow();
    dialog.show();
    window.setContentView(R.layout.dialog_layout_reward2);
    dialog.setCancelable(false);
    this.setText(window, R.id.jinbi2, "+" + coin);
    this.setText(window, R.id.coupon, "+" + coupon);
    this.setText(window, R.id.coin, "金币:" + budgetCoin);
    this.setText(window, R.id.coupon2, "提现券:" + budgetCoupon);
    this.setText(window, R.id.time, "已试玩" + time + "秒");
    this.setText(window, R.id.desc, "<b>领取说明：</b>点击下方按钮打开“<b><font color='#1B4CCD'>" + getAppLabel(installedPackage) + "</font></b>”<b>试玩60秒</b>以上，即可获得该奖励。");
    window.findViewById(R.id.btn_action).setOnClickListener((v) -> {
      onCompleteDialogClick(dialog, v);
    });
    window.findViewById(R.id.btn_close).setOnClickListener((v) -> {
      onRewardConfirm(dialog, budgetCoin, budgetCoupon, time, v);
    });
  }

  private void openAlipayFromList(View v) {
    new HttpRequest(mActivity, new HttpCallback() {
      @Override
      public void onSuccess(ArrayMap<String, Object> data) {
        try {
          Uri uri = Uri.parse(tostring(data.get("url")));
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        } catch (Exception e) {
          AppUtils.showToast(mActivity, "请先安装支付宝App");
        }
      }
    }, "GET").execute("https://task-server.example/api/v2/zhuan/aliaaa", null);
  }

  /**
   * Same layout as the result dialog, with the "paid now" groups hidden, for a reward that is only
   * pending.
   */
  private void showPendingRewardDialog(int budgetCoin, int budgetCoupon, int time) {
    if (mActivity.isFinishing()) return;
    AlertDialog dialog = (new AlertDialog.Builder(mActivity)).create();
    Window window = dialog.getWindow();
    dialog.show();
    window.setContentView(R.layout.dialog_layout_reward2);
    dialog.setCancelable(false);
    window.findViewById(R.id.coin_new_group).setVisibility(View.GONE);
    window.findViewById(R.id.coupon_new_group).setVisibility(View.GONE);
    this.setText(window, R.id.title, "待领奖励");
    this.setText(window, R.id.coin, "金币:" + budgetCoin);
    this.setText(window, R.id.coupon2, "提现券:" + budgetCoupon);
    this.setText(window, R.id.time, "已试玩" + time + "秒");
    this.setText(window, R.id.desc, "<b>领取说明：</b>点击下方按钮打开“<b><font color='#1B4CCD'>" + getAppLabel(installedPackage) + "</font></b>”<b>试玩60秒</b>以上，即可获得该奖励。");
    window.findViewById(R.id.btn_action).setOnClickListener((v) -> {
      onRedeemDialogClick(dialog, v);
    });
    window.findViewById(R.id.btn_close).setOnClickListener((v) -> {
      onCancelRewardDialog(dialog, v);
    });
  }

  private void openWaiMai(View v) {
    startActivity(WaiMaiActivity.class);
  }

  /**
   * Starts the voice-ad chain. The server response goes to VoiceAdRequest, which loads the ad
   * through VoiceAdLoader, and VoiceAdListener then claims and shows rewards.
   */
  private void loadVoiceAd() {
    new HttpRequest(mActivity, new VoiceAdRequest(this), "GET").execute("https://task-server.example/api/v2/voice/index", null);
  }

  private void openMeituanFromList(View v) {
    new HttpRequest(mActivity, new HttpCallback() {
      @Override
      public void onSuccess(ArrayMap<String, Object> data) {
        try {
          Uri uri = Uri.parse(tostring(data.get("url")));
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        } catch (Exception e) {
          AppUtils.showToast(mActivity, "请先安装美团App");
        }
      }
    }, "GET").execute("https://task-server.example/api/v2/zhuan/mt", null);
  }

  /**
   * Relaunches the task-27 app to continue the trial. pendingTask is set only after the launch
   * succeeds, so a failed launch only shows a toast. The start request then sets taskTicket, and
   * requestVideoEndReward reports only after this response has arrived.
   */
  private void closeDialogWithApp(AlertDialog dialog) {
    try {
      startActivity(mActivity.getPackageManager().getLaunchIntentForPackage(installedPackage));
      pendingTask = true;
      new HttpRequest(mActivity, new HttpCallback() {
        @Override
        public void onSuccess(ArrayMap<String, Object> data) {
          taskTicket = tostring(data.get("ticket"));
          dialog.dismiss();
        }
      }, "GET").execute("https://task-server.example/api/v2/videodown2/start?id=27", null);
    } catch (Exception e) {
      AppUtils.showToast(mActivity, "找不到该APP，请勿卸载");
    }
  }

  private void openDetailFromList(View v) {
    Intent intent = new Intent(mActivity, DetailActivity.class);
    intent.putExtra("act", "kankan");
    startActivity(intent);
  }

  private void openVideoFromList(View v) {
    Intent intent = new Intent(mActivity, VideoActivity.class);
    intent.putExtra("isfinsh", false);
    startActivity(intent);
  }

  private void openBdNewsFromList(View v) {
    Intent intent = new Intent(mActivity, AppConfig.customNewsEnabled ? BdNewsCustomListActivity.class : BdNewsListActivity.class);
    intent.putExtra("isfinsh", false);
    startActivity(intent);
  }

  private void startScreenshotFromList(View v) {
    startScreenshotSdk();
  }

  private void openCsjNewsFromList(View v) {
    startActivity(CsjNewsActivity.class);
  }

  private void showNewbieTaskDialog(View v) {
    showInstallPrompt();
  }

  /**
   * Returns the app label for the package, or a generic name if it is not installed.
   */
  public String getAppLabel(String packageName) {
    PackageManager pm = mActivity.getPackageManager();

    try {
      ApplicationInfo app = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      return pm.getApplicationLabel(app).toString();
    } catch (PackageManager.NameNotFoundException e) {
      return "刚才下载的APP";
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Code 0 is the app settings page opened for the calendar permissions. Once they are granted,
    // events are synced, and a second calendar request is sent whose result is ignored.
    if (requestCode == 0 && hasCalendarPermission()) {
      this.syncCalendarReminders();
      new HttpRequest(mActivity, null).execute("https://task-server.example/api/v2/calendar/index", null);
    }

    // Code 69 is used by the sign-in and withdraw pages. A returned taskid opens that task in the
    // same way as onLoad.
    if (requestCode == 69) {
      taskId = data != null ? data.getIntExtra("taskid", -1) : -1;
      if (taskId > -1) {
        if (taskId == 27) {
          showInstallPrompt();
        } else if (taskId == 30) {
          startVideoTask(30);
        } else if (taskId == 31) {
          startVideoTask(31);
        } else {
          new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
              showTaskRewardDialog(taskId, data);
            }
          }, "GET").execute("https://task-server.example/api/v2/videodown/index?id=" + taskId, null);
        }
      }
    }

  }

  /**
   * Releases whatever is still registered and stops the row countdowns, so no callback runs into
   * the destroyed page.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (installReceiver != null) {
      mActivity.unregisterReceiver(installReceiver);
      installReceiver = null;
    }

    if (packageReceiver != null) {
      mActivity.unregisterReceiver(packageReceiver);
      packageReceiver = null;
    }
    for (CountDownTimer timer : taskTimers) timer.cancel();
  }

  /**
   * Binds the header buttons and then opens the task named by the launch intent's "taskid". Task
   * 27 shows the install prompt, 30/31 start the trial flow, and any other id fetches its
   * video-task details first.
   */
  @Override
  protected void onLoad(Bundle savedInstanceState) {
    this.findViewById(R.id.btn_close).setOnClickListener((v) -> {
      onBackClick(v);
    });
    this.findViewById(R.id.coin_value).setOnClickListener((v) -> {
      onWithdrawClick(v);
    });
    this.findViewById(R.id.cash).setOnClickListener((v) -> {
      onWithdrawDialogClick(v);
    });
    this.findViewById(R.id.btn_suipian).setOnClickListener((v) -> {
      openSuipianDetail(v);
    });
    this.taskId = this.getIntent().getIntExtra("taskid", -1);
    if (taskId > -1) {
      if (taskId == 27) {
        showInstallPrompt();
      } else if (taskId == 30) {
        startVideoTask(30);
      } else if (taskId == 31) {
        startVideoTask(31);
      } else {
        new HttpRequest(mActivity, new HttpCallback() {
          @Override
          public void onSuccess(ArrayMap<String, Object> data) {
            showTaskRewardDialog(taskId, data);
          }
        }, "GET").execute("https://task-server.example/api/v2/videodown/index?id=" + taskId, null);
      }
    }
  }

  /**
   * Sizes the status-bar spacer to the system status bar height, so content sits below it with the
   * transparent status bar.
   */
  @Override
  protected void onLoadContentView() {
    this.setContentView(R.layout.activity_tab_task);
    this.setStatusBarFullTransparent(false);
    TextView statusBar = (TextView) this.findViewById(R.id.statusbar);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusBar.getLayoutParams();
    params.height = this.getStatusBarHeight();
    statusBar.setLayoutParams(params);
  }

  @Override
  public void onPause() {
    super.onPause();
    // For task 30, leaving the page while the wait dialog is open counts as going to the app, so
    // the return triggers claimPendingReward. Task 31 sets the flag in launchTargetApp instead.
    if (waitDialog != null && taskType == 30) {
      awaitingReturn = true;
    }

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    try {
      // When the permissions are still missing and the rationale is no longer offered,
      // "calendarpre" is stored. The next tap then opens the settings page instead of asking
      // again.
      if (!hasCalendarPermission()) {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
          PrefsHelper.getInstance(mActivity).putString("calendarpre", "1");
        }
      } else {
        this.syncCalendarReminders();
        new HttpRequest(mActivity, null).execute("https://task-server.example/api/v2/calendar/index", null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Runs on each return and after every reward dialog closes. It refreshes the profile, draws the
   * cached list at once, reloads user and list, and then sends any pending task-27 end report and
   * task 30/31 report, in that order.
   */
  @Override
  public void onResume() {
    super.onResume();
    this.setProFile(AppConfig.userInfo);
    if (AppConfig.cachedData != null) {
      this.renderTaskList(AppConfig.cachedData);
    }
    this.updateuser();
    this.loadTaskList();
    if (pendingTask) {
      pendingTask = false;
      requestVideoEndReward();
    }

    claimPendingReward();
  }

  /**
   * Shows points and cash balance, or "-" for both when there is no user data.
   */
  @Override
  protected void setProFile(ArrayMap<String, Object> data) {
    if (data != null) {
      this.setText(R.id.coin_value, data.get("point"));
      this.setText(R.id.cash, data.get("cash_balance"));
    } else {
      this.setText(R.id.coin_value, "-");
      this.setText(R.id.cash, "-");
    }

  }

  private static void noOp(View view) {
  }

  /**
   * Catches the first package installed while the task 30/31 ad shows, in the "package:<name>"
   * form. It records the package and the baseline time (wall clock for 31, usage total for 30),
   * then unregisters itself.
   */
  private class PackageAddReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String packageName = intent.getDataString().split(":")[1];
      if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
        targetPackage = packageName;
        startTime = taskType == 31 ? System.currentTimeMillis() : getForegroundTime(targetPackage);

        if (packageReceiver != null) {
          mActivity.unregisterReceiver(packageReceiver);
          packageReceiver = null;
        }
      }

    }
  }
}
