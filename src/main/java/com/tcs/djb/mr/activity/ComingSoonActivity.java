/*
 * Shows the static activity_coming_soon layout and defines no behaviour of its own.
 */
package com.tcs.djb.mr.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tcs.djb.mr.R;

public class ComingSoonActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coming_soon);
    }
}
