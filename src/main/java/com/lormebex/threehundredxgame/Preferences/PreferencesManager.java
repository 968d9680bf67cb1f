/*
 * Keeps the app's on/off flags and its boost time in one private SharedPreferences file. A single
 * Editor is made in the constructor and reused, and every setter calls commit(), which writes to
 * disk synchronously before returning. Getters fall back to defaults when a key is unset: first
 * launch and auto boost default to true, while crosshair and FPS default to false.
 */
package com.lormebex.threehundredxgame.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {
    public SharedPreferences pref;
    public SharedPreferences.Editor editor;
    public Context _context;
    public static final String PREF_NAME = "welcome";
    public static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    public static final String AUTO_BOOST = "AutoBoost";
    public static final String CROSSHAIR_STATE = "crosshairState";
    public static final String FPS_STATE = "FPSState";
    public static final String BOOSTTIME = "boost-time";
    /**
     * MODE_PRIVATE makes the file readable only by this app.
     */
    public int PRIVATE_MODE = Context.MODE_PRIVATE;




    public PreferencesManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME,PRIVATE_MODE);
        editor = pref.edit();

    }

    public void setFirstTimeLaunch(boolean isBoolean){
        editor.putBoolean(IS_FIRST_TIME_LAUNCH,isBoolean);
        editor.commit();
    }

    public void setCrosshairState(boolean isBoolean){
        editor.putBoolean(CROSSHAIR_STATE,isBoolean);
        editor.commit();
    }
    public void setFPSState(boolean isBoolean){
        editor.putBoolean(FPS_STATE,isBoolean);
        editor.commit();
    }
    public void setAutoBoostState(boolean isBoolean){
        editor.putBoolean(AUTO_BOOST,isBoolean);
        editor.commit();
    }
    /**
     * The time is stored as text, so callers that need a number must parse it. An unset value
     * reads as "5".
     */
    public void setBoostTime(String timeChange){
        editor.putString(BOOSTTIME,timeChange);
        editor.commit();
    }
    public String getBoostTime(){
        return pref.getString(BOOSTTIME,"5");
    }
    public boolean getAutoBoostState(){ return pref.getBoolean(AUTO_BOOST,true);  }
    public boolean getCrosshairState(){ return pref.getBoolean(CROSSHAIR_STATE,false);  }
    public boolean getFPSState(){ return pref.getBoolean(FPS_STATE,false);  }
    public boolean isFirstTimeLaunch(){
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH,true);
    }
}
