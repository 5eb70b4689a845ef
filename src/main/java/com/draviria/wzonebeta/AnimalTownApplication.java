package com.draviria.wzonebeta;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.draviria.Log.Log;

/**
 * Application object that owns the one partial wake lock shared by every activity and service,
 * plus a notification flag kept only in memory.
 */
public class AnimalTownApplication extends KiwiApplication implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	public static final boolean DEBUG = true;
	
	private boolean sendNotifications;
	private SharedPreferences prefs;
	private static final String TAG = AnimalTownApplication.class.getSimpleName();
	private PowerManager.WakeLock wakeLock;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Get a reference to the preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Listening for changes to them
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		// Starts true on every process start. Nothing here stores it in the preferences, so a
		// false value is lost on restart.
		this.sendNotifications = true;
		
		PowerManager pm = (PowerManager) super.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen may go off. It is created
		// here but never held until acquireWakeLock runs.
		this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		
		Log.i(TAG, "onCreate'd");
	}
	
	public boolean isSendNotifications(){
		return sendNotifications;
	}
	
	public void setSendNotifications(boolean send){
		this.sendNotifications = send;
	}
	
	// Listener onSharedPreferenceChanged
	public synchronized void onSharedPreferenceChanged(SharedPreferences prefs, String key){
	}
	
	public boolean isPushEnabled() {
		return true;
	}
	
	public void disablePush() {
		return;
	}
	
	/**
	 * Returns true only if this call took the lock. A caller that gets false must not release, or
	 * it may drop another caller's hold.
	 */
	public boolean acquireWakeLock(){
		//Need synchronized around this methods as multiple activity or services may try toacquire the lock simultaneously
		synchronized (this.wakeLock) {
			boolean acquired;
			if(this.wakeLock.isHeld()){
				Log.d(TAG, "Wake lock already in use. Nothing to acquire.");
				acquired = false;
			}else{
				Log.d(TAG, "Acquiring the wake lock");
				this.wakeLock.acquire();
				acquired = true;
			}
			return acquired;
		}
	}
	
	/**
	 * Returns false when the lock was not held, so an extra release does nothing instead of
	 * throwing.
	 */
	public boolean releaseWakeLock(){
		//Need synchronized around this methods as multiple activity or services may try toacquire the lock simultaneously
		synchronized (this.wakeLock) {
			boolean released;
			if(this.wakeLock.isHeld()){
				Log.d(TAG, "Releasing the wake lock");
				this.wakeLock.release();
				released = true;
			}else{
				Log.d(TAG, "Wake lock in not held. Nothing to release.");
				released = false;
			}
			return released;
		}
	}
	
}
