/*
 * Flutter activity that registers a channel handler and completes file requests launched with
 * request codes 71, 72 and 73. Before such a request, pendingCallback must hold the callback to
 * answer and, for an export, pendingContent must hold the text to write. onActivityResult writes
 * that text to the chosen document, or reads the document back as UTF-8 text or raw bytes within a
 * size limit. It then clears the callback and answers it with the result, "ok", or null on cancel,
 * oversize input or an I/O failure.
 */
package com.zalberen.jack_radar;

import app.alarm.ChannelHandler;
import app.alarm.DeferredAction;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import flutter.view.e_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.Charsets;

import m0.k_2;

public final class MainActivity extends e_2 {

    public final Lazy prefsLazy;
    /**
     * Text written by an export (code 71); null writes an empty file.
     */
    public String pendingContent;
    /**
     * Answer for the outstanding file request; while it is null, results that arrive are ignored.
     */
    public k_2 pendingCallback;

    public MainActivity() {
        // Preferences are created lazily on the first getPrefs call, not during construction.
        prefsLazy = LazyKt.lazy(new DeferredAction(1, this));
    }

    /** Registers the handler of the Dart side's calls on the app's channel. */
    @Override
    public void configureFlutterEngine() {
        setMethodCallHandler("jackradar", new ChannelHandler(this));
    }

    public final SharedPreferences getPrefs() {
        return (SharedPreferences) prefsLazy.getValue();
    }

    // 71 导出文本，72 导入文本，73 导入二进制
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 71:
            case 72:
            case 73: {
                k_2 callback = pendingCallback;
                if (callback != null) {
                    // Cleared before answering so a repeated result cannot reach the same callback
                    // twice.
                    pendingCallback = null;
                    Uri uri = data != null ? data.getData() : null;
                    // A cancelled picker or an intent without a URI answers null.
                    if (resultCode != Activity.RESULT_OK || uri == null) {
                        callback.d(null);
                        break;
                    }
                    try {
                        if (requestCode == 71) {
                            try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                                // If the resolver gives no stream, nothing is written, yet the
                                // callback still gets "ok".
                                if (out != null) {
                                    String content = pendingContent;
                                    if (content == null) content = "";
                                    out.write(content.getBytes(Charsets.UTF_8));
                                }
                            }
                            callback.d("ok");
                        } else {
                            byte[] bytes;
                            if (requestCode == 73) {
                                // 二进制导入上限 12,000,000 字节
                                try (InputStream in = getContentResolver().openInputStream(uri)) {
                                    // One byte past the limit is enough to tell a file too large.
                                    bytes = in != null ? readAtMost(in, 12 * 1000 * 1000 + 1) : null;
                                }
                                // Example: a 12,000,001-byte file reads as 12,000,001 bytes and is
                                // rejected with null; a 12,000,000-byte file passes.
                                callback.d(bytes == null || bytes.length > 12 * 1000 * 1000 ? null : bytes);
                            } else {
                                try (InputStream in = getContentResolver().openInputStream(uri)) {
                                    // Text imports read one byte past their 2,000,000-byte limit,
                                    // as binary imports do.
                                    bytes = in != null ? readAtMost(in, 2 * 1000 * 1000 + 1) : null;
                                }
                                // The text limit is 2,000,000 bytes, checked on the raw bytes
                                // before decoding as UTF-8.
                                String text =
                                        (bytes == null || bytes.length > 2 * 1000 * 1000)
                                                ? null
                                                : new String(bytes, Charsets.UTF_8);
                                callback.d(text);
                            }
                        }
                    } catch (Exception e) {
                        // 读写失败时回 null
                        callback.d(null);
                    }
                }
                break;
            }
        }
    }

    /** Reads the stream up to max bytes; the rest is left unread. */
    private static byte[] readAtMost(InputStream in, int max) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Each read asks for at most the bytes still allowed, so the result never exceeds max, and
        // the loop ends at max or at end of stream. Example with max 10,001 and a 20,000-byte
        // stream: reads of 8192 and then 1809 bytes stop at 10,001.
        while (out.size() < max && (n = in.read(buffer, 0, Math.min(buffer.length, max - out.size()))) >= 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
