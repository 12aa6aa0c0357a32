/*
 * Checks for a working connection while showing a spinner, allowing up to 60 seconds. start shows
 * the progress dialog, starts a countdown and launches a thread that requests a probe URL. A 200
 * response sets the shared success flag; the next one-second tick sees it, and the handler cancels
 * the timer and reports onSucces. If the countdown runs out, onFinish reports according to the
 * flag.
 */
package com.bridania.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.bridania.constant.Constant;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class TimerToLogIn {

    CountDownTimer countDownTimer;
    Context context;

    /**
     * Must be set before start, as both outcomes call it without a null check.
     */
    private onJosephListerner josephListerner;
    DialogSnippet dialogSnippet;

    public TimerToLogIn(Context context) {
        this.context = context;
        dialogSnippet = new DialogSnippet();
        dialogSnippet.setProgressDialog(context);
    }

    public void setJosephListerner(onJosephListerner josephListerner) {
        this.josephListerner = josephListerner;
    }

    /**
     * These fields are static, so the connection and flag are shared by every TimerToLogIn and are
     * written from the probe thread.
     */
    static HttpURLConnection urlc;

    public static boolean success = false;

    public void start() {

        // The Handler binds to the Looper of the thread that calls start, so the success path runs
        // on that thread rather than on the probe thread.
        final Handler handler = new Handler() {

            public void handleMessage(Message m) {
                stopTimer();
                if (urlc != null)
                    urlc.disconnect();
                dialogSnippet.dismissProgressDialog();
                josephListerner.onSucces();
            }
        };

        synchronized (context) {
            // Cleared first so a result left from an earlier run cannot end this one at once.
            success = false;
            dialogSnippet.showProgressDialog();
            // Example: a 200 reply after 3 seconds is seen by a tick at most about a second later,
            // so onSucces fires around 4 seconds and onFinish never runs.
            countDownTimer = new CountDownTimer(60000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (success)
                        handler.sendEmptyMessage(0);

                }

                @Override
                public void onFinish() {


                    dialogSnippet.dismissProgressDialog();
                    if (success) {
                        System.out.println(success);
                        if (urlc != null)
                            urlc.disconnect();
                        josephListerner.onSucces();
                    } else {
                        josephListerner.onFailed();
                        System.out.println(success);
                        if (urlc != null)
                            urlc.disconnect();
                    }

                }
            }.start();

            Thread timerStart = new Thread(new Runnable() {

                @Override
                public void run() {

                    hasActiveInternetConnection(context);
                }
            });

            timerStart.start();
        }
    }

    public void stopTimer() {
        countDownTimer.cancel();
    }

    private static boolean hasActiveInternetConnection(
            Context context) {
        // When Util.isInternetOn returns false the flag stays false, so the countdown runs out and
        // onFailed is called.
        if (Util.isInternetOn(context)) {

            try {

                urlc = null;
                urlc = (HttpURLConnection) new URL(
                        Constant.CONNECTIVITY_PROBE).openConnection();

                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                // An IOException from the connection also leaves success false.
                urlc.setConnectTimeout(1000);
                urlc.connect();

                if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    success = true;
                } else {
                    success = false;
                }

                return success;
            } catch (IOException e) {
                return false;
            }
        } else {
            return false;
        }

    }

    public interface onJosephListerner {

        void onSucces();

        void onFailed();
    }

}
