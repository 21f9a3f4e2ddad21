/*
 * Persists strings as files named key plus ".str" in the app's private SINGLEMAP directory, and
 * reads them back only while they are younger than a given age. addString hands the write to a
 * StringSaveTask on an AsyncTask and returns at once. getString reads synchronously on the calling
 * thread. So a getString right after addString for the same key may still see the older file, or
 * no file at all. Writer and reader agree only on the directory name and the file naming rule.
 */
package dw.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Cache {

    private final Context context;

    public Cache(Context cont) {
        this.context = cont;
    }

    /**
     * Returns before the write happens; nothing reports back whether the file was actually saved.
     */
    public void addString(String key, String data) {
        new StringSaveTask(key).execute(data);
    }

    /**
     * maxAge is in milliseconds and is measured against the file's last-modified time; null means
     * the file is missing, too old or could not be read.
     */
    public String getString(String key, long maxAge) {
        File dir = context.getDir("SINGLEMAP", Context.MODE_PRIVATE);
        File file = new File(dir, key + ".str");
        // A missing file reports lastModified 0, so it fails this test unless maxAge reaches the
        // current epoch time. Example: with maxAge 60000, a file written 90 seconds ago gives
        // 90000 > 60000 and returns null.
        if (file.lastModified() + maxAge < System.currentTimeMillis()){
            return null;
        }
        String string = null;
        // Needed because a very large maxAge lets a missing file pass the age test.
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
                BufferedReader bufferReader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine strips line breaks, so a stored "a\nb" comes back as "ab".
                while ((line = bufferReader.readLine()) != null) {
                    sb.append(line);
                }
                string = sb.toString();
                bufferReader.close();
                fis.close();
            } catch (IOException e) {
                // On a read error the method still returns null, because string is assigned only
                // after the whole file has been read.
                Log.d("singlemap", e.toString());
            }
        }
        return string;
    }


    /**
     * Writes one string per task: execute passes the data, which doInBackground reads as
     * params[0].
     */
    private class StringSaveTask extends AsyncTask<String, Void, Void> {
        private final String key;

        StringSaveTask(String key) {
            this.key = key;
        }

        @Override
        protected Void doInBackground(String... params) {
            File dir = context.getDir("SINGLEMAP", Context.MODE_PRIVATE);
            File file = new File(dir, key + ".str");
            // Opening the stream replaces any earlier content for the key, and try-with-resources
            // closes it even when the write throws.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // getBytes encodes with the platform default charset, while getString decodes the
                // file as UTF-8.
                fos.write(params[0].getBytes());
            } catch (Exception e) {
            }

            return null;
        }

    }
}
