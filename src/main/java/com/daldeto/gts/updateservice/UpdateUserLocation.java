package com.daldeto.gts.updateservice;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;

import com.daldeto.gts.model.CurrentLocationService;
import com.daldeto.gts.service.DownloadDOLs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Runs while a shift is on (Attendance starts and stops it). Every "gts_timeinterval" seconds it
 * reports the latest location fix for the user, and while a tour runs also logs it for the tour.
 */
public class UpdateUserLocation extends Service implements LocationListener {
    SharedPreferences gts_prefs;
    LocationManager locationManager;
    Location location;
    Handler handler;
    long l_interval;

    private final Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            if (location != null) {
                new WsAsyncLocationUpdateTask(location).execute();
            }
            handler.postDelayed(this, l_interval);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        gts_prefs = getSharedPreferences("gts", Context.MODE_PRIVATE);
        // GetAppTimeInterval stores the interval in seconds at login.
        l_interval = gts_prefs.getInt("gts_timeinterval", 60) * 1000L;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(new Criteria(), false);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location = locationManager.getLastKnownLocation(provider);
            locationManager.requestLocationUpdates(provider, 400, 1, this);
        }
        handler = new Handler();
        handler.postDelayed(reportTask, l_interval);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(reportTask);
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    /**
     * Geocodes the fix and sends it off the main thread: the user's location always, the tour log
     * only while the "tourid" preference names a running tour.
     */
    private class WsAsyncLocationUpdateTask extends AsyncTask<Void, Void, Void> {
        Location fix;

        WsAsyncLocationUpdateTask(Location fix) {
            this.fix = fix;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String str_address = "-";
            try {
                List<Address> addresses = new Geocoder(UpdateUserLocation.this, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    str_address = "" + addresses.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
            }
            String str_tourID = gts_prefs.getString("tourid", "0");
            CurrentLocationService current = new CurrentLocationService();
            current.setUserId(gts_prefs.getString("userid", "0"));
            current.setusername(gts_prefs.getString("username", "No"));
            current.setLatitude("" + fix.getLatitude());
            current.setLongitude("" + fix.getLongitude());
            current.setAddress(str_address);
            current.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
            current.setTourId(str_tourID);

            DownloadDOLs dol = new DownloadDOLs(UpdateUserLocation.this);
            dol.updateUserLocation(current);
            if (!str_tourID.equalsIgnoreCase("0")) {
                dol.updateLocIntervalService(current);
            }
            return null;
        }
    }
}
