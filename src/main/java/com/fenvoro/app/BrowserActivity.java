/*
 * Runs the single-tab browser screen with a splash overlay, shake detection and daily and monthly
 * data-usage logging. onCreate adds the splash over the global view and records usage counters in
 * SharedPreferences. onConnectionError switches the splash to its no-connection view. Retry
 * restarts the client. onTabSwitched removes the splash and leaves connection state to the status
 * bar. The shake listener is registered in onResume and unregistered in onPause, so it only
 * receives sensor events while the screen is in the foreground.
 */
package com.fenvoro.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvoro.crashReport.CrashReportManager;
import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.puffinChatGPT.R;
import com.fenvoro.singletab.SingleTabActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.PuffinAlertDialogBuilder;
import unnamed.DataUsageLogger;
import unnamed.ServerAddressSaver;
import unnamed.ShakeDetector;

public class BrowserActivity extends SingleTabActivity implements ShakeDetector.ShakeListener, View.OnClickListener {
    /**
     * Created in onCreate and enabled there; onResume and onPause attach and detach its
     * accelerometer listener.
     */
    public ShakeDetector motionListener;
    /**
     * Non-null from onCreate until the first tab switch, which sets it to null.
     */
    public SplashViewHolder splash;
    /**
     * Counts taps on the no-connection alert image; it is never reset, so every tap from the
     * seventh on opens the address dialog again.
     */
    public int clickCount;

    public final class SplashViewHolder {
        public View splashView;
        public View noConnectionView;
        public View noConnectionAlertImage;
        public View retryButton;
        public View loadingProgress;
    }

    @Override
    public final String getInitialUrl()
    {
        // The URL the activity was started with wins, and the default homepage is used only when
        // the intent carries none.
        String url = getIntent().getDataString();
        if (url == null)
        {
            url = getString(R.string.default_homepage);
        }
        return url;
    }

    @Override
    public final void onTabAttached() {
        // No OP
    }

    @Override
    public final void setupActionBar() {
        // No OP
    }

    @Override
    public final void setupMenu() {
    }


    @Override
    public final void initViews() {
    }

    @Override
    public final void setupWebView() {
    }

    @Override
    public final void onTabSwitched() {
        // The null check makes the removal happen only once, on the first tab switch.
        if (splash != null)
        {
            ViewGroup globalView = findViewById(R.id.global_view);
            globalView.removeView(splash.splashView);
            splash = null;
            // The status bar takes over from the splash in showing the connection state.
            keepHidden = true;
            refreshConnectionState(this);
        }
    }

    @Override
    public final void onConnectionError(int state) {
        super.onConnectionError(state);
        // A state of 0 is not treated as an error and keeps the splash as it is.
        if (state == 0)
            return;
        if (splash != null)
        {
            splash.loadingProgress.setVisibility(View.GONE);
            splash.noConnectionView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v)
    {
        // The retry button hides the error view, shows the progress view again and restarts the
        // client, so a later error can switch them back.
        if (v == splash.retryButton) {
            splash.noConnectionView.setVisibility(View.GONE);
            splash.loadingProgress.setVisibility(View.VISIBLE);
            client.start();
        } else if (v == splash.noConnectionAlertImage)
        {
            clickCount++;
            if (clickCount >= 7)
            {
                final EditText inputValue = new EditText(this);
                inputValue.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                new PuffinAlertDialogBuilder(this)
                        .setMessage("Please enter RBS ip")
                        .setView(inputValue)
                        .setPositiveButton(R.string.alert_dialog_ok, new ServerAddressSaver(this, inputValue))
                        .show();
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Native crashes are checked once the superclass has finished creating the activity.
        CrashReportManager.Holder.INSTANCE.checkNativeCrashes(this);
        this.motionListener = new ShakeDetector(this, this);
        this.motionListener.enabled = true;
        this.splash = new SplashViewHolder();
        this.splash.splashView = LayoutInflater.from(this).inflate(R.layout.splash_view, null);
        ((ViewGroup) findViewById(R.id.global_view)).addView(this.splash.splashView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.splash.noConnectionView = findViewById(R.id.no_connection_view_large);
        this.splash.noConnectionAlertImage = findViewById(R.id.no_connection_alert_img);
        this.splash.retryButton = findViewById(R.id.retry_btn);
        this.splash.loadingProgress = findViewById(R.id.loading_progress);
        this.splash.noConnectionAlertImage.setOnClickListener(this);
        this.splash.retryButton.setOnClickListener(this);
        // Creates the shared DataUsageLogger lazily, so its last-seen counters persist across
        // activity recreations within the process.
        if (DataUsageLogger.instance == null) {
            DataUsageLogger.instance = new DataUsageLogger();
        }
        DataUsageLogger logger = DataUsageLogger.instance;
        long noValue = -1;
        SharedPreferences preferences = LemonUtilities.appContext.getSharedPreferences("DataUsageLogger", Context.MODE_PRIVATE);
        // migrate the old int counters to the long keys
        if (preferences.getLong("log_data_client_used_this_month_long", -1) == noValue) {
            SharedPreferences.Editor edit = preferences.edit();
            // The older int counters default to 0, and only positive values are copied, so when
            // both are 0 nothing is written and the check runs again on the next launch.
            long clientUsed = preferences.getInt("log_data_client_used_this_month", 0);
            long serverUsed = preferences.getInt("log_data_server_used_this_month", 0);
            if (clientUsed > 0) {
                edit.putLong("log_data_client_used_this_month_long", clientUsed);
            }
            if (serverUsed > 0) {
                edit.putLong("log_data_server_used_this_month_long", serverUsed);
            }
            edit.apply();
        }
        BrowserClient lemonClient = BrowserClient.sInstance;
        // Both counters read 0 when there is no client instance. A 0 reading gives a delta of 0
        // below instead of a negative one.
        logger.clientDataUsage = lemonClient == null ? 0 : lemonClient.gcdu();
        lemonClient = BrowserClient.sInstance;

        long newSdu = lemonClient == null ? 0 : lemonClient.gsdu();
        long newCdu = logger.clientDataUsage;
        // Deltas are measured against the values seen the previous time this ran. For example, a
        // last client usage of 1000 and a gcdu value of 1500 give 500.
        long deltaCdu = newCdu > 0 ? newCdu - logger.lastClientDataUsage : 0L;
        long deltaSdu = newSdu > 0 ? newSdu - logger.lastServerDataUsage : 0L;
        SharedPreferences logPreferences = LemonUtilities.appContext.getSharedPreferences("DataUsageLogger", Context.MODE_PRIVATE);
        int month = logPreferences.getInt("log_month", -1);
        String date = logPreferences.getString("log_date", "");
        Calendar calendar = Calendar.getInstance();
        // The month is 0-based; only the month is compared, not the year.
        int currentMonth = calendar.get(Calendar.MONTH);
        // The month totals are taken before today's stored values are added to the deltas, so the
        // day's earlier usage is not counted twice. With a delta of 500 and a stored month total
        // of 2000 in the same month, the result is 2500. In a different month the total restarts
        // at 500.
        long monthCdu = deltaCdu;
        long monthSdu = deltaSdu;
        if (month == currentMonth) {
            long cduThisMonth = logPreferences.getLong("log_data_client_used_this_month_long", 0L);
            long sduThisMonth = logPreferences.getLong("log_data_server_used_this_month_long", 0L);
            monthCdu = cduThisMonth + deltaCdu;
            monthSdu = sduThisMonth + deltaSdu;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime());
        // Today's keys accumulate. A stored value of 300 plus a delta of 500 writes 800 back under
        // today's date key.
        if (date.equalsIgnoreCase(today)) {
            long cduToday = logPreferences.getLong("log_data_client_used_date_" + today, 0L);
            long sduToday = logPreferences.getLong("log_data_server_used_date_" + today, 0L);
            deltaCdu += cduToday;
            deltaSdu += sduToday;
        }
        // Remembering the current readings makes the next run log only the usage added since now.
        logger.lastClientDataUsage = logger.clientDataUsage;
        logger.lastServerDataUsage = newSdu;
        SharedPreferences.Editor logEditor = logPreferences.edit();
        logEditor.putInt("log_month", currentMonth);
        logEditor.putLong("log_data_client_used_this_month_long", monthCdu);
        logEditor.putLong("log_data_server_used_this_month_long", monthSdu);
        logEditor.putString("log_date", today);
        logEditor.putLong("log_data_client_used_date_" + today, deltaCdu);
        logEditor.putLong("log_data_server_used_date_" + today, deltaSdu);
        logEditor.apply();
    }

    @Override
    public final void onPause() {
        // Unregistered before super.onPause, so no shake event arrives once the activity starts
        // pausing.
        ShakeDetector detector = this.motionListener;
        detector.sensorManager.unregisterListener(detector);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ShakeDetector detector = this.motionListener;
        detector.sensorManager.registerListener(detector, detector.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

}
