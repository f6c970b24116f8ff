/*
 * Settings screen that shows the app version, opens the about and latest-updates pages, starts the
 * feedback screen, sets the text size and checks for updates. The text-size spinner reads the
 * stored size from Configuration on creation and writes a dimension resource id back on each
 * selection. An update check binds to the Bazaar update service. Once connected, it queries this
 * package's version code, records that a check ran, and shows either an update dialog or an
 * up-to-date notice. The binding is released on the next check and in onDestroy.
 */
package ir.lorritor.dastoor.app;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.farsitel.bazaar.IUpdateCheckService;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.util.DataValue;
import ir.lorritor.dastoor.util.UiUtils;
import ir.lorritor.dastoor.view.Spinners;

import java.util.ArrayList;

import org.gardavan.util.TextUtils;

public class ApplicationSettingActivity extends DrawerActivity {

    private Spinner mTextSizeSpinner;

    private Spinners.TextSizeSpinnerAdapter mTextSizeSpinnerAdapter;

    private final ArrayList<DataValue> textSizeValues = new ArrayList<DataValue>();

    /**
     * Only the text-size spinner is handled; the selected entry's value is an R.dimen id, stored
     * as the text size rather than a pixel count.
     */
    private final AdapterView.OnItemSelectedListener mSpinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent == mTextSizeSpinner) {
                DataValue dataValue = mTextSizeSpinnerAdapter.getItem(position);
                Configuration.getInstance().setTextSize((int) dataValue.value.longValue());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.about_software:
                    // The about page also gets a base directory in the assets; the latest-updates
                    // page opens with only its file name.
                    Intent intent = new Intent(ApplicationSettingActivity.this, HtmlViewActivity.class);
                    intent.putExtra("asset_html", "about.html");
                    intent.putExtra("base_dir", "file:///android_asset/Files");
                    startActivity(intent);
                    break;
                case R.id.last_updates:
                    Intent latestUpdatesIntent = new Intent(ApplicationSettingActivity.this, HtmlViewActivity.class);
                    latestUpdatesIntent.putExtra("asset_html", "latest_updates.html");
                    startActivity(latestUpdatesIntent);
                    break;
                case R.id.send_feedback:
                    startActivity(new Intent(ApplicationSettingActivity.this, SendCommentActivity.class));
                    break;
                // Each tap starts a fresh bind; the result arrives later in
                // UpdateServiceConnection, not here.
                case R.id.update: {
                        initService();
                }
                    break;
            }
        }
    };


    /**
     * Set while a bind is pending or live, null otherwise; releaseService uses it to decide
     * whether to unbind.
     */
    UpdateServiceConnection connection;
    /**
     * Assigned on connect and cleared on disconnect; null while not bound.
     */
    IUpdateCheckService service;

    private void initService() {
        // A connection from an earlier tap is released first.
        releaseService();
        connection = new UpdateServiceConnection();

        // The package is set on the intent so the bind resolves only to that app's service.
        Intent intent = new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND");
        intent.setPackage("com.farsitel.bazaar");
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void releaseService(){
        if ( connection!= null)
        unbindService(connection);
        // Nulled even when nothing was bound, so a second release does nothing.
        connection = null;
    }

    @Override
    protected void onDestroy() {
        // Unbinds before the activity goes, so the service connection is not leaked past it.
        releaseService();
        super.onDestroy();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_setting);

        setTitle(R.string.setting);

        UiUtils.setTypefaceRecursively((ViewGroup) findViewById(R.id.root_view), UiUtils.getTypeface(UiUtils.FontType.SETTING));


        findViewById(R.id.about_software).setOnClickListener(mOnClickListener);

        TextView version = (TextView) findViewById(R.id.version);
        try {
            String versionName =
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            // The version name is shown with its digits reshaped to Persian for right-to-left
            // text; if the package lookup fails, the field is hidden.
            version.setText(getString(R.string.version) + " " + TextUtils.reshapeToPersianDigit(versionName, TextUtils.BIDI_RTL));
            version.setVisibility(View.VISIBLE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version.setVisibility(View.GONE);
        }


        findViewById(R.id.last_updates).setOnClickListener(mOnClickListener);
        findViewById(R.id.update).setOnClickListener(mOnClickListener);
        findViewById(R.id.send_feedback).setOnClickListener(mOnClickListener);

        // initialize spinner data source
        textSizeValues.add(new DataValue(getResources().getString(R.string.text_size_small), R.dimen.text_size_small));
        textSizeValues.add(new DataValue(getResources().getString(R.string.text_size_medum), R.dimen.text_size_medium));
        textSizeValues.add(new DataValue(getResources().getString(R.string.text_size_larg), R.dimen.text_size_large));

        DataValue[] values = new DataValue[textSizeValues.size()];
        textSizeValues.toArray(values);
        mTextSizeSpinnerAdapter = new Spinners.TextSizeSpinnerAdapter(this, R.layout.spinner_item, R.id.text_view,
                values);
        mTextSizeSpinnerAdapter.setDropDownViewResource(R.layout.spinner_simple_drop_down_item);
        mTextSizeSpinnerAdapter.enableResetEntry(false);

        mTextSizeSpinner = (Spinner) findViewById(R.id.text_size_spinner);
        mTextSizeSpinner.setAdapter(mTextSizeSpinnerAdapter);
        mTextSizeSpinner.setOnItemSelectedListener(mSpinnerItemSelectedListener);

        // A stored value matching none of the three leaves the spinner on its first item. The
        // default, R.dimen.text_size, is the medium size.
        switch (Configuration.getInstance().getTextSize()) {
            case R.dimen.text_size_small:
                mTextSizeSpinner.setSelection(0);
                break;
            case R.dimen.text_size:
            case R.dimen.text_size_medium:
                mTextSizeSpinner.setSelection(1);
                break;
            case R.dimen.text_size_large:
                mTextSizeSpinner.setSelection(2);
                break;
            default:
                break;
        }

    }


    class UpdateServiceConnection implements ServiceConnection{

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is wrapped in the AIDL interface; remote calls on it can throw, so the
            // whole exchange sits inside the try.
            service = IUpdateCheckService.Stub.asInterface(iBinder);
            try {
                long code = service.getVersionCode(getPackageName());
                // Marked checked as soon as the query returns, whatever the answer.
                Configuration.getInstance().setUpdateChecked(true);
                // Any code other than -1 is shown in the update dialog; -1 gets the up-to-date
                // notice instead.
                if(code != -1){
                    DialogUtils.createConfirmCancelDialog(ApplicationSettingActivity.this,
                            String.format(getString(R.string.update_available), code),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {
                                case AlertDialog.BUTTON_POSITIVE:
                                    dialogInterface.dismiss();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // Opens this package's page through the bazaar scheme; if no
                                    // app handles the scheme, the exception is dropped and nothing
                                    // opens.
                                    intent.setData(Uri.parse("bazaar://details?id=" + getPackageName()));
                                    try {
                                        startActivity(intent);
                                    }catch (ActivityNotFoundException e1){

                                    }
                                    break;
                                case AlertDialog.BUTTON_NEGATIVE:
                                    dialogInterface.dismiss();
                                    break;
                            }
                        }
                    }).show();
                }else {
                    DialogUtils.createNotifyDialog(ApplicationSettingActivity.this,
                            getString(R.string.updated)).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared when the service process drops; the connection stays registered until
            // releaseService.
            service = null;
        }
    }
}
