/*
 * Holds one list of push messages shared by the whole process, with every method locked on the
 * instance so that loads, saves and changes from different threads do not interleave. load
 * replaces the list with the entries of a JSON file read through SiteRepository, shaped as
 * {"messages":[{address,title,text,time}]}. save writes the whole list back in the same shape. add
 * and clear change memory only, so a change lasts past a restart only after save runs.
 */
package com.zennenor.android.rasmobile.data;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The push messages received from the recorders, newest first, kept in the app's private files
 * as JSON until the user deletes them.
 */
public class PushMessageStore {
    private static final String TAG = PushMessageStore.class.getSimpleName();
    private static final String FILE_NAME = "push_messages.json";

    private static final PushMessageStore instance = new PushMessageStore();

    /** One push message: the address of the recorder that sent it, its title and text, and when it came. */
    public static class Message {
        private final String address;
        private final String title;
        private final String text;
        private final long time;

        public Message(String address, String title, String text, long time) {
            this.address = address;
            this.title = title;
            this.text = text;
            this.time = time;
        }

        public String getAddress() {
            return address;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        /** Milliseconds since the epoch. */
        public long getTime() {
            return time;
        }
    }

    /**
     * Index 0 is the newest entry: add inserts there, and load and save keep file order, which
     * findLatest relies on.
     */
    private final List<Message> messages = new ArrayList<Message>();

    private PushMessageStore() {
    }

    public static PushMessageStore getInstance() {
        return instance;
    }

    public synchronized void load(Context context) {
        // Cleared first, so when readFile gives null the list ends empty instead of keeping older
        // entries.
        messages.clear();
        String text = SiteRepository.readFile(context, FILE_NAME);
        if (text == null) {
            return;
        }
        try {
            JSONArray array = new JSONObject(text).getJSONArray("messages");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // optString and optLong give "" or 0 for a missing key, so a partial entry still
                // loads; a broken entry throws and leaves only the entries before it.
                messages.add(new Message(json.optString("address"), json.optString("title"), json.optString("text"),
                        json.optLong("time")));
            }
        } catch (JSONException e) {
            Log.e(TAG, "cannot read " + FILE_NAME, e);
        }
    }

    public synchronized void save(Context context) {
        try {
            JSONArray array = new JSONArray();
            for (Message message : messages) {
                JSONObject json = new JSONObject();
                json.put("address", message.address);
                json.put("title", message.title);
                json.put("text", message.text);
                json.put("time", message.time);
                array.put(json);
            }
            JSONObject root = new JSONObject();
            root.put("messages", array);
            // The file is rewritten whole; if building the JSON fails, nothing is written.
            SiteRepository.writeFile(context, FILE_NAME, root.toString());
        } catch (JSONException e) {
            Log.e(TAG, "cannot write " + FILE_NAME, e);
        }
    }

    /** Puts the message first. */
    public synchronized void add(Message message) {
        messages.add(0, message);
    }

    public synchronized int getCount() {
        return messages.size();
    }

    /** A new list of the messages, newest first. */
    public synchronized List<Message> getMessages() {
        // The copy lets callers iterate while another thread adds; the Message objects are shared,
        // but they have only final fields.
        return new ArrayList<Message>(messages);
    }

    /** The newest message from this address, or null. */
    public synchronized Message findLatest(String address) {
        for (Message message : messages) {
            if (message.address.equals(address)) {
                return message;
            }
        }
        return null;
    }

    public synchronized void clear() {
        messages.clear();
    }
}
