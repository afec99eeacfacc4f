/*
 * Runs an accessibility service that floats a control panel and two target dots over other apps
 * and scrolls the app in front for the user. Panel buttons start one shared Runnable on mHandler
 * that re-posts itself every delayMilli ms. Each run either dispatches a swipe between the two
 * dots or performs a scroll action on the first scrollable node of the active window. The speed
 * seek bar, play/pause and close buttons stop, restart or retime that runnable. onServiceConnected
 * must run first, because it loads the preferences, window manager, overlay window type and sizes
 * that the builders and listeners rely on. The windows are built lazily on a broadcast from the
 * main activity or a window-state event for a selected app, shown or hidden by those same paths,
 * recoloured by settings broadcasts, and removed in onDestroy.
 */
package com.melvarel.automatiscroll.notification;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.GestureDescription;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.melvarel.automatiscroll.R;
import com.melvarel.automatiscroll.Utils;
import com.melvarel.automatiscroll.appactivities.ScrollMainActivity;
import com.melvarel.automatiscroll.appactivities.ScrollSettingsActivity;
import com.melvarel.automatiscroll.view.ScrollVerticalSeekBar;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Objects;

/**
 * Implements OnTouchListener only for the drag handle imgMove; all other click and seek handling
 * goes through the listener fields below.
 */
public class NotificationServiceAccess extends AccessibilityService implements View.OnTouchListener {

    /**
     * Source node of the latest accessibility event, overwritten on every event; window-state
     * events search it for a scrollable descendant.
     */
    public AccessibilityNodeInfo node;
    public static final String BROADCAST_CONFIG_CHANGED = "android.intent.action.CONFIGURATION_CHANGED";

    /**
     * Window type for every overlay window, chosen in onServiceConnected: the application-overlay
     * type from Android O on, and the priority-phone type before it. It must be set before any
     * addView call.
     */
    public int LAYOUT_FLAG;

    public LinearLayout mainLayout, llblankLayout, speedLl, controllerLayout;
    public LinearLayout.LayoutParams imgParam, llViewParam;
    public int mainLlWidth, mainLltHeight, imageWidth, imageHeight, imagePadding, difference_var;
    /**
     * llWidth and llHeight hold the screen size in pixels, read in onServiceConnected and
     * refreshed by the orientation receiver; dot placement, panel placement and edge snapping all
     * measure from them.
     */
    public int llWidth;
    public int llHeight;
    public ImageView imgLandscape, imgToBottom, imgToTop, imgScreenPageUp, imgPageUpScroll, imgMove, imgScreenPageDown, imgPageDownScroll, imgCloseButton, UpImage, DownImage, imgPlayPause, imgCloseSpeed;
    /**
     * Side in pixels of each target-dot window. With 1, imgParam.width / 2 is 0 in integer
     * division, so a dot's window position is also its centre and the gesture end point.
     */
    public int imageSize = 1;
    public int originalXPostion, originalYPostion;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public WindowManager windowManager;
    public FrameLayout topLeftView;
    public WindowManager.LayoutParams llCenterIconParams;
    /**
     * Gesture end points in screen pixels: (downX, downY) is the centre of the lower dot and
     * (upPointX, upPointY) the centre of the upper one. Swipes run between them in one direction
     * or the other.
     */
    public int downX, upPointX, downY, upPointY;
    /**
     * ismoving marks a panel drag in progress. pageUplayout records whether the last scroll mode
     * ran upward, so play resumes in that direction. isScrollView gates every scroll button and is
     * set from accessibility events.
     */
    public boolean ismoving, pageUplayout, isScrollView;
    /**
     * Difference between the panel's screen position and the finger at ACTION_DOWN; it is added to
     * later raw finger positions so the panel keeps its grip point.
     */
    public float offsetX, offsetY;
    public CountDownTimer timer;
    public WindowManager.LayoutParams paramsUpPoint;
    public WindowManager.LayoutParams paramsDownPoint;
    /**
     * The one repeating scroll loop. Each start removes the old instance from mHandler before
     * replacing this field, because once the field points elsewhere the old loop can no longer be
     * removed through it.
     */
    public Runnable runnable;
    /**
     * Speed control. The orientation toggle replaces it with a new SeekBar or
     * ScrollVerticalSeekBar, so code must read this field each time rather than keep a reference.
     */
    public SeekBar speedSeekBarlayout;

    /**
     * Re-anchors the panel and dots after a configuration change. The panel snaps to whichever
     * side edge its left x is nearer, using the new screen size; in landscape it also drops to y =
     * screen height minus imagePadding, while in portrait it keeps its y. Example: width 2340 with
     * the panel at x 2000 gives 1170 < 2000, so lp.x becomes 2340.
     */
    public BroadcastReceiver OrientationChangeBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Nothing to move until the panel is built.
            if (mainLayout == null) {
                return;
            }
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mainLayout.getLayoutParams();
            int[] location = new int[2];
            mainLayout.getLocationOnScreen(location);
            int x = location[0];
            if (Objects.equals(intent.getAction(), BROADCAST_CONFIG_CHANGED)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    llWidth = display.getWidth();
                    llHeight = display.getHeight();


                    // Compares the panel's left edge on screen, not its centre, with half the new
                    // width.
                    if (llWidth / 2 >= x) {


                        lp.x = 0;
                        lp.y = llHeight - imagePadding;
                        windowManager.updateViewLayout(mainLayout, lp);
                    } else {
                        lp.x = llWidth;
                        lp.y = llHeight - imagePadding;
                        windowManager.updateViewLayout(mainLayout, lp);
                    }
                    // Landscape spacing: both dots sit at mid-width, the upper one imageWidth
                    // above mid-height and the lower one imageHeight below it.
                    paramsUpPoint.x = llWidth / 2;
                    paramsUpPoint.y = (llHeight / 2) - imageWidth;
                    windowManager.updateViewLayout(UpImage, paramsUpPoint);
                    paramsDownPoint.x = llWidth / 2;
                    paramsDownPoint.y = (llHeight / 2) + imageHeight;
                    windowManager.updateViewLayout(DownImage, paramsDownPoint);

                } else {

                    llWidth = display.getWidth();
                    llHeight = display.getHeight();

                    if (llWidth / 2 >= x) {
                        lp.x = 0;

                        windowManager.updateViewLayout(mainLayout, lp);
                    } else {
                        lp.x = llWidth;

                        windowManager.updateViewLayout(mainLayout, lp);
                    }
                    // Portrait spacing uses difference_var above and below mid-height, as
                    // twoDoteView does.
                    paramsUpPoint.x = llWidth / 2;
                    paramsUpPoint.y = (llHeight / 2) - difference_var;
                    windowManager.updateViewLayout(UpImage, paramsUpPoint);
                    paramsDownPoint.x = llWidth / 2;
                    paramsDownPoint.y = (llHeight / 2) + difference_var;
                    windowManager.updateViewLayout(DownImage, paramsDownPoint);
                }
                // The swipes follow the recentred dots.
                downX = paramsDownPoint.x + imgParam.width / 2;
                downY = paramsDownPoint.y + imgParam.height / 2;
                upPointX = paramsUpPoint.x + imgParam.width / 2;
                upPointY = paramsUpPoint.y + imgParam.height / 2;
            }
        }
    };


    /**
     * Handles the app's floating-view broadcast. COME_FROM_WITCH_ACTIVITY names the sending
     * activity class: from the settings activity the intent recolours the panel, and from the main
     * activity it shows or hides the panel. Intents naming any other sender change nothing.
     */
    public BroadcastReceiver UpdateFloatinglayout = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "comm.melvarel.forreader.UPDATE_FLOATING_VIEW")) {

                String comeFrom = intent.getStringExtra("COME_FROM_WITCH_ACTIVITY");
                // With no panel built the colour is only stored; the panel reads it when built.
                if (ScrollSettingsActivity.class.getName().equalsIgnoreCase(comeFrom) && mainLayout != null) {
                    // COLOR_FROM_BG_OR_ICON equal to Background, in any case, recolours the panel
                    // backgrounds; any other value, including a missing extra, recolours the icons
                    // and seek bar. A missing SELECTED_COLOR_CODE falls back to the same defaults
                    // the panel uses when built.
                    if ("Background".equalsIgnoreCase(intent.getStringExtra("COLOR_FROM_BG_OR_ICON"))) {
                        updateOverlayViewBackgroundColor(intent.getIntExtra("SELECTED_COLOR_CODE", Color.parseColor("#9F979797")));
                    } else {
                        updateOverlayViewIconColor(intent.getIntExtra("SELECTED_COLOR_CODE", Color.parseColor("#FF000000")));
                    }
                }

                if (ScrollMainActivity.class.getName().equalsIgnoreCase(comeFrom)) {
                    // The first show request builds all windows. addViewslayout builds nothing
                    // while SWITCH_SERVICE_ENABLE is false, and showOverlayView then does nothing
                    // because mainLayout stays null.
                    if ("showFloatingView".equalsIgnoreCase(intent.getStringExtra("FLOATING_VIEW_HIDE_OR_SHOW"))) {

                        if (mainLayout == null) {
                            addViewslayout();
                        }
                        showOverlayView();

                    } else {
                        // Hiding also stops any running scroll loop.
                        hideOverlayView();
                    }
                }
            }
        }
    };

    /**
     * Gesture callback that only defers to the base class; it is passed to every dispatchGesture
     * call.
     */
    public GestureResultCallback callback = new GestureResultCallback() {
        @Override
        public void onCompleted(GestureDescription gestureDescription) {
            super.onCompleted(gestureDescription);
        }

        @Override
        public void onCancelled(GestureDescription gestureDescription) {
            super.onCancelled(gestureDescription);
        }
    };
    /**
     * Interval between loop runs and also the duration of each swipe, in milliseconds.
     * onServiceConnected replaces it with DURATION_MILLI_SECOND, and the seek bar sets it to
     * values from 400 to 4800.
     */
    public long delayMilli = 3000;

    /**
     * Builds the four overlay windows only when SWITCH_SERVICE_ENABLE is set. The dots come first
     * because twoDoteView creates imgParam and the gesture points. mainViewlayout must run before
     * any show, colour or touch handling, and topLeftView supplies the origin that onTouch
     * subtracts. Callers test mainLayout for null first, since each call creates and adds a new
     * set of windows.
     */
    public void addViewslayout() {
        if (preferences.getBoolean("SWITCH_SERVICE_ENABLE", false)) {
            twoDoteView();

            mainViewlayout();
            topLeftView();
        }
    }

    /**
     * Adds the upper and lower target dots as separate non-focusable overlay windows, centred
     * horizontally and placed difference_var above and below mid-height, then derives the swipe
     * end points from their centres. Example: a 1080 by 2340 screen with difference_var 300 and
     * imageSize 1 puts the upper dot at (540, 870) and the lower one at (540, 1470).
     */
    private void twoDoteView() {
        imgParam = new LinearLayout.LayoutParams(imageSize, imageSize);

        UpImage = new ImageView(this);
        UpImage.setImageResource(R.drawable.target);
        UpImage.setLayoutParams(imgParam);
        paramsUpPoint = new WindowManager.LayoutParams(
                imageSize,
                imageSize,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        paramsUpPoint.gravity = Gravity.TOP | Gravity.LEFT;


        paramsUpPoint.x = (llWidth / 2) - (imgParam.width / 2);
        paramsUpPoint.y = (llHeight / 2) - difference_var - (imgParam.height / 2);
        windowManager.addView(UpImage, paramsUpPoint);

        DownImage = new ImageView(this);
        DownImage.setImageResource(R.drawable.target);
        UpImage.setLayoutParams(imgParam);
        paramsDownPoint = new WindowManager.LayoutParams(
                imageSize,
                imageSize,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        paramsDownPoint.gravity = Gravity.TOP | Gravity.LEFT;


        paramsDownPoint.x = (llWidth / 2) - (imgParam.width / 2);
        paramsDownPoint.y = (llHeight / 2) + difference_var - (imgParam.height / 2);
        windowManager.addView(DownImage, paramsDownPoint);

        // Gesture end points are the centres of the two target dots
        downX = upPointX = paramsDownPoint.x + imgParam.width / 2;
        downY = upPointY = paramsDownPoint.y + imgParam.height / 2;
        upPointX = paramsUpPoint.x + imgParam.width / 2;
        upPointY = paramsUpPoint.y + imgParam.height / 2;
    }

    /**
     * Adds an empty wrap-content window pinned at (0, 0) of the overlay layer. Its on-screen
     * location is the offset between screen and window coordinates, which onTouch subtracts while
     * dragging; if the layer starts 63 px down, location[1] is 63.
     */
    private void topLeftView() {
        topLeftView = new FrameLayout(this);
        topLeftView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        WindowManager.LayoutParams topLeftParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        topLeftParams.gravity = Gravity.TOP | Gravity.LEFT;
        topLeftParams.x = 0;
        topLeftParams.y = 0;

        windowManager.addView(topLeftView, topLeftParams);
    }

    /**
     * Builds the floating panel as a horizontal root holding three parts: the controller column of
     * nine buttons, a spacer, and a speed column with play/pause, seek bar and close. The spacer
     * and speed column start hidden and are shown by the continuous and page scroll buttons. The
     * root is added as its own overlay window at the right edge, vertically centred for nine
     * icons.
     */
    private void mainViewlayout() {
        LinearLayout.LayoutParams mainLlParam = new LinearLayout.LayoutParams(
                mainLlWidth,
                mainLltHeight);
        mainLayout = new LinearLayout(this);
        mainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        mainLayout.setBackgroundColor(Color.TRANSPARENT);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setPadding(5, 0, 5, 0);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setLayoutParams(mainLlParam);


        controllerLayout = new LinearLayout(this);
        controllerLayout.setBackgroundResource(R.drawable.round_corner_main_floating_bg);
        controllerLayout.setOrientation(LinearLayout.VERTICAL);
        controllerLayout.setGravity(Gravity.CENTER);
        controllerLayout.setPadding(0, 5, 0, 5);

        // Every icon shares this one LayoutParams object, so a single size and margin applies to
        // all buttons.
        llViewParam = new LinearLayout.LayoutParams(imageWidth, imageHeight);

        llViewParam.setMargins(10, 5, 10, 5);

        imgLandscape = new ImageView(NotificationServiceAccess.this);
        imgLandscape.setLayoutParams(llViewParam);
        imgLandscape.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        imgLandscape.setImageResource(R.drawable.ic_vertical_horizontal);
        imgLandscape.setOnClickListener(LandscapeOnClickListener);

        imgToTop = new ImageView(NotificationServiceAccess.this);
        imgToTop.setLayoutParams(llViewParam);
        imgToTop.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        imgToTop.setImageResource(R.drawable.ic_img_page_scroll_top);
        imgToTop.setOnClickListener(ToTopOnClickListener);


        imgPageUpScroll = new ImageView(NotificationServiceAccess.this);
        imgPageUpScroll.setLayoutParams(llViewParam);
        imgPageUpScroll.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        imgPageUpScroll.setImageResource(R.drawable.ic_img_continue_scroll_up);
        imgPageUpScroll.setOnClickListener(PageUpScrollOnClickListener);

        imgScreenPageUp = new ImageView(NotificationServiceAccess.this);
        imgScreenPageUp.setLayoutParams(llViewParam);
        imgScreenPageUp.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        imgScreenPageUp.setImageResource(R.drawable.ic_full_page_scroll_up);
        imgScreenPageUp.setOnClickListener(ScreenPageUpOnClickListener);

        imgMove = new ImageView(NotificationServiceAccess.this);
        imgMove.setLayoutParams(llViewParam);
        imgMove.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        imgMove.setImageResource(R.drawable.ic_img_adjust);
        imgMove.setOnClickListener(MoveOnClickListener);
        imgMove.setOnTouchListener(this);


        imgScreenPageDown = new ImageView(NotificationServiceAccess.this);
        imgScreenPageDown.setLayoutParams(llViewParam);
        imgScreenPageDown.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        imgScreenPageDown.setImageResource(R.drawable.ic_img_full_page_scroll_down);
        imgScreenPageDown.setOnClickListener(ScreenPageDownOnClickListener);

        imgPageDownScroll = new ImageView(NotificationServiceAccess.this);
        imgPageDownScroll.setLayoutParams(llViewParam);
        imgPageDownScroll.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        imgPageDownScroll.setImageResource(R.drawable.ic_img_continue_scroll_down);
        imgPageDownScroll.setOnClickListener(PageDownScrollOnClickListener);

        imgToBottom = new ImageView(NotificationServiceAccess.this);
        imgToBottom.setLayoutParams(llViewParam);
        imgToBottom.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        imgToBottom.setImageResource(R.drawable.ic_img_page_scroll_end);
        imgToBottom.setOnClickListener(ToBottomOnClickListener);

        imgCloseButton = new ImageView(NotificationServiceAccess.this);
        imgCloseButton.setLayoutParams(llViewParam);
        imgCloseButton.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        imgCloseButton.setImageResource(R.drawable.ic_img_cancel);
        imgCloseButton.setOnClickListener(ControllerCloseOnClickListener);

        controllerLayout.addView(imgLandscape);
        controllerLayout.addView(imgToTop);
        controllerLayout.addView(imgPageUpScroll);
        controllerLayout.addView(imgScreenPageUp);
        controllerLayout.addView(imgMove);
        controllerLayout.addView(imgScreenPageDown);
        controllerLayout.addView(imgPageDownScroll);
        controllerLayout.addView(imgToBottom);
        controllerLayout.addView(imgCloseButton);

        llblankLayout = new LinearLayout(this);
        llblankLayout.setBackgroundColor(Color.TRANSPARENT);

        llblankLayout.setOrientation(LinearLayout.VERTICAL);
        llblankLayout.setPadding(5, 5, 5, 5);

        speedLl = new LinearLayout(this);
        speedLl.setBackgroundResource(R.drawable.round_corner_main_floating_bg);
        speedLl.setOrientation(LinearLayout.VERTICAL);
        speedLl.setGravity(Gravity.CENTER);
        speedLl.setPadding(0, 5, 0, 5);
        imgPlayPause = new ImageView(NotificationServiceAccess.this);
        imgPlayPause.setLayoutParams(llViewParam);
        imgPlayPause.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        imgPlayPause.setImageResource(R.drawable.ic_img_stop);
        imgPlayPause.setOnClickListener(SpeedPlayPauseOnClickListener);

        // Seven icon heights long, for the vertical bar used in the initial arrangement.
        LinearLayout.LayoutParams speedSeekBarParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                imageHeight * 7);
        speedSeekBarParams.setMargins(10, 5, 10, 5);

        speedSeekBarlayout = new ScrollVerticalSeekBar(this);
        speedSeekBarlayout.setLayoutParams(speedSeekBarParams);
        speedSeekBarlayout.setThumbOffset(10);
        // Seek step p means a delay of (p + 4) * 100 ms, so the start position is delayMilli / 100
        // - 4; 3000 ms gives 26. A max of 44 caps the delay at 4800 ms.
        speedSeekBarlayout.setProgress((int) (delayMilli / 100) - 4);
        speedSeekBarlayout.setMax(44);
        speedSeekBarlayout.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);

        speedSeekBarlayout.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.DST_ATOP);
        speedSeekBarlayout.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        speedSeekBarlayout.getThumb().setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        speedSeekBarlayout.setOnSeekBarChangeListener(seekBarclickListener);

        imgCloseSpeed = new ImageView(NotificationServiceAccess.this);
        imgCloseSpeed.setLayoutParams(llViewParam);
        imgCloseSpeed.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        imgCloseSpeed.setImageResource(R.drawable.ic_img_cancel);
        imgCloseSpeed.setOnClickListener(SpeedCloseOnClickListener);

        // Colours are applied only after every icon and the seek bar exist, because both methods
        // touch all of them. The stored last choices are used, with the same defaults as the
        // settings broadcast.
        updateOverlayViewBackgroundColor(preferences.getInt("LAST_SELECTED_BACKGROUND_COLOR", Color.parseColor("#9F979797")));
        updateOverlayViewIconColor(preferences.getInt("LAST_SELECTED_ICON_COLOR", Color.parseColor("#FF000000")));

        speedLl.addView(imgPlayPause);
        speedLl.addView(speedSeekBarlayout);
        speedLl.addView(imgCloseSpeed);

        mainLayout.addView(controllerLayout);
        mainLayout.addView(llblankLayout);
        mainLayout.addView(speedLl);

        llblankLayout.setVisibility(View.GONE);
        speedLl.setVisibility(View.GONE);
        llCenterIconParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        llCenterIconParams.gravity = Gravity.START | Gravity.TOP;
        // x equal to the full screen width places the panel against the right edge.
        llCenterIconParams.x = (llWidth);
        // Centres a column nine icons tall; margins and padding are not part of the sum. With
        // llHeight 2340 and imageHeight 40, y = 1170 - 180 = 990.
        llCenterIconParams.y = ((llHeight / 2) - ((llViewParam.height * 9) / 2));
        windowManager.addView(mainLayout, llCenterIconParams);
    }

    /**
     * Turns the feature off from the panel: it hides the windows and stops scrolling, clears
     * SWITCH_SERVICE_ENABLE so later builds are skipped, and stops ServiceNotification. The
     * windows stay attached, only hidden.
     */
    public View.OnClickListener ControllerCloseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each button shows a circle background as press feedback and clears it 100 ms later.
            // The Handler is bound to the main looper because clicks arrive on the main thread.
            imgCloseButton.setBackground(getResources().getDrawable(R.drawable.floating_circle_backgroudn));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgCloseButton.setBackground(null);
                }
            }, 100);
            hideOverlayView();
            editor.putBoolean("SWITCH_SERVICE_ENABLE", false);
            editor.apply();
            stopService(new Intent(NotificationServiceAccess.this, ServiceNotification.class));
        }
    };
    /**
     * Toggles the panel between two arrangements. In landscape it is a row of vertical columns
     * with a vertical seek bar; in portrait it is a column of horizontal rows with a horizontal
     * seek bar and the toggle icon rotated 90 degrees. The orientation field names the arrangement
     * just applied.
     */
    public final View.OnClickListener LandscapeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            imgLandscape.setBackground(getResources().getDrawable(R.drawable.floating_circle_backgroudn));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgLandscape.setBackground(null);
                }
            }, 100);
            if (orientation.equalsIgnoreCase("portrait")) {
                orientation = "landscape";
                imgLandscape.setRotation(0f);
                mainLayout.setOrientation(LinearLayout.HORIZONTAL);
                controllerLayout.setOrientation(LinearLayout.VERTICAL);
                llblankLayout.setOrientation(LinearLayout.VERTICAL);
                speedLl.setOrientation(LinearLayout.VERTICAL);
                // The seek bar cannot change direction in place, so it is replaced by a new one
                // seven icons long. imgCloseSpeed is removed and re-added after it to keep the
                // order play/pause, seek bar, close.
                speedLl.removeView(speedSeekBarlayout);
                speedLl.removeView(imgCloseSpeed);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        imageHeight * 7);
                layoutParams.setMargins(10, 5, 10, 5);

                speedSeekBarlayout = new ScrollVerticalSeekBar(NotificationServiceAccess.this);
                speedSeekBarlayout.setLayoutParams(layoutParams);
                speedSeekBarlayout.setThumbOffset(10);
                // The new bar is seeded from delayMilli with the same (p + 4) * 100 mapping and
                // the same listener, so the speed survives the swap.
                speedSeekBarlayout.setProgress((int) (delayMilli / 100) - 4);
                speedSeekBarlayout.setMax(44);
                speedSeekBarlayout.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
                speedSeekBarlayout.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.DST_ATOP);
                speedSeekBarlayout.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
                speedSeekBarlayout.getThumb().setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
                speedSeekBarlayout.setOnSeekBarChangeListener(seekBarclickListener);
                speedLl.addView(speedSeekBarlayout);
                speedLl.addView(imgCloseSpeed);
            } else {
                orientation = "portrait";
                imgLandscape.setRotation(90f);
                mainLayout.setOrientation(LinearLayout.VERTICAL);
                controllerLayout.setOrientation(LinearLayout.HORIZONTAL);
                llblankLayout.setOrientation(LinearLayout.HORIZONTAL);
                speedLl.setOrientation(LinearLayout.HORIZONTAL);
                speedLl.removeView(speedSeekBarlayout);
                speedLl.removeView(imgCloseSpeed);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        imageWidth * 7,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 5, 10, 5);
                speedSeekBarlayout = new SeekBar(NotificationServiceAccess.this);
                speedSeekBarlayout.setLayoutParams(layoutParams);
                speedSeekBarlayout.setThumbOffset(10);
                speedSeekBarlayout.setProgress((int) (delayMilli / 100) - 4);
                speedSeekBarlayout.setMax(44);
                speedSeekBarlayout.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
                speedSeekBarlayout.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.DST_ATOP);
                speedSeekBarlayout.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
                speedSeekBarlayout.getThumb().setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
                speedSeekBarlayout.setOnSeekBarChangeListener(seekBarclickListener);
                speedLl.addView(speedSeekBarlayout);
                speedLl.addView(imgCloseSpeed);
            }
        }
    };
    /**
     * Gives press feedback only; dragging the panel is handled by onTouch on the same view.
     */
    public View.OnClickListener MoveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            imgMove.setBackground(getResources().getDrawable(R.drawable.floating_circle_backgroudn));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgMove.setBackground(null);
                }
            }, 100);
        }
    };
    /**
     * Starts continuous downward reading: every delayMilli ms a swipe lasting delayMilli ms moves
     * from the lower dot to the upper one. The old loop is removed first, the speed column is
     * shown, and the first run is posted after 1 ms. While isScrollView is false, only the flash
     * happens.
     */
    public View.OnClickListener PageDownScrollOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            imgPageDownScroll.setBackground(getResources().getDrawable(R.drawable.floating_circle_backgroudn));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgPageDownScroll.setBackground(null);
                }
            }, 100);
            if (isScrollView) {
                pageUplayout = false;
                isplayScroll = false;
                mHandler.removeCallbacks(runnable);
                llblankLayout.setVisibility(View.VISIBLE);
                speedLl.setVisibility(View.VISIBLE);
                imgPlayPause.setImageResource(R.drawable.ic_img_stop);
                runnable = new Runnable() {
                    public void run() {
                        // createScroll draws from its last two coordinates to its first two, so
                        // this stroke starts at the lower dot and rises to the upper dot.
                        dispatchGesture(createScroll(upPointX, upPointY, downX, downY, (int) delayMilli), callback, null);
                        // Re-posts through the field, which still holds this instance until
                        // another mode removes it and replaces it.
                        mHandler.postDelayed(runnable, delayMilli);
                    }
                };
                mHandler.postDelayed(runnable, 1);
            }
        }

    };
    /**
     * Mirror of the downward loop: pageUplayout becomes true and the stroke runs from the upper
     * dot down to the lower one.
     */
    public View.OnClickListener PageUpScrollOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            imgPageUpScroll.setBackground(getResources().getDrawable(R.drawable.floating_circle_backgroudn));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgPageUpScroll.setBackground(null);
                }
            }, 100);
            if (isScrollView) {
                pageUplayout = true;
                isplayScroll = false;
                mHandler.removeCallbacks(runnable);
                llblankLayout.setVisibility(View.VISIBLE);
                speedLl.setVisibility(View.VISIBLE);
                imgPlayPause.setImageResource(R.drawable.ic_img_stop);
                runnable = new Runnable() {
                    public void run() {
                        dispatchGesture(createScroll(downX, downY, upPointX, upPointY, (int) delayMilli), callback, null);
                        mHandler.postDelayed(runnable, delayMilli);
                    }
                };
                mHandler.postDelayed(runnable, 1);
            }
        }
    };
    /**
     * Page mode without gestures: each run searches the active window breadth-first for a node
     * offering a scroll action and asks it to scroll forward. With no active window or no such
     * node, the run does nothing but still re-posts, so the loop keeps polling every delayMilli
     * ms.
     */
    public View.OnClickListener ScreenPageDownOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            imgScreenPageDown.setBackground(getResources().getDrawable(R.drawable.floating_circle_backgroudn));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgScreenPageDown.setBackground(null);
                }
            }, 100);
            if (isScrollView) {
                pageUplayout = false;
                isplayScroll = false;
                mHandler.removeCallbacks(runnable);
                llblankLayout.setVisibility(View.VISIBLE);
                speedLl.setVisibility(View.VISIBLE);
                imgPlayPause.setImageResource(R.drawable.ic_img_stop);
                runnable = new Runnable() {
                    public void run() {
                        // getRootInActiveWindow is read again on every run, so the target follows
                        // whichever app is in front.
                        AccessibilityNodeInfo nodeInfo = ScrollableNode(getRootInActiveWindow());
                        if (nodeInfo != null) {
                            nodeInfo.performAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD.getId());
                        }
                        mHandler.postDelayed(runnable, delayMilli);
                    }
                };
                mHandler.postDelayed(runnable, 1);
            }
        }
    };
    /**
     * Same loop as the page-down mode, using ACTION_SCROLL_BACKWARD and setting pageUplayout true
     * so play resumes upward.
     */
    public View.OnClickListener ScreenPageUpOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            imgScreenPageUp.setBackground(getResources().getDrawable(R.drawable.floating_circle_backgroudn));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgScreenPageUp.setBackground(null);
                }
            }, 100);
            if (isScrollView) {
                pageUplayout = true;
                isplayScroll = false;
                mHandler.removeCallbacks(runnable);
                llblankLayout.setVisibility(View.VISIBLE);
                speedLl.setVisibility(View.VISIBLE);
                imgPlayPause.setImageResource(R.drawable.ic_img_stop);
                runnable = new Runnable() {
                    public void run() {
                        AccessibilityNodeInfo nodeInfo = ScrollableNode(getRootInActiveWindow());
                        if (nodeInfo != null) {
                            nodeInfo.performAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD.getId());
                        }
                        mHandler.postDelayed(runnable, delayMilli);

                    }
                };
                mHandler.postDelayed(runnable, 1);
            }
        }
    };
    /**
     * Closes the speed column and stops the loop; isplayScroll true marks it paused, so the next
     * play press restarts it.
     */
    public View.OnClickListener SpeedCloseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            imgCloseSpeed.setBackground(getResources().getDrawable(R.drawable.floating_circle_backgroudn));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgCloseSpeed.setBackground(null);
                }
            }, 100);
            llblankLayout.setVisibility(View.GONE);
            speedLl.setVisibility(View.GONE);

            mHandler.removeCallbacks(runnable);
            imgPlayPause.setImageResource(R.drawable.ic_img_play);
            isplayScroll = true;
        }
    };
    /**
     * isplayScroll true means stopped with the play icon shown. Pressing play restarts a swipe
     * loop whose direction comes from pageUplayout, even if the stopped mode used node scroll
     * actions. Pressing stop removes the loop and shows the play icon.
     */
    public View.OnClickListener SpeedPlayPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (isplayScroll) {
                isplayScroll = false;
                imgPlayPause.setImageResource(R.drawable.ic_img_stop);
                runnable = new Runnable() {
                    public void run() {
                        if (pageUplayout)
                            dispatchGesture(createScroll(downX, downY, upPointX, upPointY, (int) delayMilli), callback, null);
                        else
                            dispatchGesture(createScroll(upPointX, upPointY, downX, downY, (int) delayMilli), callback, null);
                        // Re-posts via this, so this loop's repetition does not depend on what the
                        // runnable field holds.
                        mHandler.postDelayed(this, delayMilli);
                    }
                };
                mHandler.postDelayed(runnable, 1);
            } else {
                isplayScroll = true;
                mHandler.removeCallbacks(runnable);
                imgPlayPause.setImageResource(R.drawable.ic_img_play);
                callback.onCancelled(null);
            }
        }
    };
    /**
     * isInit limits setServiceInfo to one call per connection; onInterrupt clears it.
     */
    public boolean isInit = false;
    /**
     * Created while the service object is constructed on the main thread, so every loop run and
     * every panel step posted by the edge-slide threads runs on the main looper.
     */
    public Handler mHandler = new Handler();

    /**
     * Arrangement label switched by LandscapeOnClickListener and compared ignoring case.
     */
    public String orientation = "portrait";
    public boolean isplayScroll = false;
    /**
     * Maps the bar position to the delay and persists it, counting only user changes. Progress 10
     * becomes (10 + 4) * 100 = 1400 ms, stored as DURATION_MILLI_SECOND and used by the next
     * re-post of any running loop, since each run reads delayMilli.
     */
    public SeekBar.OnSeekBarChangeListener seekBarclickListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progressdelay, boolean b) {
            if (b) {
                progressdelay = (progressdelay + 4) * 100;
                editor.putInt("DURATION_MILLI_SECOND", progressdelay);
                editor.apply();
                delayMilli = progressdelay;
            }
        }

        // Touching the bar pauses scrolling, and releasing it does not resume, so the user presses
        // play to continue.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mHandler.removeCallbacks(runnable);
            imgPlayPause.setImageResource(R.drawable.ic_img_play);
            isplayScroll = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Jump to the bottom: for 100 ms a loop dispatches a 1 ms swipe from the lower dot to the
     * upper one and re-posts after 1 ms, then a second handler removes the loop. The speed column
     * is hidden because no continuous mode runs afterwards.
     */
    public View.OnClickListener ToBottomOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            imgToBottom.setBackground(getResources().getDrawable(R.drawable.floating_circle_backgroudn));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgToBottom.setBackground(null);
                }
            }, 100);
            if (isScrollView) {
                mHandler.removeCallbacks(runnable);
                llblankLayout.setVisibility(View.GONE);
                speedLl.setVisibility(View.GONE);
                imgPlayPause.setImageResource(R.drawable.ic_img_stop);
                runnable = new Runnable() {
                    public void run() {
                        dispatchGesture(createScroll(upPointX, upPointY, downX, downY, 1), callback, null);
                        mHandler.postDelayed(runnable, 1);
                    }
                };
                mHandler.postDelayed(runnable, 1);

                // The removal targets the field value at the moment it runs, which is this burst
                // unless another mode has replaced it in the meantime.
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.removeCallbacks(runnable);
                    }
                }, 100);
            }
        }
    };
    /**
     * Jump to the top: the same 100 ms burst, with 1 ms swipes from the upper dot down to the
     * lower one.
     */
    public View.OnClickListener ToTopOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            imgToTop.setBackground(getResources().getDrawable(R.drawable.floating_circle_backgroudn));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgToTop.setBackground(null);
                }
            }, 100);
            if (isScrollView) {
                mHandler.removeCallbacks(runnable);
                llblankLayout.setVisibility(View.GONE);
                speedLl.setVisibility(View.GONE);
                imgPlayPause.setImageResource(R.drawable.ic_img_stop);
                runnable = new Runnable() {
                    public void run() {
                        dispatchGesture(createScroll(downX, downY, upPointX, upPointY, 1), callback, null);
                        mHandler.postDelayed(runnable, 1);
                    }
                };
                mHandler.postDelayed(runnable, 1);

                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.removeCallbacks(runnable);
                    }
                }, 100);
            }
        }
    };
    public boolean viewHide = true;
    /**
     * Item range of the last view-scrolled event, recorded in onAccessibilityEvent.
     */
    public int fromIndex = 0, toIndex = 0;

    // Breadth-first search for a node that can scroll forward or backward
    private boolean ScrollableNodes(AccessibilityNodeInfo mainNode) {
        // Visits nodes level by level from mainNode and stops at the first whose action list holds
        // scroll forward or scroll backward; null children are skipped. mainNode must be non-null,
        // and the caller checks this.
        ArrayDeque<AccessibilityNodeInfo> nodeInfoQue = new ArrayDeque<>();
        nodeInfoQue.add(mainNode);
        while (!nodeInfoQue.isEmpty()) {
            AccessibilityNodeInfo rootNodeInfo = nodeInfoQue.removeFirst();
            if (rootNodeInfo.getActionList().contains((AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD)) || rootNodeInfo.getActionList().contains((AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD)))
                return true;
            for (int i = 0; i < rootNodeInfo.getChildCount(); i++) {
                if (rootNodeInfo.getChild(i) != null) {
                    nodeInfoQue.addLast(rootNodeInfo.getChild(i));
                }
            }
        }
        return false;
    }

    /**
     * Returns the first node, in breadth-first order from mainNode, that offers scroll forward or
     * scroll backward. The shallowest such node wins, so an outer list is chosen before one nested
     * inside it. Null input or no match gives null.
     */
    public AccessibilityNodeInfo ScrollableNode(AccessibilityNodeInfo mainNode) {
        if (mainNode == null)
            return null;
        ArrayDeque<AccessibilityNodeInfo> nodeInfoQue = new ArrayDeque<>();
        nodeInfoQue.add(mainNode);
        while (!nodeInfoQue.isEmpty()) {
            AccessibilityNodeInfo rootNodeInfo = nodeInfoQue.removeFirst();
            if (rootNodeInfo.getActionList().contains((AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD)) || rootNodeInfo.getActionList().contains((AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD)))
                return rootNodeInfo;
            for (int i = 0; i < rootNodeInfo.getChildCount(); i++) {
                AccessibilityNodeInfo child = rootNodeInfo.getChild(i);
                if (child != null) {
                    nodeInfoQue.addLast(child);
                }
            }
        }
        return null;
    }

    /**
     * Turns this accessibility service off through the framework.
     */
    private void serviceStop() {
        disableSelf();
    }

    /**
     * Depth-first walk that sets isScrollView at the first visible, scrollable child found at any
     * depth. Recursive results are not passed upward, so the method returns true only when a
     * direct child of parent matches.
     */
    private boolean buildChildren(AccessibilityNodeInfo parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            AccessibilityNodeInfo child = parent.getChild(i);
            if (child == null)
                continue;
            if (child.isVisibleToUser() && child.isScrollable()) {
                isScrollView = true;
                return true;
            } else {

                buildChildren(child);
            }
        }
        return false;
    }

    /**
     * Tracks whether the content in front can scroll and, when per-app selection is on, shows the
     * panel only for selected apps. Scroll events set isScrollView, window-state events re-test
     * the source node tree, and other events clear it.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Utils.logError("accessibility", "onAccessibilityEvent " + getEventType(event));
        if (event != null) {
            int eventType = event.getEventType();
            final CharSequence PackageNameDetect = event.getPackageName();
            CharSequence classNameDetect = event.getClassName();
            node = event.getSource();
            if (eventType == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
                fromIndex = event.getFromIndex();
                toIndex = event.getToIndex();
                isScrollView = true;
            } else if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && PackageNameDetect != null && classNameDetect != null) {
                // A null source leaves isScrollView at its previous value.
                if (node != null) {
                    if (ScrollableNodes(node))
                        isScrollView = true;
                    else isScrollView = false;
                }
                // Both switches must be on; otherwise visibility is left to the main activity's
                // broadcasts.
                if (preferences.getBoolean("SWITCH_SELECTED_APPS_ENABLE", false) && preferences.getBoolean("SWITCH_SERVICE_ENABLE", false)) {
                    Map<String, ?> stringBooleanMap = preferences.getAll();
                    // Entries are tested in the map's iteration order. Each dotted key that does
                    // not match hides the panel; a matching key shows or hides it by its value and
                    // ends the loop, so the matching entry decides the final state. Values under
                    // dotted keys must be Boolean, or the cast throws.
                    for (Map.Entry<String, ?> entry : stringBooleanMap.entrySet()) {
                        // Keys containing a dot are package names of selected apps
                        if (entry.getKey().contains(".")) {
                            // Events from this app itself match the first dotted key tested, and
                            // that key's value decides before the check below forces the panel
                            // visible.
                            if (PackageNameDetect.toString().equalsIgnoreCase(getPackageName()) || PackageNameDetect.toString().equalsIgnoreCase(entry.getKey())) {

                                if ((Boolean) entry.getValue()) {
                                    if (mainLayout == null) {
                                        addViewslayout();
                                    }
                                    showOverlayView();
                                } else {
                                    hideOverlayView();
                                }
                                break;
                            } else {
                                hideOverlayView();
                            }
                        }
                    }
                    // The app's own screens show the panel whenever both switches are on,
                    // overriding the loop above.
                    if (PackageNameDetect.toString().equalsIgnoreCase(getPackageName())) {
                        if (mainLayout == null) {
                            addViewslayout();
                        }
                        showOverlayView();
                    }
                }
            } else {
                // Other event types, and window-state events lacking a package or class name,
                // clear isScrollView, so scroll buttons do nothing until the next scroll or window
                // event.
                isScrollView = false;

            }

        }
    }

    /**
     * Clearing isInit makes the next onServiceConnected apply the service info again.
     */
    @Override
    public void onInterrupt() {
        isInit = false;
    }

    /**
     * Runs once the system binds the service and must come before any window building. It
     * registers both receivers, opens the preference file, picks the overlay window type, reads
     * the screen size, converts the dimension resources with Utils.pxToDp and loads the saved
     * delay. From Android 13 on, the floating-view receiver is registered as not exported, so
     * broadcasts from other apps do not reach it there.
     */
    @Override
    public void onServiceConnected() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("comm.melvarel.forreader.UPDATE_FLOATING_VIEW");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(UpdateFloatinglayout, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(UpdateFloatinglayout, intentFilter);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(NotificationServiceAccess.BROADCAST_CONFIG_CHANGED);
        registerReceiver(NotificationServiceAccess.this.OrientationChangeBroadcast, filter);
        preferences = getSharedPreferences("EasyAutoScrollerForReadingSharePreference", Context.MODE_PRIVATE);
        editor = preferences.edit();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        }
        llWidth = getResources().getDisplayMetrics().widthPixels;
        llHeight = getResources().getDisplayMetrics().heightPixels;


        mainLlWidth = Utils.pxToDp(this, (int) getResources().getDimension(R.dimen.main_layout_width));
        mainLltHeight = Utils.pxToDp(this, (int) getResources().getDimension(R.dimen.main_layout_height));
        imageWidth = Utils.pxToDp(this, (int) getResources().getDimension(R.dimen.main_overlay_img_width));
        imageHeight = Utils.pxToDp(this, (int) getResources().getDimension(R.dimen.main_overlay_img_height));
        imagePadding = Utils.pxToDp(this, (int) getResources().getDimension(R.dimen.default_margin));
        difference_var = Utils.pxToDp(this, (int) getResources().getDimension(R.dimen.difference_var_between_points));
        delayMilli = preferences.getInt("DURATION_MILLI_SECOND", 3000);


        // Requests view-scrolled, notification and window-state events, including view ids,
        // unimportant views and interactive windows. A notificationTimeout of 100 groups events of
        // one type that arrive within 100 ms.
        if (!isInit) {
            AccessibilityServiceInfo info = new AccessibilityServiceInfo();
            info.eventTypes = AccessibilityEvent.TYPE_VIEW_SCROLLED | AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED | AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
            info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
            info.flags = AccessibilityServiceInfo.DEFAULT;
            info.flags |= AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
            info.flags |= AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS;
            info.flags |= AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
            info.notificationTimeout = 100;
            this.setServiceInfo(info);
            isInit = true;

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dots, mainLayout and topLeftView are created together, so one null check covers all
        // four windows.
        if (mainLayout != null) {
            windowManager.removeView(UpImage);
            windowManager.removeView(DownImage);
            windowManager.removeView(mainLayout);
            windowManager.removeView(topLeftView);
            mainLayout = null;
            topLeftView = null;
        }
        // Stops the scroll loop so no later run touches removed views, then unregisters both
        // receivers registered in onServiceConnected.
        mHandler.removeCallbacks(runnable);
        unregisterReceiver(UpdateFloatinglayout);
        unregisterReceiver(NotificationServiceAccess.this.OrientationChangeBroadcast);
    }

    /**
     * Drags the panel by imgMove. ACTION_DOWN records the grip offset, and ACTION_MOVE moves the
     * window to offset plus finger position, converted to window coordinates. ACTION_UP after a
     * drag slides the panel to the nearer side edge and returns true so the click listener does
     * not fire. A tap without movement returns false throughout, leaving the click to
     * MoveOnClickListener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getRawX();
            float y = event.getRawY();
            ismoving = false;
            int[] location = new int[2];
            mainLayout.getLocationOnScreen(location);
            originalXPostion = location[0];
            originalYPostion = location[1];
            offsetX = originalXPostion - x;
            offsetY = originalYPostion - y;

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mainLayout.getLayoutParams();
            if (timer != null)
                timer.cancel();
            int[] location = new int[2];
            topLeftView.getLocationOnScreen(location);

            int x = (int) (offsetX + event.getRawX());
            int y = (int) (offsetY + event.getRawY());
            // Movement under one pixel before any drag counts as a tap, and returning false keeps
            // the click path open. Example: a grip offset of (-20, -30) with the finger still at
            // (920, 430) gives x 900, y 400, the start position, so nothing moves.
            if (Math.abs(x - originalXPostion) < 1 && Math.abs(y - originalYPostion) < 1 && !ismoving) {
                return false;
            }
            // Screen coordinates minus topLeftView's screen position give window-layer
            // coordinates. With that window at (0, 63), a target of (680, 470) becomes lp (680,
            // 407).
            layoutParams.x = x - location[0];
            layoutParams.y = y - location[1];
            windowManager.updateViewLayout(mainLayout, layoutParams);
            ismoving = true;

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (ismoving) {
                // Animate the panel to the nearest screen edge
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mainLayout.getLayoutParams();
                // Read here, as the event is recycled once this call returns.
                final int rawX = (int) event.getRawX();
                // Chooses the edge by the finger's x, not the panel's. With llWidth 1080, rawX 300
                // slides left and rawX 700 slides right.
                if (llWidth / 2 >= rawX) {
                    // A background thread paces the slide with a 1 ms sleep per pixel and posts
                    // each step to mHandler, because window layout updates belong on the main
                    // thread. From rawX 300 that is 301 posted steps ending at x 0.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = rawX; i >= 0; i--) {
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                final int finalRawX = i;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutParams.x = finalRawX;
                                        windowManager.updateViewLayout(mainLayout, layoutParams);
                                    }
                                });
                            }

                        }
                    }).start();
                } else {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Counts up to llWidth, so the last step puts the panel's left x at
                            // the screen width, as the initial placement does.
                            for (int i = rawX; i <= llWidth; i++) {
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                final int finalRawX = i;

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutParams.x = finalRawX;
                                        windowManager.updateViewLayout(mainLayout, layoutParams);
                                    }
                                });
                            }

                        }
                    }).start();
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing before the panel is built. Otherwise it hides the panel and both dots and stops
     * the loop; the topLeftView window stays.
     */
    public void hideOverlayView() {
        if (mainLayout != null) {
            mainLayout.setVisibility(View.GONE);
            UpImage.setVisibility(View.GONE);
            DownImage.setVisibility(View.GONE);

            mHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Shows the panel and both dots without restarting any scroll loop.
     */
    public void showOverlayView() {
        if (mainLayout != null) {
            mainLayout.setVisibility(View.VISIBLE);
            UpImage.setVisibility(View.VISIBLE);
            DownImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Names the event type for the log line; types without a case here are logged as default.
     */
    private String getEventType(AccessibilityEvent event) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                return "TYPE_VIEW_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
                return "TYPE_VIEW_LONG_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                return "TYPE_VIEW_SELECTED";
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                return "TYPE_VIEW_FOCUSED";
            case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED:
                return "TYPE_VIEW_TEXT_CHANGED";
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                return "TYPE_WINDOW_STATE_CHANGED";
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                return "TYPE_NOTIFICATION_STATE_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                return "TYPE_VIEW_HOVER_ENTER";
            case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
                return "TYPE_VIEW_HOVER_EXIT";
            case AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_START:
                return "TYPE_TOUCH_EXPLORATION_GESTURE_START";
            case AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_END:
                return "TYPE_TOUCH_EXPLORATION_GESTURE_END";
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                return "TYPE_WINDOW_CONTENT_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                return "TYPE_VIEW_SCROLLED";
            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
                return "TYPE_VIEW_TEXT_SELECTION_CHANGED";
            case AccessibilityEvent.TYPE_ANNOUNCEMENT:
                return "TYPE_ANNOUNCEMENT";
            case AccessibilityEvent.TYPE_WINDOWS_CHANGED:
                return "TYPE_WINDOWS_CHANGED";
            default:
                return "default";
        }
    }

    /**
     * Tints both rounded backgrounds with SRC_IN, which keeps each shape's outline and alpha and
     * replaces its colour. Both backgrounds must be GradientDrawable instances or the casts throw,
     * and controllerLayout and speedLl must already exist.
     */
    public void updateOverlayViewBackgroundColor(int colurCode) {
        GradientDrawable background = (GradientDrawable) controllerLayout.getBackground();
        background.setColorFilter(colurCode, PorterDuff.Mode.SRC_IN);
        controllerLayout.setBackground(background);
        GradientDrawable background1 = (GradientDrawable) speedLl.getBackground();
        background1.setColorFilter(colurCode, PorterDuff.Mode.SRC_IN);
        speedLl.setBackground(background1);
    }

    /**
     * Tints every panel icon and the seek bar present at call time. A bar later created by the
     * orientation toggle starts with the black resource colour.
     */
    public void updateOverlayViewIconColor(int colurCode) {
        imgLandscape.setColorFilter(colurCode, PorterDuff.Mode.SRC_IN);
        imgToTop.setColorFilter(colurCode, PorterDuff.Mode.SRC_IN);
        imgPageUpScroll.setColorFilter(colurCode, PorterDuff.Mode.SRC_IN);
        imgScreenPageUp.setColorFilter(colurCode, PorterDuff.Mode.SRC_IN);
        imgMove.setColorFilter(colurCode, PorterDuff.Mode.SRC_IN);
        imgScreenPageDown.setColorFilter(colurCode, PorterDuff.Mode.SRC_IN);
        imgPageDownScroll.setColorFilter(colurCode, PorterDuff.Mode.SRC_IN);
        imgToBottom.setColorFilter(colurCode, PorterDuff.Mode.SRC_IN);
        imgCloseButton.setColorFilter(colurCode, PorterDuff.Mode.SRC_IN);
        imgPlayPause.setColorFilter(colurCode, PorterDuff.Mode.SRC_IN);
        imgCloseSpeed.setColorFilter(colurCode, PorterDuff.Mode.SRC_IN);
        speedSeekBarlayout.getProgressDrawable().setColorFilter(colurCode, PorterDuff.Mode.DST_ATOP);
        speedSeekBarlayout.getProgressDrawable().setColorFilter(colurCode, PorterDuff.Mode.SRC_ATOP);
        speedSeekBarlayout.getThumb().setColorFilter(colurCode, PorterDuff.Mode.SRC_ATOP);
    }

    // Swipe gesture from (x1, y1) to (x, y)
    public GestureDescription createScroll(float x, float y, float x1, float y1, int duration) {
        // Builds one stroke that starts at time 0 and lasts duration ms; StrokeDescription rejects
        // a duration of zero or less, and callers pass delayMilli or 1. Example: createScroll(540,
        // 870, 540, 1470, 3000) drags from y 1470 to y 870 over three seconds.
        Path scrollPath = new Path();
        scrollPath.moveTo(x1, y1);
        scrollPath.lineTo(x, y);
        GestureDescription.StrokeDescription scroll = new GestureDescription.StrokeDescription(scrollPath, 0, duration);
        GestureDescription.Builder scroller = new GestureDescription.Builder();
        return scroller.addStroke(scroll).build();
    }
}
