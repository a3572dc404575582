/*
 * Lets the signed-in user pick a province, either from the device location or from a fixed list,
 * and saves it as the user's state. When no user is stored, onCreate sets up only the layout, the
 * province array and the status bar. Otherwise setupViews builds the list and the save button and
 * starts a location client, whose fixes write the province into the text view. Picking a list item
 * stops location and writes that province instead. Saving sends only the state in an update
 * request and, on success, returns the key and the chosen text with RESULT_OK and finishes.
 */
package com.elsaria.minerva.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.user.UpdateUserInfoReq;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.adapter.AreaListAdapter;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.utils.Logger;

import java.util.Arrays;

public class ChangeAreaActivity extends BaseActivity {

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 0x1001;
    private static final String TAG = ChangeAreaActivity.class.getSimpleName();
    /**
     * Taken from the launching intent and handed back unchanged in the result, along with the
     * saved text.
     */
    String key;
    User user;
    com.androidquery.AQuery viewHelper;
    ListView listView;

    String[] provinces;
    AreaListAdapter adapter;

    private TextView cityText;

    public LocationClient locationClient;

    public ChangeAreaActivity.LocationReceiver locationListener;

    private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;

    private String coorType = "bd09ll";

    private int scanSpan = 500;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_area);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.black));
        provinces = getResources().getStringArray(R.array.province);
        cityText = (TextView) findViewById(R.id.tv_modify_area);
        user = AppPreferences.getInstance().getUser();
        // Without a stored user nothing else is set up, so the save button, list and location stay
        // inactive.
        if (user != null) {
            key = getIntent().getStringExtra("key");
            setupToolbar();
            setupViews();

            // The runtime permission request happens only on API 23 and up, after setupViews has
            // already started the client; a grant asks the client for another fix.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_LOCATION_PERMISSION);
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_LOCATION_PERMISSION) {

            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationClient.requestLocation();
            } else {
                Navigator.showToastText(getApplicationContext(), "您拒绝了定位请求权限，如果需要请在应用权限中开通");
            }
        }
    }

    @Override
    protected void onStop() {

        // locationClient is null when no user was stored, because startLocation runs only from
        // setupViews.
        if (locationClient != null) {
            locationClient.stop();
        }
        super.onStop();
    }

    void setupViews() {

        // A null user here skips all setup, including the save button and location.
        user = AppPreferences.getInstance().getUser();
        if (user != null) {

            viewHelper = new com.androidquery.AQuery(this);

            setupCityList();

            viewHelper.id(R.id.btn_modify_user_save).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveCity();
                }
            });

            startLocation();
        }
    }

    /**
     * Whatever the text view shows is saved, whether it came from a location fix, a list tap or
     * the stored state; empty text sends nothing and shows no message.
     */
    protected void saveCity() {
        final String city = cityText.getText().toString();
        if (!TextUtils.isEmpty(city)) {
            // The update request receives a new User whose only set field is the state.
            User newUser = new User();
            newUser.setState(city);


            UpdateUserInfoReq updateInfo = new UpdateUserInfoReq(this, newUser);
            updateInfo.execute(new Action.Callback() {
                @Override
                public void onCompleted(Object result) {
                    onUserUpdated((User) result);
                }

                @Override
                public void progress() {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Navigator.showToastText(getApplicationContext(), message);
                }

                // The returned user is not used; the result carries key and the saved text, so the
                // caller learns what was saved.
                public void onUserUpdated(User result) {

                    Intent intent = new Intent(ChangeAreaActivity.this, UserInfoDetailActivity.class);
                    intent.putExtra("key", key);
                    intent.putExtra("content", city);
                    setResult(RESULT_OK, intent);
                    ChangeAreaActivity.this.finish();
                }
            });
        }

    }


    private void setupCityList() {

        // Starts from the stored province (state), which saveCity writes back; tapping restarts
        // location, and a fix can overwrite the text.
        viewHelper.id(R.id.tv_modify_area).text(user.getState()).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restarts the client created in startLocation; the next fix replaces the text.
                locationClient.start();
            }
        });

        listView = (ListView) findViewById(R.id.lv_modify_area);

        adapter = new AreaListAdapter(this, Arrays.asList(provinces));

        viewHelper.id(R.id.lv_modify_area).adapter(adapter).itemClicked(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Location is stopped first, so a later fix cannot overwrite the chosen province.
                locationClient.stop();
                viewHelper.id(R.id.tv_modify_area).text(provinces[position]);
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.city_info);
    }

    private void startLocation() {

        locationClient = new LocationClient(this);
        locationListener = new ChangeAreaActivity.LocationReceiver();
        locationClient.registerLocationListener(locationListener);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(locationMode);
        option.setCoorType(coorType);
        option.setScanSpan(scanSpan);
        // Address lookup is turned on because the receiver reads getProvince from each fix.
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * Runs for each fix the client reports; the province can replace both the stored value and a
     * list choice made while the client was still running.
     */
    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                viewHelper.id(R.id.tv_modify_area).text(location.getProvince());
                Logger.log("Location","location.getProvince:"+location.getProvince());
            }
        }
    }
}
