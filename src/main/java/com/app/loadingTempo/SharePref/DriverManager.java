/*
 * Persists one record (message, int value, id) in the private SharedPreferences file
 * driver_operation and reads it back as a DriverOperation. Each method fetches the preferences
 * again from the stored Context, so the constructor is the only call needed first. Saving replaces
 * the whole record; clearing removes it, after which reads return defaults.
 */
package com.app.loadingTempo.SharePref;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.loadingTempo.Model.DriverOperation;

public class DriverManager {

    private static final String OPERATION_NAME = "driver_operation";
    private static final String OPERATION_MESSAGE = "operation_message" ;
    private static final String OPERATION_VALUE = "operation_value";
    private static final String OPERATION_ID = "operation_id";
    private SharedPreferences operationSharePref;
    private SharedPreferences.Editor editor;
    private Context context;

    public DriverManager(Context ctx) {
        this.context = ctx;
    }

    public void saveDriverOperation(String message,int value,String id) {
        // Mode 0 is the value of Context.MODE_PRIVATE.
        operationSharePref = context.getSharedPreferences(OPERATION_NAME,
                0);
        editor = operationSharePref.edit();
        // Clearing before writing leaves the file holding only this record's three keys.
        editor.clear();
        editor.putInt(OPERATION_VALUE,value);
        editor.putString(OPERATION_MESSAGE,message);
        editor.putString(OPERATION_ID,id);
        // commit writes synchronously, blocking the calling thread until the write finishes.
        editor.commit();
    }

    public DriverOperation fetchOperation() {
        operationSharePref = context.getSharedPreferences(OPERATION_NAME,
                0);
        DriverOperation operation = new DriverOperation();
        // Missing keys fall back to "No Message", 0 and an empty id, so a cleared store still
        // yields a non-null object.
        operation.message = operationSharePref.getString(OPERATION_MESSAGE,"No Message");
        operation.value = operationSharePref.getInt(OPERATION_VALUE,0);
        operation.id = operationSharePref.getString(OPERATION_ID,"");
        return operation;
    }

    public void clearDriverOperation() {
        operationSharePref = context.getSharedPreferences(OPERATION_NAME,
                0);
        editor = operationSharePref.edit();
        editor.clear();
        editor.commit();
    }
}
