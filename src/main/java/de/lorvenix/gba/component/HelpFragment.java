package de.lorvenix.gba.component;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lorvenix.R;

/**
 * The support tab of help & settings.
 */
public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView supportText = new TextView(getActivity());
        supportText.setPadding(32, 32, 32, 32);
        supportText.setText(R.string.help_support_text);
        return supportText;
    }
}
