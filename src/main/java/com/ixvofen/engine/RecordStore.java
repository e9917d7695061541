package com.ixvofen.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvofen.twofourzeroeight.MyApplication;

/**
 * Keeps the best record of each game type in the application's preferences.
 */
public class RecordStore {

    public static class Record {
        public int score;
        public String[] times;
    }

    private Context context;

    /**
     * Uses the application, MyApplication.getInstance().
     */
    public RecordStore() {
        this(MyApplication.getInstance());
    }

    /**
     * The context is read only when a record is read or saved, so an activity that is not yet
     * attached can be given.
     */
    public RecordStore(Context context) {
        this.context = context;
    }

    private SharedPreferences preferences() {
        return context.getApplicationContext().getSharedPreferences("records", Context.MODE_PRIVATE);
    }

    /**
     * A type with no stored record gives score 0 and times null.
     */
    public Record getRecord(int type) {
        Record record = new Record();
        SharedPreferences preferences = preferences();
        record.score = preferences.getInt("score_" + type, 0);
        String times = preferences.getString("dates_" + type, null);
        if (times != null) {
            record.times = times.split(",");
        }
        return record;
    }

    public void saveRecord(Record record, int type) {
        preferences().edit()
                .putInt("score_" + type, record.score)
                .putString("dates_" + type, TextUtils.join(",", record.times))
                .commit();
    }
}
