/*
 * Collects the shared string constants so that every writer and reader uses identical spellings:
 * one broadcast action, the shared preferences file name, and the keys stored in that file.
 */
package com.melvarel.automatiscroll;

public class ConstantVariable {

    /**
     * Action string for a broadcast; sender and receiver must use exactly this value.
     */
    public static final String INTENT_FILTER_ACTION = "comm.melvarel.forreader.UPDATE_FLOATING_VIEW";

    /**
     * The file name that DeviceBootReceiver, OverlayService and DeviceAppListAdapter pass to
     * getSharedPreferences.
     */
    public static final String SHARE_PREFERENCE_NAME = "EasyAutoScrollerForReadingSharePreference";
    /**
     * DeviceBootReceiver reads this flag after boot, with a default of false, to decide whether to
     * restart the overlay service.
     */
    public static final String KEY_SWITCH_SERVICE_ENABLE = "SWITCH_SERVICE_ENABLE";
    public static final String KEY_SWITCH_SELECTED_APPS_ENABLE = "SWITCH_SELECTED_APPS_ENABLE";
    public static final String KEY_SELECTED_APP_MODEL = "SELECTED_APP_MODEL";
    /**
     * Stored values are the real keys, and they need not match the constant names; changing a
     * string here would leave data saved under the old key unread.
     */
    public static final String KEY_FROM_WHICH_ACTIVITY = "FROM_WITCH_ACTIVITY";
    public static final String KEY_COME_FROM_WHICH_ACTIVITY = "COME_FROM_WITCH_ACTIVITY";
    public static final String KEY_COLOR_FROM_BG_OR_ICON = "COLOR_FROM_BG_OR_ICON";
    public static final String KEY_SELECTED_COLOR_CODE = "SELECTED_COLOR_CODE";
    public static final String KEY_LAST_SELECTED_BACKGROUND_COLOR = "LAST_SELECTED_BACKGROUND_COLOR";
    public static final String KEY_LAST_SELECTED_ICON_COLOR = "LAST_SELECTED_ICON_COLOR";
    public static final String KEY_LAST_SELECTED_APP_THEME = "LAST_SELECTED_APP_THEME";
    public static final String KEY_IS_CHECKED = "IS_CHECKED";
    public static final String KEY_DURATION_AND_DELAY_MILLI_SECOND = "DURATION_MILLI_SECOND";
    public static final String KEY_FLOATING_VIEW_HIDE_OR_SHOW = "FLOATING_VIEW_HIDE_OR_SHOW";
    /**
     * OverlayService writes true to this key whenever it is destroyed.
     */
    public static final String KEY_ONLY_FIRST_TIME_CALL = "ONLY_FIRST_TIME_CALL";
    public static final String KEY_FIRST_LAUNCH_DATE_TIME = "FIRST_LAUNCH_DATE_TIME";
    public static final String KEY_TOTAL_LAUNCH_COUNT = "TOTAL_LAUNCH_COUNT";
    public static final String KEY_LAUNCH_DATE_TIME = "LAUNCH_DATE_TIME";
    public static final String KEY_RATE_COUNT = "RATE_COUNT";
    public static final String KEY_NEVER_COUNT = "NEVER_COUNT";
    public static final String KEY_DO_NOT_SHOW_AGAIN = "DO_NOT_SHOW_AGAIN";
}
