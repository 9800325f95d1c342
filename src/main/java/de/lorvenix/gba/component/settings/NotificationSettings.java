package de.lorvenix.gba.component.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import de.lorvenix.R;

import io.paperdb.Paper;

/**
 * The notification tab of help & settings: whether push messages are shown, kept under
 * "push_messages_accepted" in the default book (accepted until switched off).
 */
public class NotificationSettings extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Switch pushSwitch = new Switch(getActivity());
        pushSwitch.setPadding(32, 32, 32, 32);
        pushSwitch.setText(R.string.notification_push_label);
        pushSwitch.setChecked(Paper.book().read("push_messages_accepted", true));
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Paper.book().write("push_messages_accepted", isChecked);
            }
        });
        return pushSwitch;
    }
}
