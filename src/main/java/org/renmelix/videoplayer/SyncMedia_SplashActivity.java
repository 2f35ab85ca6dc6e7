/*
 * Shows a splash screen, then opens MiddleActivity, possibly after an interstitial ad. onCreate
 * starts an asynchronous POST that fills the shared SyncMedia_Application.adConfigList and then
 * checks runtime permissions. A delayed task is posted at once when they are granted, or from
 * onRequestPermissionsResult after the user answers. After 4000 ms the task reads the first config
 * entry and shows an AdMob or Facebook interstitial, or skips ads. Every path ends by starting
 * MiddleActivity without animation and finishing the splash. If the server has not answered within
 * those 4 seconds, the list is still empty and no ad is shown.
 */
package org.renmelix.videoplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syncmedia.hdplayer.videoplayer.R;

public class SyncMedia_SplashActivity extends AppCompatActivity {
    private Context context;
    private Activity activity;
    /**
     * Both interstitials are kept in fields so their load callbacks can call show() on the same
     * instance.
     */
    private InterstitialAd fbInterstitial;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;


    /**
     * Created in the constructor, so it already exists when onCreate calls fetchAdConfig.
     */
    AsyncHttpClient httpClient;
    /**
     * Reassigned for each parsed array element; after parsing it refers to the last entry added.
     */
    PG_Model adConfig;

    /**
     * Set from the response's "success" field; entries are parsed only when it equals 1.
     */
    private int serverSuccess;
    private final Handler handler = new Handler(); // its delayed start goes with the screen

    public SyncMedia_SplashActivity(){
        this.httpClient = new AsyncHttpClient();
    }

    // True if at least one of the permissions is granted
    private boolean hasPermissions() {
        // The loop returns at the first granted permission. With WRITE_EXTERNAL_STORAGE denied and
        // CAMERA granted, it reaches CAMERA and returns true; it returns false only when both are
        // denied.
        int res = 0;
        //string array of permissions
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        for (String perms : permissions){
            res = ContextCompat.checkSelfPermission(context, perms);
            if (res == PackageManager.PERMISSION_GRANTED){
                return true;
            }
        }
        return false;
    }

    private void requestPermissions(){
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // This request code must match the case handled in onRequestPermissionsResult, which
        // starts the delayed task.
        int requestCode = 1;

        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Posts one task that runs 4000 ms later on the main thread. With a connection and a first
     * entry whose checkAd is "admob", it goes to AdMob; "fb" goes to Facebook; any other value, an
     * empty or null list, or no connection opens MiddleActivity directly.
     */
    private void openMiddleAfterDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    if (isNetworkAvailable()) {
                        // Only index 0 decides the route, even if the server returned several
                        // entries.
                        if (SyncMedia_Application.adConfigList != null && SyncMedia_Application.adConfigList.size() > 0) {
                            try {
                                if (SyncMedia_Application.adConfigList.get(0).checkAd.equals("admob")) {
                                    showAdmobInterstitial();
                                } else {
                                    if (SyncMedia_Application.adConfigList.get(0).checkAd.equals("fb")) {
                                        showFacebookInterstitial();
                                    } else {
                                        // finish() takes the splash off the back stack, so Back
                                        // from MiddleActivity does not return here.
                                        startActivity(new Intent(SyncMedia_SplashActivity.this, MiddleActivity.class)
                                                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                                        finish();
                                    }
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            Intent intent = new Intent(SyncMedia_SplashActivity.this, MiddleActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(SyncMedia_SplashActivity.this, MiddleActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    }

            }
        }, 4000);
    }

    /**
     * Initializes Mobile Ads with the configured app id, loads an interstitial for the configured
     * ad unit, and shows it from onAdLoaded. Navigation happens only in onAdClosed or
     * onAdFailedToLoad.
     */
    public void showAdmobInterstitial() {
        try {
            MobileAds.initialize(this, SyncMedia_Application.adConfigList.get(0).admobAppId);
            this.admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
            admobInterstitial.setAdUnitId(SyncMedia_Application.adConfigList.get(0).admobInterId);
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            this.admobInterstitial.loadAd(adRequest);
            this.admobInterstitial.setAdListener(new AdListener() {

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                    // After the user closes the ad, the flow continues to MiddleActivity.
                    Intent intent = new Intent(SyncMedia_SplashActivity.this, MiddleActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                    // A failed load still moves on, so the user does not stay on the splash screen
                    // waiting for an ad that will never show.
                    Intent intent = new Intent(SyncMedia_SplashActivity.this, MiddleActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();

                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdLoaded() {
                    // show() is called only here, once the ad has loaded.
                    admobInterstitial.show();
                }

                @Override
                public void onAdOpened() {
                }
            });
        } catch (Exception e) {

        }
    }

     /**
      * Runs asynchronously. The shared list is replaced at once, and entries are appended when a
      * successful response is parsed.
      */
     public void fetchAdConfig() {
        if (SyncMedia_Application.adConfigList!=null){
            SyncMedia_Application.adConfigList.clear();
        }

         // A fresh empty list is in place right away, so readers that run before the response
         // arrives see size 0 and skip ads.
         SyncMedia_Application.adConfigList = new ArrayList<PG_Model>();

        RequestParams requestParams = new RequestParams();
        // The package name is sent as the "packagename" form field of the POST.
        requestParams.put("packagename", "syncmedia.hdplayer.videoplayer");

        // The endpoint comes from the default shared preference "ad_config_url", with a built-in
        // fallback when that key is unset.
        httpClient.post(PreferenceManager.getDefaultSharedPreferences(this).getString("ad_config_url", "http://203.0.113.10/adservice/get_acc.php"), requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure only logs the body. The list stays empty, so the splash goes on
                // without an ad.
                Log.e("Response : ",responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }



            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                Log.e("Response : ",jsonObject.toString());
                try {
                    // Builds a copy of the response from its string form before reading fields.
                    JSONObject jsonRootObject = new JSONObject(String.valueOf(jsonObject));
                    // getInt throws JSONException if "success" is missing or not a number. The
                    // catch below then leaves the list empty.
                    serverSuccess = jsonRootObject.getInt("success");
                    if (serverSuccess == 1) {
                        JSONArray jsonArray = jsonRootObject.getJSONArray("data");
                        // Each element becomes one PG_Model appended in response order. Element 0
                        // becomes the entry openMiddleAfterDelay uses.
                        for (int m = 0; m < jsonArray.length(); m++) {
                            JSONObject objects = jsonArray.getJSONObject(m);
                            // Every getString throws if its key is missing, which ends the loop.
                            // Elements already added stay in the list.
                            String checkAd = objects.getString("check_ad");
                            String appId = objects.getString("admob_appid");
                            String bannerId = objects.getString("admob_bannerid");
                            String interId = objects.getString("admob_interid");
                            String nativeId = objects.getString("admob_nativeid");
                            String fbBannerId1 = objects.getString("fb_bannerid1");
                            String fbBannerId2 = objects.getString("fb_bannerid2");
                            String fbInterId1 = objects.getString("fb_interid1");
                            String fbInterId2 = objects.getString("fb_interid2");
                            String fbNativeId = objects.getString("fb_nativeid");
                            adConfig = new PG_Model();
                            adConfig.setCheckAd(checkAd);
                            adConfig.setAdmobAppId(appId);
                            adConfig.setAdmobBannerId(bannerId);
                            adConfig.setAdmobInterId(interId);
                            adConfig.setAdmobNativeId(nativeId);
                            adConfig.setFbBannerId1(fbBannerId1);
                            adConfig.setFbBannerId2(fbBannerId2);
                            adConfig.setFbInterId1(fbInterId1);
                            adConfig.setFbInterId2(fbInterId2);
                            adConfig.setFbNativeId(fbNativeId);

                            SyncMedia_Application.adConfigList.add(adConfig);

                        }

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        });
    }


    /**
     * Builds a Facebook interstitial from the first entry's getFbInterstitialId, registers the
     * listener, then loads it. Navigation happens on dismissal or on error.
     */
    public void showFacebookInterstitial() {
        try {
            this.fbInterstitial = new InterstitialAd(this, SyncMedia_Application.adConfigList.get(0).getFbInterstitialId());
            this.fbInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Dismissing the ad continues to MiddleActivity.
                    Intent intent = new Intent(SyncMedia_SplashActivity.this, MiddleActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // A load or display error also moves on, so the splash never stays waiting.
                    Intent intent = new Intent(SyncMedia_SplashActivity.this, MiddleActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The ad is shown only once it has loaded.
                    fbInterstitial.show();
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            this.fbInterstitial.loadAd();
        } catch (Exception e) {

        }

    }


    /**
     * Returns true only when an active network exists and reports both available and connected.
     * Any exception is logged and yields false.
     */
    public boolean isNetworkAvailable() {
        boolean isNetworkAvailable = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                isNetworkAvailable = true;
            }

            return isNetworkAvailable;
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return isNetworkAvailable;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_acitivity);
        context = this;
        activity = this;
        // The fetch starts before the delay is posted, so the response has the 4-second window to
        // fill the list.
        fetchAdConfig();

        // Devices above API 21 go through the permission check. API 21 and below post the delay
        // directly.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP)
        {
            if (hasPermissions()){//our app has permissions.
                openMiddleAfterDelay();
            }else {
                // When permissions are requested, the delay is posted later from
                // onRequestPermissionsResult rather than here.
                requestPermissions();//asking for permission
            }
        } else {
            openMiddleAfterDelay(); // granted at install
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed task, so it cannot start MiddleActivity or an ad after this
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // For request code 1, the delay starts whatever the user chose, because grantResults is
        // not inspected.
        switch(requestCode){
            case 1:{
                openMiddleAfterDelay();
            }
        }
    }
}
