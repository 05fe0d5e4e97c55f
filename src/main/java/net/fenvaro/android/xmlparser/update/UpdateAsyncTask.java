/*
 * Background task that fetches the update list JSON for the name passed as its first argument,
 * caches it in files/update/updateList, and delivers the parsed UpdateResult to a listener on the
 * main thread. doInBackground chooses between the cache and the network body by comparing the
 * stored last-modified time with the response header. onPostExecute hands over the result only
 * while the listener is still reachable. Parsing uses adapters that turn JSON null strings into ""
 * and unparsable integer strings into 0. Network, file and parse failures all end in a null
 * result.
 */
package net.fenvaro.android.xmlparser.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.JsonConverter;
import unnamed.JsonConverterBuilder;
import unnamed.JsonInput;
import unnamed.JsonOutput;
import unnamed.JsonTokenType;
import unnamed.JsonTypeAdapter;
import unnamed.TypeCapture;

@Keep
public final class UpdateAsyncTask extends AsyncTask<String, Integer, UpdateResult> {

    private SharedPreferences mPreferences;
    /**
     * The reference is weak so a pending task does not keep the listener alive; if the listener
     * has been collected, the result is dropped.
     */
    private WeakReference<OnUpdateListener> mOnUpdateListenerRef;
    private File mUpdateListFile;

    public UpdateAsyncTask(Context context, OnUpdateListener onUpdateListener) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mOnUpdateListenerRef = new WeakReference<>(onUpdateListener);

        File dir = new File(context.getFilesDir(), "update");
        // The result of mkdir is ignored. If the directory cannot be made, saving the cache later
        // fails, and the body is parsed from memory instead.
        if (!dir.exists()) {
            dir.mkdir();
        }
        mUpdateListFile = new File(dir, "updateList");
    }

    @Override
    public UpdateResult doInBackground(String... strings) {

        HttpURLConnection conn = null;
        UpdateResult rs = null;
        try {
            // The task needs at least one argument. Calling execute() with none throws
            // ArrayIndexOutOfBoundsException, which the RuntimeException catch turns into a null
            // result.
            URL url = new URL("https://updates.example/updatelistV2/" + strings[0] + ".json");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.addRequestProperty("Content-Type", "application/json; utf-8");
            conn.addRequestProperty("Cache-Control", "max-stale=0");
            conn.addRequestProperty("Accept", "application/json");
            conn.setDoInput(true);
            // The stored time defaults to now. getHeaderFieldDate also returns this default when
            // the response has no last-modified header, so then both values are equal and the
            // cache is used whenever the file exists. Reading the header sends the request, so a
            // cache hit still costs one GET.
            long lastModify = mPreferences.getLong("update_list_last_modified", System.currentTimeMillis());
            long newModify = conn.getHeaderFieldDate("last-modified", lastModify);
            if (mUpdateListFile.exists() && lastModify == newModify) {
                // The server copy is unchanged, so the cached list is read instead
                JsonConverterBuilder gsonBuilder = new JsonConverterBuilder();
                gsonBuilder.configure();
                gsonBuilder.registerAdapter(String.class, new StringAdapter());
                gsonBuilder.registerAdapter(Integer.class, new IntegerAdapter());
                JsonConverter gson = gsonBuilder.build();
                try (FileReader cacheReader = new FileReader(mUpdateListFile)) {
                    rs = gson.fromReader(cacheReader,
                            new TypeCapture<UpdateResult>() {
                            }.getType());
                }
                if (rs == null) {
                    conn.disconnect();
                    return null;
                }
                conn.disconnect();
                return rs;
            } else {
                // Only 200 is accepted. Any other code, 304 included, gives null instead of
                // falling back to the cache.
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    conn.disconnect();
                    return null;
                }

                InputStream inputStream = conn.getInputStream();
                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    String line;
                    StringBuilder result = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        // readLine drops line breaks while joining. Unescaped breaks can only sit
                        // between JSON tokens, so parsing is unaffected, but the cached text is
                        // not byte-identical to the server body.
                        result.append(line);
                    }

                    if (TextUtils.isEmpty(result.toString())) {
                        conn.disconnect();
                        return null;
                    }


                    // The last-modified time is stored only after the file write succeeds, so a
                    // later run can take the cache path only for a fully written file.
                    boolean saved = saveJsonToFile(result.toString(), newModify);

                    JsonConverterBuilder gsonBuilder = new JsonConverterBuilder();
                    gsonBuilder.configure();
                    gsonBuilder.registerAdapter(String.class, new StringAdapter());
                    gsonBuilder.registerAdapter(Integer.class, new IntegerAdapter());
                    JsonConverter gson = gsonBuilder.build();
                    // The text is parsed from the fresh file when saving worked, otherwise from
                    // the joined string; both hold the same text.
                    if (saved) {
                        try (FileReader savedReader = new FileReader(mUpdateListFile)) {
                            rs = gson.fromReader(savedReader,
                                    new TypeCapture<UpdateResult>() {
                                    }.getType());
                        }
                    } else {
                        rs = gson.fromString(result.toString(),
                                new TypeCapture<UpdateResult>() {
                                }.getType());
                    }
                    if (rs == null) {
                        conn.disconnect();
                        return null;
                    }
                }
            }

            // This point is reached after a successful network parse, or when getInputStream
            // returned null, which leaves rs null.
            conn.disconnect();
        } catch (IOException | RuntimeException e) {
            // A parse error of a malformed list also ends with null.
            if (conn != null) {
                conn.disconnect();
            }
            e.printStackTrace();
        }

        return rs;
    }

    /**
     * Overwrites any earlier cache, then records lastModify with an asynchronous preferences
     * apply. Returns false on an IO error so the caller parses from memory instead.
     */
    private boolean saveJsonToFile(String result, long lastModify) {
        try {
            try (FileWriter fileWriter = new FileWriter(mUpdateListFile)) {
                fileWriter.write(result);
            }
            mPreferences.edit().putLong("update_list_last_modified", lastModify).apply();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onPostExecute(UpdateResult updateResult) {
        super.onPostExecute(updateResult);

        // A collected listener drops the result. A null result is still delivered, so listeners
        // must treat null as failure.
        if (mOnUpdateListenerRef == null
                || mOnUpdateListenerRef.get() == null) {
            return;
        }

        mOnUpdateListenerRef.get().onUpdated(updateResult);
    }

    /**
     * Called on the main thread with the parsed list, or with null after any failure.
     */
    public interface OnUpdateListener {
        void onUpdated(UpdateResult updateResult);
    }

    /**
     * Integers are written as JSON strings and read from string tokens; "12" reads as 12, while
     * "abc" throws NumberFormatException and reads as 0.
     */
    public static class IntegerAdapter extends JsonTypeAdapter<Integer> {

        @Override
        public void write(JsonOutput out, Integer value) throws IOException {
            out.value(String.valueOf(value));
        }

        @Override
        public Integer read(JsonInput in) {
            try {
                return Integer.parseInt(in.nextString());
            } catch (NumberFormatException ignored) {
            }
            return 0;
        }
    }

    /**
     * Null is written as JSON null but read back as "", so a null round-trips to an empty string.
     * Write errors are printed and swallowed, and read errors also give "".
     */
    public static class StringAdapter extends JsonTypeAdapter<String> {
        @Override
        public void write(JsonOutput out, String value) {
            try {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                out.value(value);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public String read(JsonInput in) {
            try {
                if (in.peek() == JsonTokenType.NULL) {
                    in.nextNull();
                    return "";
                }
                return in.nextString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }
}
