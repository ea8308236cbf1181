/*
 * Sets up Firebase crash and analytics collection when the process starts. It also holds one
 * Bluetooth link and one plot list on the Application object. createConn builds a link only when
 * none is held, and keeps it only if it connects. closeConn closes the link and clears the field,
 * so the next createConn builds a fresh one.
 */
package com.tcs.djb.mr.app;

import android.app.Application;

import androidx.work.Configuration;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tcs.djb.mr.bluetooth.BluetoothComm;
import com.tcs.djb.mr.db.entities.PlotDtlEntity;
import com.tcs.djb.mr.util.Logger;

import java.util.List;

/**
 * Application subclass holding one Bluetooth connection and one plot list shared by the whole
 * process. As a WorkManager Configuration.Provider it initialises WorkManager on demand.
 */
public class GlobalPool extends Application implements Configuration.Provider {

  public BluetoothComm bluetoothComm = null;
  public List<PlotDtlEntity> plotDtlEntities;

  public void closeConn() {

    Logger.begin();

    if (bluetoothComm != null) {
      bluetoothComm.closeConn();
      bluetoothComm = null;
    }

    Logger.end();

  }

  /**
   * Returns true without using macAddress when a link is already held, even one opened to a
   * different address. A failed connection leaves the field null, so a later call can try again.
   */
  public boolean createConn(String macAddress) {

    Logger.begin();

    Logger.debug("Create Connection>>MAC>>" + macAddress);

    if (bluetoothComm == null) {

      bluetoothComm = new BluetoothComm(macAddress);

      if (bluetoothComm.createConn()) {
        Logger.end();
        return true;
      } else {
        bluetoothComm = null;
      }

      Logger.end();

      return false;

    } else {
      Logger.end();
      return true;
    }


  }

  @Override
  public void onCreate() {

    Logger.begin();
    super.onCreate();
    // Firebase is initialised before the Crashlytics and Analytics instances are fetched.
    FirebaseApp.initializeApp(this);
    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    firebaseAnalytics.setAnalyticsCollectionEnabled(true);


    Logger.end();

  }

  @Override
  public Configuration getWorkManagerConfiguration() {
    // Names this package's own process as WorkManager's default process.
    return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
  }

  public List<PlotDtlEntity> getPlotDtlEntities() {
    return plotDtlEntities;
  }

  public void setPlotDtlEntities(List<PlotDtlEntity> plotDtlEntities) {
    this.plotDtlEntities = plotDtlEntities;
  }

}
