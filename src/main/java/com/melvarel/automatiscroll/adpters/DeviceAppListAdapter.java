/*
 * Adapts a list of installed apps into rows that each show an icon, a name and an On/Off label.
 * Tapping a row flips that app's checked flag in its model and saves the new value in shared
 * preferences, keyed by the app's package name. The saved set of selected apps therefore consists
 * of package-name booleans, one per app the user has tapped. The list object passed in is used
 * directly, so flag changes are visible to the caller's list.
 */
package com.melvarel.automatiscroll.adpters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.automatiscroll.ConstantVariable;
import com.melvarel.automatiscroll.R;
import com.melvarel.automatiscroll.models.PhoneAppModel;

import java.util.ArrayList;

public class DeviceAppListAdapter extends RecyclerView.Adapter<DeviceAppListAdapter.ViewHolderMy> {

    public SharedPreferences sharedPreference;
    public SharedPreferences.Editor editor;

    public ArrayList<PhoneAppModel> appList;
    public Context context;
    public String theme;

    public DeviceAppListAdapter(Context context, ArrayList<PhoneAppModel> appList, String theme) {
        this.appList = appList;
        this.context = context;
        this.theme = theme;
        // The preferences and editor are opened once per adapter, and every row's click listener
        // writes through this single editor.
        sharedPreference = context.getSharedPreferences(ConstantVariable.SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = sharedPreference.edit();
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolderMy viewHolderMy, final int i) {

        if (theme.equalsIgnoreCase("ThemeWhite")) {
            viewHolderMy.app_name.setTextColor(context.getResources().getColor(R.color.text_color));
            viewHolderMy.cardView.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        } else {
            viewHolderMy.app_name.setTextColor(context.getResources().getColor(R.color.text_color));
            viewHolderMy.cardView.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        }

        // Each bind resets the icon, name and label from the model, because recycled views still
        // hold the previous row's content.
        viewHolderMy.app_icon.setImageDrawable(appList.get(i).getAppIcon());
        viewHolderMy.app_name.setText(appList.get(i).getAppName());

        if (appList.get(i).isChecked()) {
            viewHolderMy.text_selector.setText("On");
        } else {
            viewHolderMy.text_selector.setText("Off");
        }

        // The listener captures the position as it was at bind time and uses it for every tap on
        // this row.
        viewHolderMy.linearMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model is flipped first so that the label and the stored value follow the new
                // state. For example, a row showing Off becomes checked, shows On, and stores true
                // under its package name.
                appList.get(i).setChecked(!appList.get(i).isChecked());

                if (appList.get(i).isChecked()) {
                    viewHolderMy.text_selector.setText("On");
                    editor.putBoolean(appList.get(i).getAppPackageName(), true);
                } else {
                    viewHolderMy.text_selector.setText("Off");
                    editor.putBoolean(appList.get(i).getAppPackageName(), false);
                }
                // apply writes to disk in the background, and the new value can be read back from
                // these preferences right away.
                editor.apply();
            }
        });


    }

    @Override
    public ViewHolderMy onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_selected_app_list_items, viewGroup, false);
        return new ViewHolderMy(view);
    }

    /**
     * Uses the position as the id, so an item's id changes whenever the list order changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up each row's views once when the holder is created; cardView is declared below the
     * constructor but is assigned inside it.
     */
    public class ViewHolderMy extends RecyclerView.ViewHolder {
        public LinearLayout linearMain;
        public ImageView app_icon;
        public TextView app_name, text_selector;
        public CardView linear_main_layout;

        public ViewHolderMy(View itemView) {
            super(itemView);
            app_icon = itemView.findViewById(R.id.app_icon);
            app_name = itemView.findViewById(R.id.app_name);
            linearMain = itemView.findViewById(R.id.linear_main);
            linear_main_layout = itemView.findViewById(R.id.linear_main_layout);
            cardView = itemView.findViewById(R.id.card_view);
            text_selector = itemView.findViewById(R.id.text_selector);

        }

        public CardView cardView;
    }
}
