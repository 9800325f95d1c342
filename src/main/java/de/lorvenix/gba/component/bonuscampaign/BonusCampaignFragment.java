/*
 * Shows a bonus campaign and turns QR scans into token checks, with all loading done through the
 * application's event bus. Once the view exists, the fragment requests its BonusCampaign by
 * componentRef and wires the scan button to request a scan. When the campaign arrives, the
 * progress indicator is hidden and a sound is played. A scanned URI is split into a component id
 * and a token, which are sent out as an AppToken load. The returned AppToken is checked against
 * this device's id, and a notice is shown when the code was already scanned here.
 */
package de.lorvenix.gba.component.bonuscampaign;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import butterknife.Bind;

import com.google.zxing.integration.android.IntentResult;

import de.lorvenix.R;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.utils.InitiateScanEvent;
import de.lorvenix.portal.dto.AppToken;
import de.lorvenix.portal.dto.component.BonusCampaign;

public class BonusCampaignFragment extends GbaFragment {

    @Bind(R.id.imageSwitcher)
    ViewFlipper switcher;

    @Bind(R.id.qrScanButton)
    Button scanButton;

    @Bind(R.id.imageView)
    ImageView imageView;

    /**
     * One player serves the fragment for its whole life and is stopped in onDestroy. The string is
     * AsyncPlayer's tag.
     */
    AsyncPlayer stepSound = new AsyncPlayer("stepAudio");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bonus_campaign, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The indicator is turned off only when a BonusCampaign event arrives, so it stays on if
        // that load never answers.
        getActivity().setProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set the animations
        switcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_right));
        switcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_left));
        // The button only asks for a scan over the bus. The result comes back as the IntentResult
        // event handled below.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.getEventBus().post(new InitiateScanEvent());
            }
        });

        // The answer arrives as the BonusCampaign event handled in
        // onEventMainThread(BonusCampaign).
        application.getEventBus().post(new LoadComponentEvent(BonusCampaign.class, componentRef));
    }

    public void onEventMainThread(BonusCampaign bonusCampaign) {
        getActivity().setProgressBarIndeterminateVisibility(false);

        Uri uri = Uri.parse("http://cdn.vendor.example/brewery/audios/salamisound-1020037-bier-eingiessen-aus-einer.mp3");
        // Plays once without looping, on the music stream. AsyncPlayer does the playback on its
        // own thread, and a new play replaces the last one's player.
        stepSound.play(getActivity(), uri, false, AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onDestroy() {
        stepSound.stop();
        super.onDestroy();
    }

    public void onEventMainThread(IntentResult intentResult) {
        // Null contents means the scan gave no text, as when it is cancelled, so nothing is
        // loaded.
        if(intentResult.getContents() == null) {
            return;
        }

        Uri uri = Uri.parse(intentResult.getContents());

        // The second path segment is the component id and the last is the token. For example, path
        // /a/b/c gives componentId "b" and token "c". A URI with fewer than two path segments is
        // no campaign code, so nothing is loaded.
        if(uri.getPathSegments().size() < 2) {
            return;
        }
        String componentId = uri.getPathSegments().get(1);
        String token = uri.getLastPathSegment();

        // The token is requested under the id taken from the code, not under this fragment's
        // componentRef.
        LoadComponentEvent loadComponentEvent = new LoadComponentEvent(AppToken.class, componentId);
        // The receiver reads args by index, so the token must be at index 0 and componentRef at
        // index 1.
        loadComponentEvent.args.add(token);
        loadComponentEvent.args.add(componentRef);

        application.getEventBus().post(loadComponentEvent);
    }

    public void onEventMainThread(AppToken appToken) {
        // Only a list with two or more accesses can show the notice. With size 1 nothing happens,
        // and with size 2 entry 0 is checked.
        if(appToken.getAccessed().size() > 1) {

            AppToken.Access access = appToken.getAccessed().get(0);

            // equals is called on this app's id, so a null deviceId in the access just compares
            // false.
            if(application.getAppDeviceId().equals(access.deviceId)) {
                new AlertDialog.Builder(getActivity(), R.style.gbaDialogStyle)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Hinweis")
                        .setMessage("Dieser QR-Code wurde bereits am " + access.used + " von Ihnen gescannt!")
                        .setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }
}
