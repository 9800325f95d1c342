package de.lorvenix.gba;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

/**
 * A component's screen: it knows its componentRef (the "componentRef" argument) and receives
 * bus events while it exists.
 */
public abstract class GbaFragment extends Fragment {

    protected GbaApplication application;

    protected String componentRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (GbaApplication) getActivity().getApplicationContext();
        componentRef = getArguments().getString("componentRef");
        application.getEventBus().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroy() {
        application.getEventBus().unregister(this);
        super.onDestroy();
    }
}
