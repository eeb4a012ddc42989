/*
 * Detects shakes from accelerometer readings and opens an image refine view on the current page at
 * the second spike within a two-second window. A low-pass filter tracks gravity, and the largest
 * per-axis difference from it is compared with the threshold. shakeStartTime and shakeCount carry
 * the window between events.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvoro.app.BrowserActivity;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinChatGPT.R;

public final class ShakeDetector implements SensorEventListener {
    public final SensorManager sensorManager;
    public final Sensor accelerometer;
    public ShakeListener listener;
    /**
     * Events are ignored until enabled is set to true.
     */
    public boolean enabled = false;
    public long shakeStartTime = 0;
    public int shakeCount = 0;
    public float[] gravity = new float[]{0, 0, 0};
    public float[] delta = new float[]{0f, 0f, 0f};
    private static final float SHAKE_THRESHOLD = 8.0f; // 加速度阈值
    public ShakeDetector(Context context, ShakeListener listener) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.listener = listener;
    }

    @Override public final void onSensorChanged(SensorEvent event) {
        if(!this.enabled){
            return;
        }
        if(event.sensor == accelerometer)
        {
            // Each reading moves the estimate 20% of the way: a gravity of 0 and a reading of 10
            // give 2, so delta is 8, which does not exceed the threshold.
            gravity[0] = gravity[0] * 0.8f + event.values[0] * (1 - 0.8f); // 过滤器算法，实现了一种低通滤波
            gravity[1] = gravity[1] * 0.8f + event.values[1] * (1 - 0.8f);
            gravity[2] = gravity[2] * 0.8f + event.values[2] * (1 - 0.8f);
            delta[0] = Math.abs(event.values[0] - gravity[0]);  // 加速度
            delta[1] = Math.abs(event.values[1] - gravity[1]);
            delta[2] = Math.abs(event.values[2] - gravity[2]);
            // speed is the largest single-axis change, not a combined magnitude.
            float speed = Math.max(Math.max(delta[0], delta[1]), delta[2]);
            long currentTime = System.currentTimeMillis();
            if (speed > SHAKE_THRESHOLD) {
                if (shakeStartTime == 0) {
                    shakeStartTime = currentTime;
                    shakeCount = 0;
                } else {
                    shakeCount++;
                }
                // The first spike opens the window with count 0, so count 1 is the second spike;
                // later spikes push it past 1, and the view opens at most once per window.
                if(shakeCount == 1){
                    // The listener must be a BrowserActivity, or this cast throws.
                    BrowserActivity browserActivity = (BrowserActivity)listener;
                    PuffinPage page = browserActivity.controller.currentPage();
                    // Skipped when the page already has an imgRefineView, so repeated shakes add
                    // no second view.
                    if(page != null && page.imgRefineView == null &&
                            page.client.getEnableImgCompressionNativeCallback()) {
                        page.imgRefineView = (LinearLayout)LayoutInflater.from(page.activity).inflate(R.layout.img_refine_view, null);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER;
                        page.pageContainer.addView(page.imgRefineView, layoutParams);
                        // ImageRefineTask is posted to run after 1000 ms, then the native refine
                        // call starts.
                        page.handler.postDelayed(new ImageRefineTask(page), 1000);
                        page.nativeRefineImage();
                    }
                }
            }

            // 超过2秒，重置开始时间
            if (shakeStartTime != 0 && (currentTime - shakeStartTime > 2000)) {
                // This check runs after the spike handling on every event, so a spike arriving
                // after 2000 ms still counts in the old window before the window closes.
                shakeStartTime = 0;
            }
        }
    }

    @Override public final void onAccuracyChanged(Sensor sensor, int i) { }

    public interface ShakeListener {}
}
