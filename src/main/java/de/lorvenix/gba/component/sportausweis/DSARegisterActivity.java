/*
 * Form screen for registering a sports ID card, prefilled from a cached card instance, with the
 * card id typed or scanned as an ITF barcode, a birthday set by typing or a date picker, and a zip
 * code. Register posts a LoadComponentEvent on the application event bus; the activity, registered
 * on the bus in onCreate, gets back either a card instance or a LoadComponentExceptionWrapper on
 * the main thread. A card instance with no registration error posts a quiet, successful
 * ComponentActivatorResponse, shows a toast and closes the screen; one with an error shows it in
 * the error text.
 */
package de.lorvenix.gba.component.sportausweis;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.loaders.ComponentActivator;
import de.lorvenix.gba.component.loaders.LoadComponentExceptionWrapper;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardInstance;

import io.paperdb.Paper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class DSARegisterActivity extends  AppCompatActivity {

    GbaApplication appContext;
    EditText mCardId;
    EditText mBirthday;
    EditText mZipCode;
    FloatingActionButton mChangeDate;
    TextView errorText;
    String cardId = "";
    /**
     * The birthday in yyyy-MM-dd form as sent with the request, refreshed by setDate whenever
     * birthday changes.
     */
    String birthdayStr = "";
    String zipcode = "";
    /**
     * Starts at the current time, so the picker opens on today when no cached birthday was parsed.
     */
    Date birthday = new Date();
    String componentRef;
    /**
     * Pattern for the stored and sent birthday, unlike the locale date format shown in the text
     * field.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sportausweis_register);
        appContext = (GbaApplication) getApplicationContext();
        // Must happen before any request is posted, or the result events would not reach this
        // activity; onDestroy removes it.
        appContext.getEventBus().register(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(appContext.getAppColor());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        componentRef = getIntent().getStringExtra("componentRef");
        // Null when nothing is stored for this component reference, which leaves the form empty.
        DSAWS_IDCardInstance instance = Paper.book("dsaCard").read(componentRef);

        mCardId = findViewById(R.id.dsaTxtCardId);
        mBirthday = findViewById(R.id.dsaTxtBirthday);
        FloatingActionButton scanButton = findViewById(R.id.dsaBtnScanQR);
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IntentIntegrator scanIntegrator = new IntentIntegrator(DSARegisterActivity.this);
                scanIntegrator.setDesiredBarcodeFormats(Collections.singletonList("ITF"));
                scanIntegrator.setPrompt("");
                scanIntegrator.initiateScan();
            }
        });

        FloatingActionButton registerButton = findViewById(R.id.dsaRegisterButton);
        registerButton.setBackgroundColor(appContext.getAppColor());
        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doRegister();
            }
        });
        errorText = findViewById(R.id.dsaError);
        errorText.setText("");
        errorText.setVisibility(View.INVISIBLE);

        mChangeDate = findViewById(R.id.dsaBtnBirthday);
        mChangeDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DatePickerFragment dateFragment = new DatePickerFragment(DSARegisterActivity.this);
                dateFragment.show(getFragmentManager(), "datePicker");
            }
        });
        mZipCode = findViewById(R.id.dsaTxtZip);
        // zipcode is still the empty string here, so the field starts empty unless a cached
        // instance fills it below.
        mZipCode.setText(zipcode);
        if (instance != null) {
            mCardId.setText(instance.getCardInfo().id);
            try {
                // A cached birthday not in yyyy-MM-dd form throws and is ignored, leaving birthday
                // at the current time and the field text unset.
                birthday = dateFormat.parse(instance.getOwnerInfo().birthday);
                setDate();
            } catch (Exception ignored) {
            }
            mZipCode.setText(instance.getOwnerInfo().postal_code);
        }
    }

    /**
     * DSA WebService Call
     */
    private void doRegister() {
        setProgressBarIndeterminateVisibility(true);
        try {
            mBirthday.setError(null);
            // The field is read back with the same locale date format setDate writes it with;
            // non-lenient parsing rejects a date such as 30 February instead of rolling it into
            // March.
            DateFormat dateFormat = DateFormat.getDateInstance();
            dateFormat.setLenient(false);
            birthday = dateFormat.parse(mBirthday.getText().toString());
            // Refreshes birthdayStr from the parsed date, so a birthday typed by hand reaches the
            // request.
            setDate();
        } catch (final Exception ex) {
            mBirthday.setError("ung\u00fcltiges Datum!");
            // A bad date leaves the error on the field and posts no request.
            return;
        }

        LoadComponentEvent request = new LoadComponentEvent(DSAWS_IDCardInstance.class, componentRef);
        // Arguments go in the order card id, birthday string, zip code.
        request.args.add(mCardId.getText());
        request.args.add(birthdayStr);
        request.args.add(mZipCode.getText());
        appContext.getEventBus().post(request);
    }

    @Override
    protected void onDestroy() {
        if (appContext.getEventBus().isRegistered(this)) {
            appContext.getEventBus().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        DSARegisterActivity parent;

        /**
         * The framework recreates the fragment through this no-argument constructor.
         */
        public DatePickerFragment() {
        }
        public DatePickerFragment(DSARegisterActivity parent) {
            this.parent = parent;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A fragment recreated by the framework has no parent yet.
            parent = (DSARegisterActivity) getActivity();
            // Use the current birthday as the default date in the picker
            final Calendar c = Calendar.getInstance();
            c.setTime(parent.birthday);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {

            final Calendar c = Calendar.getInstance();
            // Time of day is kept from the current time; month is zero-based as DatePicker
            // delivers it and Calendar expects it.
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            parent.birthday = c.getTime();
            parent.setDate();
        }
    }

    private void setDate() {
        DateFormat fieldFormat = DateFormat.getDateInstance();
        // A birthday of 5 March 1990 gives birthdayStr "1990-03-05", while the field shows that
        // date in the device locale's format.
        birthdayStr = dateFormat.format(birthday);
        mBirthday.setText(fieldFormat.format(birthday));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow in the toolbar closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled scan or any other failed result changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            String contents = result.getContents();
            // The scanner returns null contents when nothing was read.
            if (contents == null) {
                return;
            }
            mCardId.setText(contents);

        }
    }

    /**
     * Any loader failure shows a generic dialog. The activity stays registered until it is
     * destroyed, so the user can retry.
     */
    public void onEventMainThread(LoadComponentExceptionWrapper exceptionWrapper) {
        setProgressBarIndeterminateVisibility(false);
        new AlertDialog.Builder(this).setMessage(getString(R.string.dsa_msg_registration_problem)).setPositiveButton(getString(R.string.default_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public void onEventMainThread(DSAWS_IDCardInstance dsaCardInstance) {
        appContext.showGlobalProgress(false);
        if (dsaCardInstance.getRegistrationError() != null) {
            errorText.setText(dsaCardInstance.getRegistrationError());
            errorText.setVisibility(View.VISIBLE);
            // The form stays open so the user can correct the input and register again.
            return;
        }
        // everything was registered successfully...
        ComponentActivator.ComponentActivatorResponse componentActivatorResponse = new ComponentActivator.ComponentActivatorResponse();
        componentActivatorResponse.success = true;
        componentActivatorResponse.quiet = true;
        appContext.getEventBus().post(componentActivatorResponse);
        appContext.showToast(this, getString(R.string.dsa_msg_registration_success), Gravity.CENTER);
        // onDestroy checks isRegistered first, so unregistering here does not make it unregister
        // twice.
        appContext.getEventBus().unregister(this);
        finish();
    }
}
