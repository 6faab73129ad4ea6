/*
 * Shows one alert that turns the screen on and appears over the lock screen, with its message
 * taken from the launching intent's "message" extra. One button starts MainActivity; the other
 * dismisses the alert and ends the whole process. A 13-second timer posted in onCreate does the
 * same as the close button unless a button was pressed first. Because m_isAct guards all three
 * paths, only the first one to run has any effect.
 */
package com.melrinor.popolon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

public class DialogActivity extends Activity {
    /**
     * Kept by each alert. Whichever of timer, launch button or close button sets it first wins,
     * and the other two then do nothing.
     */
    private boolean m_isAct = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // showDialog(0) leads to onCreateDialog with id 0, the only id that builds a dialog.
        showDialog(0);
        // The Handler is created on the main thread and uses its looper, so the timer and the
        // button listeners all run on that thread and never touch m_isAct at the same time.
        Handler hdl = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (!m_isAct) {
                    m_isAct = true;
                    try {
                        // dismissDialog throws IllegalArgumentException if dialog 0 was never
                        // shown through showDialog; the catch only logs it, so finish and exit
                        // still run.
                        dismissDialog(0);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    finish();
                    // Ends the whole process, not only this activity.
                    System.exit(0);
                }
            }
        };
        // 13000 ms is 13 seconds. The runnable stays posted after a button press, but the m_isAct
        // check then makes it do nothing.
        hdl.postDelayed(run, 13000);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder alertDialogBuilder;
        AlertDialog dialog = null;
        switch (id) {
            case 0:
                // ダイアログ作成
                alertDialogBuilder = new AlertDialog.Builder(this);
                // アイコン・タイトル設定
                alertDialogBuilder.setIcon(R.drawable.icon);
                alertDialogBuilder.setTitle(R.string.app_long_name);

                String message = getIntent().getStringExtra("message");
                alertDialogBuilder.setMessage(message);

                // 起動するボタンの設定
                alertDialogBuilder.setNegativeButton("起動する", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!m_isAct) {
                            m_isAct = true;
                            // Asks for the keyguard to be dismissed so the started MainActivity
                            // can show; unlike the close path, this activity is not finished here.
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                            Intent i = new Intent(getApplicationContext(), MainActivity.class);
                            // NEW_TASK is required because the intent is started with the
                            // application context; CLEAR_TOP brings an existing MainActivity to
                            // the front and drops the activities above it.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    }
                });

                // 閉じるボタンの設定
                alertDialogBuilder.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!m_isAct) {
                            m_isAct = true;
                            try {
                                dismissDialog(0);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            finish();
                            System.exit(0);
                        }
                    }
                });
                dialog = alertDialogBuilder.create();
                break;
        }
        // Returns null for any id other than 0.
        return dialog;
    }
}
